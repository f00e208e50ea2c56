/*
 * Drives the wallet library's screens from the home screen against the StandIn wallet server.
 * home() signs in and waits for the wallet banner. check() taps the banner and submits the number.
 * opened() asserts which screen was started for a result and launches it with that Intent.
 * returns() passes a finished screen's result back to the screen that started it. Calling
 * returns() from the innermost screen outwards unwinds the chain the way the real back stack
 * would, up to the home screen. Each test starts from resetServers, so no wallet, request or
 * preference carries over.
 */
package com.quaveria.library.registration

import com.ralratia.string
import com.ralratia.type
import com.ralratia.click
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.quaveria.library.registration.login.Activation
import com.quaveria.library.registration.login.LoginActivity
import com.quaveria.library.registration.login.MobileNumberVerification
import com.quaveria.library.registration.pojo.CustomSharedPreferences
import com.quaveria.library.registration.registration.DeviceChangeDeviceNumber
import com.quaveria.library.registration.registration.RegistrationActivity
import com.quaveria.library.registration.registration.UpdateRegistrationActivity
import com.ralratia.awaitStarted
import com.ralratia.helper.profile
import com.ralratia.lastToast
import com.ralratia.launch
import com.ralratia.resetServers
import com.ralratia.signIn
import com.ralratia.standin.AppTestRunner
import com.ralratia.standin.server.StandIn
import com.ralratia.standin.server.WalletServer
import com.ralratia.view.activity.home.HomeActivity
import com.ralratia.view.dialog.AlertPopupDialog
import com.ralratia.waitFor
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.SocketPolicy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Linking a Kuwaiti player's wallet through the wallet library's screens, from the home screen. */
@RunWith(AppTestRunner::class)
class WalletLinkTest {

    /**
     * An 8-digit number. It is also the key of the wallet in StandIn.wallet.wallets.
     */
    private val mobile = "55501234"
    /**
     * A 12-digit civil ID. libraryFormsValidate uses an 11-digit one to get the invalid civil ID
     * message.
     */
    private val civilId = "290010112345"

    /** What the home screen hands the library's screens. */
    private val extras = Intent().putExtra("WALLET_USER", "YOUR_QUAVERIA_WALLET_USER").putExtra("BASE_URL", "https://api.quaveria.com/BKYMUNE/mno/")

    /**
     * Resets the servers before each test, so the wallet map and the request log start empty.
     */
    @Before
    fun setUp() = resetServers()

    /** A wallet on the stand-in. */
    private fun wallet(status: String, device: String = "") =
        WalletServer.Wallet(mobile, "4321", civilId, "Sara", "Ali", "sara@mail.example", device)
            .also { it.status = status; StandIn.wallet.wallets[mobile] = it }

    /** The home screen of a Kuwaiti player with no wallet linked, once its profile is loaded and its wallet banner shows. */
    private fun home(): HomeActivity {
        // Passes "1" as both the country and the mobile code id of the registered user.
        signIn("kuwaiti", "1")
        // The tests click the banner next, so this waits until the profile answer has arrived and
        // the banner is visible.
        return launch(HomeActivity::class.java).also { home -> waitFor { profile != null && home.findViewById<View>(com.ralratia.R.id.linearQuaveriaMain).isShown } }
    }

    /** The screen just started for a result, launched with its Intent. */
    private fun <T : Activity> opened(type: Class<T>): Pair<Intent, T> {
        // Takes the next started Intent. The class check makes a wrong screen fail here, not at a
        // later click.
        val intent = awaitStarted()
        assertEquals(type.name, intent.component!!.className)
        // The Intent is returned as well, because returns() needs that same Intent to deliver the
        // result.
        return intent to launch(type, intent)
    }

    /** Waits for [screen] to finish and hands its result to [caller], which started it with [intent]. */
    private fun returns(screen: Activity, caller: Activity, intent: Intent) {
        waitFor { screen.isFinishing }
        // Robolectric finds the caller's pending request by this Intent, then delivers the
        // screen's result code and data to the caller's onActivityResult.
        shadowOf(caller).receiveResult(intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
    }

    /** Taps the wallet banner, types the number and sends it. */
    private fun check(home: HomeActivity): Pair<Intent, MobileNumberVerification> {
        home.click(com.ralratia.R.id.linearQuaveriaMain)
        val (intent, screen) = opened(MobileNumberVerification::class.java)
        screen.type(R.id.login_mobile_number, mobile)
        screen.click(R.id.login_btn)
        return intent to screen
    }

    /**
     * Only AlertPopupDialogs count. last throws if none has been shown, so a missing popup fails
     * the test.
     */
    private fun popup() = ShadowDialog.getShownDialogs().last { it is AlertPopupDialog }

    /** The text of the latest popup. */
    private fun popupText() = popup().findViewById<TextView>(com.ralratia.R.id.textMessage).text.toString()

    /**
     * Presses the positive button of the latest popup. The callers then expect a new screen to
     * start.
     */
    private fun popupYes() = popup().findViewById<View>(com.ralratia.R.id.textPositiveButton).performClick()

    /**
     * The numbers sent to the connect endpoint, in order. A repeated link would appear twice, so
     * comparing with listOf(mobile) also proves there was only one.
     */
    private fun connected() = StandIn.requests.filter { it.path == "/api/quaveria/connect/" }.map { it.fields["number"] }

    @Test
    fun pinLoginLinksTheWallet() {
        // An active wallet with no device id, so the check goes straight to the PIN login.
        wallet("active")
        val home = home()
        val (checkIntent, check) = check(home)
        val (loginIntent, login) = opened(LoginActivity::class.java)
        // single also asserts that the number was checked exactly once.
        val sent = StandIn.requests.single { it.path.endsWith("customer/checkCustomerMobileNo") }.fields
        // The check sends the number, this device's id and the transaction type.
        assertEquals(listOf(mobile, "5d0c6a1e2f3b4c7d", "CHECK_BY_MOBILE_NUMBER"), listOf(sent["customerMobileNumber"], sent["deviceId"], sent["g_transType"]))
        // The login screen shows the checked number, carried in its Intent.
        assertEquals(mobile, login.findViewById<EditText>(R.id.login_mobile_number_no_edit).text.toString())

        login.type(R.id.login_password, "4321")
        login.click(R.id.login_btn)
        // The inner result goes first (login to check), then check to home, matching the order of
        // the stack.
        returns(login, check, loginIntent)
        returns(check, home, checkIntent)

        assertEquals(string(com.ralratia.R.string.quaveriaLoginSuccess), lastToast())
        // Once the wallet is linked, the banner is hidden.
        assertFalse(home.findViewById<View>(com.ralratia.R.id.linearQuaveriaMain).isShown)
        // The profile is reloaded after linking, so this waits until it carries the wallet number.
        waitFor { profile?.user?.quaveria?.number == mobile }
        assertEquals(listOf(mobile), connected())
    }

    /** Each answer of the wallet service, through the library's screens, as the home screen shows it. */
    @Test
    fun resultCodesReachTheHomeScreen() {
        // After setUp there is no wallet for the number, so the check leads to registration.
        val home = home()

        // no wallet: the registration form, then result 1: the success popup, and the number is linked
        var (checkIntent, check) = check(home)
        val (registerIntent, register) = opened(RegistrationActivity::class.java)
        register.type(R.id.registration_first_name_et, "Sara")
        register.type(R.id.registration_last_name_et, "Ali")
        register.type(R.id.registration_civil_id_et, civilId)
        register.type(R.id.registration_email_et, "sara@mail.example")
        register.click(R.id.registration_submit_btn)
        returns(register, check, registerIntent)
        returns(check, home, checkIntent)
        assertEquals(civilId, StandIn.wallet.wallets[mobile]!!.civilId)
        assertEquals(string(com.ralratia.R.string.quaveriaRegisterSuccess), popupText())
        // Registering also links the number, through exactly one connect request.
        waitFor { connected() == listOf(mobile) }

        // the first PIN must be changed: Activation, then the login; a wrong PIN is result 3, a popup
        check(home).let { checkIntent = it.first; check = it.second }
        // The new wallet still has its first PIN, so the check opens Activation rather than the
        // login.
        val (activationIntent, activation) = opened(Activation::class.java)
        // The first PIN comes from the server, because activation must prove it.
        activation.type(R.id.activation_enter_pin_edit, StandIn.wallet.firstPin)
        activation.type(R.id.activation_createpwd_edit, "4321")
        activation.type(R.id.activation_confirm_new_edit, "4321")
        activation.click(R.id.registration_submit_btn)
        val (loginIntent, login) = opened(LoginActivity::class.java)
        // Activation has already stored the new PIN before the login opens.
        assertEquals("4321", StandIn.wallet.wallets[mobile]!!.pin)
        login.type(R.id.login_password, "9999")
        login.click(R.id.login_btn)
        // Three screens deep, so three results are handed back, innermost first.
        returns(login, activation, loginIntent)
        returns(activation, check, activationIntent)
        returns(check, home, checkIntent)
        // The popup texts end in a newline, here and in the cases below.
        assertEquals("The PIN is wrong\n", popupText())

        // a rejected registration is result 4: a popup whose button opens the update form
        StandIn.wallet.wallets[mobile]!!.status = "rejected"
        // The same wallet, now marked rejected, is checked again and returns at once without
        // another screen.
        check(home).let { checkIntent = it.first; check = it.second }
        returns(check, home, checkIntent)
        assertEquals(string(R.string.rejected_wallet_desc) + "\n", popupText())
        popupYes()
        // The popup's button starts the update form, not a screen for a result.
        assertEquals(UpdateRegistrationActivity::class.java.name, awaitStarted().component!!.className)

        // an answer the library doesn't know is result 6: a popup with the service's text
        StandIn.wallet = object : WalletServer() {
            // Gives the same answer to every request, with a status of 12, so the check ends in
            // the unknown-answer case.
            override fun answer(request: StandIn.Request) = MockResponse().setBody(
                "{\"g_response_trans_type\":\"CHECK_BY_MOBILE_NUMBER_RESPONSE\",\"g_status\":12,\"g_errorDescription\":\"Try again later\"}")
        }
        // The wallet server is replaced, so this check gets the fixed answer.
        check(home).let { checkIntent = it.first; check = it.second }
        returns(check, home, checkIntent)
        assertEquals("Try again later\n", popupText())

        // a wallet used on another device is result 5: a popup whose button opens the device change,
        // which moves the wallet here and asks for the PIN
        StandIn.wallet = WalletServer()
        // A fresh server holds the wallet bound to another device id, which triggers the
        // device-change answer.
        wallet("active", "0000aaaa1111bbbb")
        check(home).let { checkIntent = it.first; check = it.second }
        returns(check, home, checkIntent)
        assertEquals(string(R.string.error_device_change_desc) + "\n", popupText())
        popupYes()
        // The Intent is not needed, because the test stops before this screen returns.
        val (_, change) = opened(DeviceChangeDeviceNumber::class.java)
        // The device change is filled in with the number that the check saved.
        assertEquals(mobile, change.findViewById<EditText>(R.id.devchange_old_device_number_et).text.toString())
        change.type(R.id.devchange_civil_id_et, civilId)
        change.type(R.id.devchange_old_pin_et, "4321")
        change.click(R.id.devchange_submit_btn)
        // After the change, the login opens for the same number.
        assertEquals(mobile, opened(LoginActivity::class.java).first.getStringExtra("MOBILE_NO"))
        // The wallet now carries the device id that the check sent in pinLoginLinksTheWallet.
        assertEquals("5d0c6a1e2f3b4c7d", StandIn.wallet.wallets[mobile]!!.deviceId)
    }

    /**
     * A failing wallet service, on each library screen in turn: the toast shows on the main thread
     * and the screen returns result 6; a body that isn't JSON is a general server error.
     */
    @Test
    fun serviceFailuresReachTheUser() {
        val app = RuntimeEnvironment.getApplication()
        // Sets the package's version name before any library screen is launched.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "1.0.2"
        // DeviceChangeDeviceNumber reads the number from the library's preferences. Without it,
        // the screen stops at the number message (see libraryFormsValidate).
        CustomSharedPreferences.saveStringData(app, mobile, CustomSharedPreferences.SP_KEY.MOBILE_NUMBER)
        // Each screen is paired with the input that gets past its own validation and submits.
        val screens = listOf<Pair<Class<out Activity>, (Activity) -> Unit>>(
            MobileNumberVerification::class.java to { it.type(R.id.login_mobile_number, mobile); it.click(R.id.login_btn) },
            LoginActivity::class.java to { it.type(R.id.login_password, "4321"); it.click(R.id.login_btn) },
            Activation::class.java to {
                // The new PIN and its confirmation match, so the form is sent.
                it.type(R.id.activation_enter_pin_edit, "1234"); it.type(R.id.activation_createpwd_edit, "4321")
                it.type(R.id.activation_confirm_new_edit, "4321"); it.click(R.id.registration_submit_btn)
            },
            DeviceChangeDeviceNumber::class.java to {
                // The civil ID is valid, so the request reaches the failing service.
                it.type(R.id.devchange_civil_id_et, civilId); it.type(R.id.devchange_old_pin_et, "4321"); it.click(R.id.devchange_submit_btn)
            })
        // For each screen, installs a server that gives every request the same answer. It then
        // submits and checks the toast with toast. activationStays only relaxes the finishing
        // check for Activation.
        fun failWith(answer: MockResponse, activationStays: Boolean = false, toast: (String?) -> Boolean) = screens.forEach { (type, submit) ->
            StandIn.wallet = object : WalletServer() {
                override fun answer(request: StandIn.Request) = answer
            }
            // Clears earlier toasts, so lastToast belongs to this screen only.
            ShadowToast.reset()
            // Each screen gets the home screen's extras plus the number.
            val screen = launch(type, Intent(extras).putExtra("MOBILE_NO", mobile)).also(submit)
            // Stops on whichever comes first. A screen may finish before its toast appears, or
            // show a toast and stay open.
            waitFor { screen.isFinishing || lastToast() != null }
            // The screen's simple name is the assertion message, so a failure names the screen.
            assertTrue(type.simpleName, toast(lastToast()))
            if (activationStays && type == Activation::class.java) assertFalse(screen.isFinishing)
            else {
                waitFor { screen.isFinishing }
                // 6 is the result the home screen treats as a service error.
                assertEquals(6, shadowOf(screen).resultCode)
            }
        }
        // An HTTP 500 shows the general server error.
        failWith(MockResponse().setResponseCode(500)) { it == string(R.string.failure_general_server_error) }
        // A dropped connection shows the exception text.
        failWith(MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST)) { it!!.startsWith("Exception: ") }
        // A body that isn't JSON may show no toast at all, and Activation then stays open.
        failWith(MockResponse().setBody("<html>Service down</html>"), activationStays = true) { it == null || it == string(R.string.failure_general_server_error) }
    }

    /** The library's forms refuse what they must, each with its message, and send nothing. */
    @Test
    fun libraryFormsValidate() {
        // The steps add up. A field filled in one step stays filled for the next, so each step
        // adds one more field and expects the next message.
        fun toasts(screen: Activity, button: Int, vararg steps: Pair<() -> Unit, Int>) = steps.forEach { (fill, message) ->
            fill()
            screen.click(button)
            assertEquals(string(message), lastToast())
        }

        val check = launch(MobileNumberVerification::class.java, extras)
        // 5550123 has 7 digits, one short of a valid number.
        toasts(check, R.id.login_btn, {} to R.string.mobile_bill_L1_enter_mobile_number,
            { check.type(R.id.login_mobile_number, "5550123") } to R.string.mob_validation_enter_valid_mobile_no)

        val login = launch(LoginActivity::class.java, Intent(extras).putExtra("MOBILE_NO", mobile))
        // An empty PIN is refused with the PIN message.
        toasts(login, R.id.login_btn, {} to R.string.virtual_prepaid_password)

        val activation = launch(Activation::class.java, Intent(extras).putExtra("MOBILE_NO", mobile))
        toasts(activation, R.id.registration_submit_btn, {} to R.string.activation_toast_pin_msg,
            { activation.type(R.id.activation_enter_pin_edit, "1234") } to R.string.activation_toast_newpin_msg,
            { activation.type(R.id.activation_createpwd_edit, "4321") } to R.string.activation_toast_confirmpin_msg,
            { activation.type(R.id.activation_confirm_new_edit, "4322") } to R.string.activation_toast_samepin_msg)

        val register = launch(RegistrationActivity::class.java, Intent(extras).putExtra("MOBILE_NO", mobile))
        // Every field except the civil ID gives the fill-all-fields message.
        toasts(register, R.id.registration_submit_btn, {
            register.type(R.id.registration_first_name_et, "Sara")
            register.type(R.id.registration_last_name_et, "Ali")
            register.type(R.id.registration_email_et, "sara@mail.example")
        } to R.string.registration_enter_all_fields,
            { register.type(R.id.registration_civil_id_et, "29001011234") } to R.string.devchange_valid_civilID)

        // the device change takes the number the check saved
        val noNumber = launch(DeviceChangeDeviceNumber::class.java, extras)
        // With no saved number, the screen asks for the mobile number first.
        toasts(noNumber, R.id.devchange_submit_btn, {} to R.string.devchange_mobile_number)
        CustomSharedPreferences.saveStringData(noNumber, mobile, CustomSharedPreferences.SP_KEY.MOBILE_NUMBER)
        // A new screen is launched after the number is saved.
        val change = launch(DeviceChangeDeviceNumber::class.java, extras)
        toasts(change, R.id.devchange_submit_btn, {} to R.string.devchange_civilID,
            { change.type(R.id.devchange_civil_id_et, "29001011234") } to R.string.devchange_valid_civilID,
            { change.type(R.id.devchange_civil_id_et, civilId) } to R.string.devchange_enter_password)

        // Every refusal above happens on the device: no request reached the wallet host.
        assertTrue(StandIn.requests.none { it.host == "api.quaveria.com" })
    }
}
