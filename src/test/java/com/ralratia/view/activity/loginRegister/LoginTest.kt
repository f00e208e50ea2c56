package com.ralratia.view.activity.loginRegister

import android.content.Intent
import android.view.View
import android.widget.EditText
import com.ralratia.R
import com.ralratia.awaitStarted
import com.ralratia.lastToast
import com.ralratia.launch
import com.ralratia.nextStarted
import com.ralratia.resetServers
import com.ralratia.sharedPreference
import com.ralratia.signIn
import com.ralratia.standin.AppTestRunner
import com.ralratia.standin.server.GameServer
import com.ralratia.standin.server.StandIn
import com.ralratia.view.activity.home.HomeActivity
import com.ralratia.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AppTestRunner::class)
class LoginTest {

    /**
     * Home is expected with exactly these two flags and no others, because the tests compare with
     * equals.
     */
    private val clearTask = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK

    @Before fun setUp() = resetServers()

    /** An account on the server, signed out on this device. */
    private fun account(): GameServer.User = signIn().also {
        sharedPreference.setValue("isLogin", false)
        // Clears the requests signIn made, so later checks see only the ones the test triggers.
        StandIn.requests.clear()
    }

    /**
     * Clicks a child view by id; used through window.decorView.
     */
    private fun View.click(id: Int) = findViewById<View>(id).performClick()

    private fun LoginActivity.submit(username: String, password: String) {
        findViewById<EditText>(R.id.editUserName).setText(username)
        findViewById<EditText>(R.id.editPassword).setText(password)
        window.decorView.click(R.id.textSubmit)
    }

    private fun sent(path: String) = StandIn.requests.filter { it.path == path }

    @Test
    fun loginOpensHome() {
        account()
        launch(LoginActivity::class.java, Intent().putExtra("isIniviteGame", false)).submit("player", "secret1")

        val home = awaitStarted()
        assertEquals(HomeActivity::class.java.name, home.component!!.className)
        assertEquals(clearTask, home.flags)
        assertTrue(sharedPreference.getBoolean("isLogin"))
        // Exactly two requests, in this order: the login, then a token refresh.
        assertEquals(listOf("/api/user/login/", "/api/user/refresh/"), StandIn.requests.map { it.path })
        assertTrue(StandIn.requests.all { it.secure })
        val login = StandIn.requests[0].fields
        // The app reports version "10" with the credentials.
        assertEquals(listOf("player", "secret1", "10"), listOf(login["username"], login["password"], login["app_version"]))
        // The refresh sends the refresh token the app stored from the login reply, and an access
        // token is stored as well.
        assertEquals(sharedPreference.getString("refreshToken"), StandIn.requests[1].fields["refresh"])
        assertTrue(sharedPreference.getString("accessToken").isNotEmpty())
    }

    @Test
    fun loginMessages() {
        account()
        val screen = launch(LoginActivity::class.java)
        screen.submit("", "")
        assertEquals(screen.getString(R.string.enterUsername), lastToast())
        screen.submit("player", "")
        assertEquals(screen.getString(R.string.enterPassword), lastToast())
        // Both empty-field checks run on the device, so no request is sent.
        assertTrue(StandIn.requests.isEmpty())

        screen.submit("player", "wrong")
        waitFor { lastToast() == "Invalid username or password" }
        // A wrong password starts no screen and leaves the device signed out.
        assertNull(nextStarted())
        assertFalse(sharedPreference.getBoolean("isLogin"))
    }

    @Test
    fun forgottenPasswordIsRequestedByEmail() {
        val user = account()
        launch(LoginActivity::class.java).window.decorView.click(R.id.textForgotPassword)
        val screen = launch(ForgotPasswordActivity::class.java, nextStarted()!!)
        screen.findViewById<EditText>(R.id.editEmail).setText(user.email)
        screen.window.decorView.click(R.id.textSubmit)

        waitFor { screen.isFinishing }
        // Only the email is sent, under the key "email".
        assertEquals(mapOf("email" to user.email), sent("/api/user/forget-pass/").single().fields)
    }

    @Test
    fun forgottenPasswordMessages() {
        val screen = launch(ForgotPasswordActivity::class.java)
        screen.window.decorView.click(R.id.textSubmit)
        // An empty field gives the same message as an empty username on login.
        assertEquals(screen.getString(R.string.enterUsername), lastToast())

        screen.findViewById<EditText>(R.id.editEmail).setText("nobody")
        screen.window.decorView.click(R.id.textSubmit)
        waitFor { lastToast() == "No account matches" }
        // A value without "@" goes to the server under "username" instead of "email"; the server's
        // message is shown and the screen stays open.
        assertEquals(mapOf("username" to "nobody"), sent("/api/user/forget-pass/").single().fields)
        assertFalse(screen.isFinishing)
    }

    @Test
    fun unverifiedPhoneIsVerifiedByOtp() {
        account()
        // the extras login passes for a number not yet verified, with the session it has stored
        val intent = Intent().putExtra("isFromLoginScreen", true).putExtra("mobileNumber", "96550001234")

        // opened from login, it asks for a code at once
        val screen = launch(VerifyOtpActivity::class.java, intent)
        // Opened from login, the screen asks for a code without any tap.
        waitFor { sent("/Api/sendOtp").size == 1 }
        val code = screen.findViewById<EditText>(R.id.editOtp)
        code.setText("000000")
        screen.window.decorView.click(R.id.textSubmit)
        // A wrong code is refused by the server, and the user stays signed out.
        waitFor { lastToast() == "The code is wrong" }
        screen.window.decorView.click(R.id.textResendOtp)
        waitFor { lastToast() == "تم إعادة إرسال OTP" }
        // The resend adds a second send request.
        assertEquals(2, sent("/Api/sendOtp").size)
        assertFalse(sharedPreference.getBoolean("isLogin"))

        code.setText(StandIn.game.otp)
        screen.window.decorView.click(R.id.textSubmit)
        val home = awaitStarted()
        assertEquals(HomeActivity::class.java.name, home.component!!.className)
        assertEquals(clearTask, home.flags)
        assertTrue(sharedPreference.getBoolean("isLogin"))
        // The last verify request carries that code.
        assertEquals(StandIn.game.otp, sent("/Api/verifyOtp").last().fields["otp"])
    }
}
