/*
 * Robolectric tests drive ProfileUpdateActivity through editing the form, validation in order,
 * taking a camera photo across recreation, and picking a gallery photo that is cropped and
 * uploaded; they check the requests the StandIn server recorded. Each test starts from
 * resetServers. Several tests then clear the "profileData" preference and wait until it is
 * non-empty again, so the form is filled from data written after the screen that launched it
 * started. chooseRow and pickBirthday act on whatever dialog ShadowDialog reports as latest, so
 * each must be called right after the click that opens its dialog.
 */
package com.ralratia.view.activity.setting

import com.ralratia.click
import com.ralratia.text
import com.ralratia.open
import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.ralratia.R
import com.ralratia.launch
import com.ralratia.lastToast
import com.ralratia.resetServers
import com.ralratia.sharedPreference
import com.ralratia.signIn
import com.ralratia.standin.AppTestRunner
import com.ralratia.standin.server.StandIn
import com.ralratia.texts
import com.ralratia.view.activity.home.HomeActivity
import com.ralratia.waitFor
import com.theartofdev.edmodo.cropper.CropImageActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(AppTestRunner::class)
class ProfileUpdateTest {

    @Before fun setUp() = resetServers()

    /** Taps row [row] of the choice sheet just opened. */
    private fun chooseRow(row: Int): List<String> {
        // The helper only works for sheets with exactly two rows, because it waits for the list to
        // hold two children before reading or tapping.
        val list = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.recyclerList)
        waitFor { list.childCount == 2 }
        // The row texts are read before the tap and returned, so callers can check which options
        // were offered. For example, chooseRow(1) on the gender sheet returns ["Male", "Female"]
        // and selects Female.
        val shown = texts(list)
        list.getChildAt(row).performClick()
        return shown
    }

    /**
     * The month is zero-based, as DatePickerDialog.updateDate expects: (1995, 2, 7) is sent as
     * birth_date "1995-03-07" and (1990, 11, 31) as "1990-12-31". Waiting for the picker to close
     * ensures the date is applied before the caller continues.
     */
    private fun pickBirthday(screen: Activity, year: Int, month: Int, day: Int) {
        screen.click(R.id.textBirthday)
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        picker.updateDate(year, month, day)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { !picker.isShowing }
    }

    @Test
    fun editsTheProfileFromHome() {
        val user = signIn()
        // Emptying the cached profile and waiting for it to refill ensures the edit screen reads
        // freshly stored data rather than leftovers from another test.
        sharedPreference.setValue("profileData", "")
        val home = launch(HomeActivity::class.java)
        waitFor { sharedPreference.getString("profileData").isNotEmpty() }
        home.click(R.id.imageUserProfile)
        val screen = open(ProfileUpdateActivity::class.java)
        // The fields are read in on-screen order and must match the signed-in account's stored
        // profile exactly.
        assertEquals(listOf("player", "Test Player", "player@mail.example", "United States", "2000-01-01", "Male"),
            listOf(R.id.textUserName, R.id.editFullName, R.id.editEmail, R.id.textSelectCountry, R.id.textBirthday, R.id.textGender).map { screen.text(it) })

        screen.findViewById<EditText>(R.id.editFullName).setText("Renamed Player")
        pickBirthday(screen, 1995, 2, 7)
        screen.click(R.id.textGender)
        assertEquals(listOf("Male", "Female"), chooseRow(1))
        assertEquals("Female", screen.text(R.id.textGender))
        screen.click(R.id.textSaveProfile)
        waitFor { screen.isFinishing }
        // Gender is sent as the chosen row index plus one: Female (row 1) becomes "2", and row 0
        // in the next test becomes "1". The map must match exactly, so any extra or missing field
        // fails.
        assertEquals(mapOf("fullname" to "Renamed Player", "email" to "player@mail.example", "gender" to "2", "mobile" to "",
            "birth_date" to "1995-03-07", "country" to "6", "language" to "0"), StandIn.requests.first { it.path == "/api/user/edit/" }.fields)
        // The object returned by signIn carries the new name afterwards, which shows the save
        // reached the server and was not only shown in the form.
        assertEquals("Renamed Player", user.fullname)
    }

    @Test
    fun checksTheProfileInOrder() {
        // an account whose profile lacks the e-mail, birthday and gender
        signIn().apply { email = ""; birthDate = ""; gender = "" }
        // Together with the fields emptied above, this makes each save tap below fail on one
        // missing value at a time.
        sharedPreference.setValue("profileData", "")
        val settings = launch(SettingActivity::class.java)
        waitFor { sharedPreference.getString("profileData").isNotEmpty() }
        settings.click(R.id.linearUpdateProfile)
        val screen = open(ProfileUpdateActivity::class.java)
        // Each tap must add exactly one toast, so a tap that shows none or two fails. The calls
        // below fix the check order as name, e-mail, birthday and then gender.
        fun expect(message: String) {
            val shown = ShadowToast.shownToastCount()
            screen.click(R.id.textSaveProfile)
            assertEquals(shown + 1, ShadowToast.shownToastCount())
            assertEquals(message, lastToast())
        }
        screen.findViewById<EditText>(R.id.editFullName).setText("")
        expect("Please enter your full name.")
        screen.findViewById<EditText>(R.id.editFullName).setText("Test Player")
        expect("Please enter a valid email address.")
        screen.findViewById<EditText>(R.id.editEmail).setText("player@mail.example")
        expect("Please enter your date of birth.")
        pickBirthday(screen, 1990, 11, 31)
        expect("Please select your gender.")
        screen.click(R.id.textGender)
        // Row 0 is Male, which the request below records as gender "1".
        chooseRow(0)
        screen.click(R.id.textSaveProfile)
        waitFor { screen.isFinishing }
        val sent = StandIn.requests.first { it.path == "/api/user/edit/" }.fields
        assertEquals(listOf("1990-12-31", "1"), listOf(sent["birth_date"], sent["gender"]))
    }

    @Test
    fun cameraPhotoOutlivesRecreation() {
        signIn()
        // Granting both permissions up front lets the "Take a photo" choice go on without a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val screen = Robolectric.buildActivity(ProfileUpdateActivity::class.java).setup()
        screen.get().click(R.id.imageUserProfile)
        chooseRow(0)
        // the camera is open when the screen is recreated
        val recreated = screen.recreate().get()
        // The camera result is delivered only to the new instance, with request code 1337 and no
        // data. A following start with request code 203 shows that the recreated screen carried on
        // from the photo it requested before recreation.
        shadowOf(recreated).callOnActivityResult(1337, Activity.RESULT_OK, null)
        assertEquals(203, shadowOf(recreated).nextStartedActivityForResult.requestCode)
    }

    @Test
    fun changesThePictureFromTheGallery() {
        val user = signIn()
        sharedPreference.setValue("profileData", "")
        launch(SettingActivity::class.java)
        waitFor { sharedPreference.getString("profileData").isNotEmpty() }
        val screen = launch(ProfileUpdateActivity::class.java)
        screen.click(R.id.imageUserProfile)
        assertEquals(listOf("Take a photo", "Choose from gallery"), chooseRow(1))

        // The gallery choice asks for permissions with request code 1338.
        val asked = shadowOf(screen).lastRequestedPermission
        assertEquals(1338, asked.requestCode)
        // a denial is not asked again at once
        screen.onRequestPermissionsResult(1338, asked.requestedPermissions, IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        // assertSame shows that the denial caused no new permission request.
        assertSame(asked, shadowOf(screen).lastRequestedPermission)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*asked.requestedPermissions)
        // Once the permissions are granted and the result is delivered again, the screen opens the
        // picker checked below.
        screen.onRequestPermissionsResult(1338, asked.requestedPermissions, IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        assertTrue(asked.requestedPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE))

        val pick = shadowOf(screen).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        assertEquals("image/*", pick.intent.type)
        val photo = File(screen.cacheDir, "photo.png")
        // A real 400×300 PNG is written so the cropper has an image file to read from the returned
        // URI.
        photo.outputStream().use { Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))

        val crop = shadowOf(screen).nextStartedActivityForResult
        assertEquals(203, crop.requestCode)
        // The crop intent is run as a real CropImageActivity, and its result intent is passed back
        // under the same request intent. This is what the screen would receive after cropping.
        val cropper = launch(CropImageActivity::class.java, crop.intent)
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).resultCode)
        shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper).resultIntent)

        // The upload must be multipart with a part named "image". The account's stored picture
        // path is then built from the user id with a .png ending.
        waitFor(20) { StandIn.requests.any { it.path == "/api/user/update-profile/" } }
        val upload = StandIn.requests.first { it.path == "/api/user/update-profile/" }
        assertTrue(upload.headers["Content-Type"]!!.startsWith("multipart/form-data"))
        assertTrue(upload.body.contains("name=\"image\""))
        assertEquals("media/profile/${user.id}.png", user.profilePic)
    }
}
