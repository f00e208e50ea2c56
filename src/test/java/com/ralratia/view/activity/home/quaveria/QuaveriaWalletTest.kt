package com.ralratia.view.activity.home.quaveria

import com.ralratia.type
import com.ralratia.click
import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralratia.R
import com.ralratia.awaitStarted
import com.ralratia.lastToast
import com.ralratia.launch
import com.ralratia.resetServers
import com.ralratia.sharedPreference
import com.ralratia.signIn
import com.ralratia.standin.AppTestRunner
import com.ralratia.standin.server.StandIn
import com.ralratia.standin.server.WalletServer
import com.ralratia.texts
import com.ralratia.view.activity.home.HomeActivity
import com.ralratia.view.activity.home.QuaveriaRegistrationActivity
import com.ralratia.view.activity.home.QuaveriaWalletActivity
import com.ralratia.view.activity.wallet.WalletTransferAmountActivity
import com.ralratia.view.dialog.AlertPopupDialog
import com.ralratia.waitFor
import com.theartofdev.edmodo.cropper.CropImageActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** The app's own wallet screens: the number check, registration with civil-ID photos, PIN login, and the balance. */
@RunWith(AppTestRunner::class)
class QuaveriaWalletTest {

    /**
     * Eight digits long; the first test shows a seven-digit number being refused.
     */
    private val mobile = "55501234"
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = resetServers()

    /**
     * Builds a wallet with PIN "4321" and a 12-digit civil ID and stores it under the shared
     * number, so a second call replaces the first; the PIN test relies on this when it moves from
     * "rejected" to "active".
     */
    private fun wallet(status: String) = WalletServer.Wallet(mobile, "4321", "290010112345", "Sara", "Ali", "sara@mail.example", "")
        .also { it.status = status; StandIn.wallet.wallets[mobile] = it }

    /** Types the number in the check screen and sends it. */
    private fun check() = launch(QuaveriaMobileNumberVerificationActivity::class.java).run {
        type(R.id.editMobileNumber, mobile)
        click(R.id.btnSubmit)
    }

    /** Picks row [row] of the image source sheet the screen shows. */
    private fun chooseSource(row: Int) {
        // The sheet's list is never laid out in a test, so it is measured and laid out at 800 by
        // 800 pixels to create its row views; row 0 is the camera and row 1 the gallery, as the
        // tests below show.
        val list = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.recyclerList)
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 800, 800)
        list.getChildAt(row).performClick()
    }

    /** Answers the crop screen [screen] has started, as the crop library does, and hands its result back. */
    private fun crop(screen: Activity) {
        val intent = awaitStarted()
        // The crop screen is only created, never resumed; its result code and intent are read
        // straight from its shadow and delivered to the form as if it had finished.
        val crop = Robolectric.buildActivity(CropImageActivity::class.java, intent).create().get()
        shadowOf(screen).receiveResult(intent, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)
    }

    @Test
    fun registerAWalletWithCivilIdPhotos() {
        val verify = launch(QuaveriaMobileNumberVerificationActivity::class.java)
        // Seven digits fail the length check with a toast, and no screen is started.
        verify.type(R.id.editMobileNumber, "5550123")
        verify.click(R.id.btnSubmit)
        assertEquals("Enter 8 digit mobile number", lastToast())
        verify.type(R.id.editMobileNumber, mobile)
        verify.click(R.id.btnSubmit)
        val opened = awaitStarted()
        assertEquals(QuaveriaRegistrationActivity::class.java.name, opened.component!!.className)

        val form = launch(QuaveriaRegistrationActivity::class.java, opened)
        // The registration screen opens with an information alert that must be dismissed before
        // the form can be used; the mobile field comes filled in from the intent.
        val info = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(app.getString(R.string.registration_alert), shadowOf(info).message.toString())
        info.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals(mobile, form.findViewById<EditText>(R.id.editMobile).text.toString())

        // every check, in order, as one more field is filled
        val photo = File(app.cacheDir, "civil-id.png").apply { writeBytes(StandIn.PNG) }
        // Each pair adds one more piece of the form and then submits, and the toast must name the
        // first rule still broken; "sara@mail" has no domain suffix, so it is refused with the
        // same message as an empty email.
        listOf<Pair<() -> Unit, String>>(
            {} to "Enter Firstname",
            { form.type(R.id.editFirstName, "Sara") } to "Enter lastname",
            { form.type(R.id.editLastName, "Ali") } to "Enter 12 digit civil id",
            { form.type(R.id.editCivilId, "290010112345") } to "Enter email id",
            { form.type(R.id.editEmailId, "sara@mail") } to "Enter email id",
            { form.type(R.id.editEmailId, "sara@mail.example") } to "Select front image",
            {
                // the front from the gallery: the screen asks for storage first
                form.click(R.id.linearFrontImage)
                chooseSource(1)
                // In Robolectric a permission request appears as a started activity with this
                // action, so it has to be taken off the started list before the gallery intent can
                // be read.
                assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", awaitStarted().action)
                val asked = shadowOf(form).lastRequestedPermission
                assertEquals(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), asked.requestedPermissions.toList())
                // a denial is not asked again at once
                form.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
                // The recorded request is the very same object after the denial, which shows that
                // no second request was made.
                assertSame(asked, shadowOf(form).lastRequestedPermission)
                shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                form.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
                val pick = awaitStarted()
                assertEquals(Intent.ACTION_PICK, pick.action)
                // The gallery answers with a file URI to the PNG, and the crop step then sets the
                // front image.
                shadowOf(form).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
                crop(form)
            } to "Select back image",
            {
                // a cancelled photo leaves the back unset
                form.click(R.id.linearBackImage)
                chooseSource(0)
                // A cancelled capture with no data changes nothing, so the next submit still asks
                // for the back image.
                shadowOf(form).receiveResult(awaitStarted(), Activity.RESULT_CANCELED, null)
            } to "Select back image",
            {
                // the back from the camera, which writes into the file the screen gave it
                form.click(R.id.linearBackImage)
                chooseSource(0)
                val capture = awaitStarted()
                assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
                // No camera runs in the test, so the PNG is written into the file the screen
                // passed to the capture intent, as a camera app would.
                form.backFile!!.writeBytes(StandIn.PNG)
                shadowOf(form).receiveResult(capture, Activity.RESULT_OK, null)
                crop(form)
            } to "Please accept terms and conditions"
        ).forEach { (fill, message) ->
            fill()
            form.click(R.id.textSubmit)
            assertEquals(message, lastToast())
        }
        // None of the failed submits above reached the server.
        assertTrue(StandIn.requests.none { it.path.endsWith("registerMobileWallet") })

        form.findViewById<CheckBox>(R.id.checkTermsCondition).isChecked = true
        form.click(R.id.textSubmit)
        val home = awaitStarted()
        assertEquals(HomeActivity::class.java.name, home.component!!.className)
        assertTrue(home.getBooleanExtra("isQuaveriaRegister", false))
        // The form clears the task, so back from home cannot return to registration.
        assertTrue(home.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        val sent = StandIn.requests.single { it.path.endsWith("registerMobileWallet") }.fields
        assertEquals(listOf("Sara", "Ali", "290010112345", "sara@mail.example", mobile, "REGISTER"),
            listOf("firstName", "lastName", "civilID", "emailID", "mobileNumber", "g_transType").map { sent[it] })
        // both photos as JPEG in Base64
        assertTrue(sent["Civil_ID_Image_Front"]!!.startsWith("/9j/") && sent["Civil_ID_Image_Back"]!!.startsWith("/9j/"))
        // The server stored the wallet with the civil ID it was sent.
        assertEquals("290010112345", StandIn.wallet.wallets[mobile]!!.civilId)
    }

    @Test
    fun photoSideOutlivesRecreation() {
        // Both permissions are granted up front, so the camera opens without a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        val screen = Robolectric.buildActivity(QuaveriaRegistrationActivity::class.java, Intent().putExtra("mobileNumber", mobile)).setup()
        screen.get().click(R.id.linearBackImage)
        chooseSource(0)
        // Takes the capture intent off the started list; the camera is now open.
        awaitStarted()
        // the camera is open when the screen is recreated
        val form = screen.recreate().get()
        // The recreated instance still has a back file to write into.
        form.backFile!!.writeBytes(StandIn.PNG)
        shadowOf(form).callOnActivityResult(1337, Activity.RESULT_OK, null)
        crop(form)
        // The result lands on the back side only, so the front stays unset and the back file holds
        // the image.
        assertNull(form.frontFile)
        assertTrue(form.backFile!!.length() > 0)
    }

    @Test
    fun pinLoginInTheApp() {
        val player = signIn("kuwaiti", "1")
        // A rejected wallet makes the number check show the server's message and open nothing.
        wallet("rejected")
        check()
        waitFor { lastToast() == "The registration was rejected" }

        // Replacing the wallet with an active one sends the same number on to PIN login.
        wallet("active")
        check()
        val opened = awaitStarted()
        assertEquals(QuaveriaLoginPasswordActivity::class.java.name, opened.component!!.className)
        val login = launch(QuaveriaLoginPasswordActivity::class.java, opened)
        login.click(R.id.btnSubmit)
        // An empty PIN is refused on the device before any request.
        assertEquals("Please enter password", lastToast())
        login.type(R.id.editPassword, "9999")
        login.click(R.id.btnSubmit)
        // A wrong PIN is refused by the server, whose message is shown as a toast.
        waitFor { lastToast() == "The PIN is wrong" }

        login.type(R.id.editPassword, "4321")
        login.click(R.id.btnSubmit)
        val home = awaitStarted()
        assertEquals(HomeActivity::class.java.name, home.component!!.className)
        assertEquals("Login Success", lastToast())
        // A successful login links the wallet number to the player's account on the server.
        assertEquals(mobile, player.quaveria)
        val sent = StandIn.requests.last { it.fields["g_transType"] == "LOGIN_CUSTOMER" }.fields
        assertEquals(listOf(mobile, "4321", "5d0c6a1e2f3b4c7d"), listOf(sent["mobileNumber"], sent["login_pin"], sent["deviceIdNumber"]))
    }

    @Test
    fun balanceOfTheLinkedWallet() {
        val player = signIn("kuwaiti", "1")
        // The player's account already has the wallet linked, with a balance of 12.5.
        player.quaveria = mobile
        wallet("active").balance = 12.5
        // the first start stores the profile; the next one asks for the linked wallet's balance
        val first = launch(HomeActivity::class.java)
        waitFor { sharedPreference.getString("profileData").isNotEmpty() }
        // The first start only stores the profile; finishing it makes the second start a separate
        // launch that reads the stored profile.
        first.finish()
        launch(HomeActivity::class.java)
        waitFor { sharedPreference.getString("quaveriaWalletBalance") == "12.5" }
        val popup = ShadowDialog.getShownDialogs().last { it is AlertPopupDialog }
        // The popup shows the balance with three decimals, while the preference keeps "12.5".
        assertEquals("المتوفر في محفظة بوكي 12.500$", popup.findViewById<TextView>(R.id.textMessage).text.toString())
        // Only one balance request was made, for the linked number.
        assertEquals(mobile, StandIn.requests.single { it.path.endsWith("portal/walletBalance") }.fields["mobileNumber"])

        val transfer = launch(WalletTransferAmountActivity::class.java)
        // The transfer screen lists the linked wallet number somewhere in its view tree.
        waitFor { texts(transfer.window.decorView).contains(mobile) }

        val screen = launch(QuaveriaWalletActivity::class.java)
        waitFor { screen.findViewById<TextView>(R.id.textRedeem).text.toString() == "$ 12.5" }
    }
}
