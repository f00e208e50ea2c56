/*
 * Tests for the settings area: the sound toggle, sharing the app, the terms page, logout, the
 * contact form, and changing the password, including its validation order. setUp resets the
 * servers and turns the sound preference on, so every test starts with sound enabled. The
 * Activity.expect extension taps textSubmit and requires exactly one new toast with the given
 * text. Most tests reach a screen by clicking in SettingActivity and then opening the started
 * activity with open.
 */
package com.ralratia.view.activity.setting

import com.ralratia.type
import com.ralratia.click
import com.ralratia.text
import com.ralratia.open
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.ralratia.R
import com.ralratia.applicationController
import com.ralratia.launch
import com.ralratia.lastToast
import com.ralratia.nextStarted
import com.ralratia.resetServers
import com.ralratia.sharedPreference
import com.ralratia.signIn
import com.ralratia.standin.AppTestRunner
import com.ralratia.standin.server.StandIn
import com.ralratia.view.activity.home.HomeActivity
import com.ralratia.view.activity.loginRegister.LoginActivity
import com.ralratia.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast

@RunWith(AppTestRunner::class)
class SettingTest {

    @Before fun setUp() {
        resetServers()
        // With sound starting on, the first tap on linearSound in settingsFromHome turns it off
        // and the second turns it back on.
        sharedPreference.setValue("isSoundOn", true)
    }

    /** Taps submit and checks it shows [message] (one new toast). */
    private fun Activity.expect(message: String) {
        // Comparing toast counts catches a tap that shows nothing, which lastToast alone would
        // miss because it would still return an older toast.
        val shown = ShadowToast.shownToastCount()
        click(R.id.textSubmit)
        assertEquals(shown + 1, ShadowToast.shownToastCount())
        assertEquals(message, lastToast())
    }

    @Test
    fun settingsFromHome() {
        signIn()
        applicationController.setSound(true) // as the splash screen does
        launch(HomeActivity::class.java).click(R.id.imageSetting)
        val settings = open(SettingActivity::class.java)

        // The player is captured before toggling, so its STOPPED state can be checked. After
        // turning sound back on, the test reads applicationController.mediaPlayer again rather
        // than assuming the same instance is reused.
        val music = applicationController.mediaPlayer
        settings.click(R.id.linearSound)
        assertFalse(sharedPreference.gameSound)
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(music).state)
        assertEquals("Sound off", settings.text(R.id.textSound))
        settings.click(R.id.linearSound)
        assertTrue(sharedPreference.gameSound)
        assertTrue(applicationController.mediaPlayer.isPlaying)
        assertEquals(R.raw.continues_sound_cash, shadowOf(applicationController.mediaPlayer).sourceResId)
        assertEquals("Sound on", settings.text(R.id.textSound))

        settings.click(R.id.textShareApp)
        // Sharing goes through a chooser that wraps an ACTION_SEND intent carrying the store link
        // as its text.
        val chooser = shadowOf(settings).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("https://play.google.com/store/apps/details?id=com.ralratia", share.getStringExtra(Intent.EXTRA_TEXT))

        settings.click(R.id.textTermsConditions)
        val document = open(DocumentActivity::class.java)
        // The regex accepts any whitespace between the title and the body and after the body, so
        // only the words must match.
        waitFor { document.text(R.id.textContent).matches(Regex("Terms and conditions\\s+Play fair. One account per player.\\s*")) }

        // The refresh token is saved before logout because the logout request must still send it
        // after the local login state is cleared.
        val refresh = sharedPreference.getString("refreshToken")
        settings.click(R.id.textLogout)
        val alert = ShadowDialog.getLatestDialog()
        assertEquals("Are you sure you want to log out?", alert.findViewById<TextView>(R.id.textMessage).text.toString())
        alert.findViewById<View>(R.id.textPositiveButton).performClick()
        // Started intents are drained until the LoginActivity one appears, skipping any others.
        // The login screen must be started with FLAG_ACTIVITY_CLEAR_TASK.
        val login = generateSequence { nextStarted() }.first { it.component?.className == LoginActivity::class.java.name }
        assertTrue(login.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertFalse(sharedPreference.getBoolean("isLogin"))
        // The logout request is waited for rather than checked at once, since it may be recorded
        // after the screen change.
        waitFor { StandIn.requests.any { it.path == "/api/user/logout/" } }
        assertEquals(refresh, StandIn.requests.first { it.path == "/api/user/logout/" }.fields["refresh"])
    }

    @Test
    fun contactUs() {
        signIn()
        launch(SettingActivity::class.java).click(R.id.textContactUs)
        val contact = open(ContactUsActivity::class.java)
        // Validation runs in the order title, e-mail, message. An address such as "me@mail", with
        // no dot after the @, is rejected like an empty one.
        contact.expect("Please enter a title.")
        contact.type(R.id.editTitle, "Lost diamonds")
        contact.expect("Please enter a valid email address.")
        contact.type(R.id.editEmail, "me@mail")
        contact.expect("Please enter a valid email address.")
        contact.type(R.id.editEmail, "me@mail.example")
        contact.expect("Please enter a message.")
        contact.type(R.id.editMessage, "My diamonds are gone.")
        contact.click(R.id.textSubmit)
        waitFor { contact.isFinishing }
        // Exactly these three fields must be sent, under these keys.
        assertEquals(mapOf("email" to "me@mail.example", "title" to "Lost diamonds", "description" to "My diamonds are gone."),
            StandIn.requests.first { it.path == "/api/home/contact-us/" }.fields)
    }

    @Test
    fun changePassword() {
        val user = signIn()
        launch(SettingActivity::class.java).click(R.id.textChangePassword)
        val screen = open(ChangePasswordActivity::class.java)
        val access = sharedPreference.getString("accessToken")
        val refresh = sharedPreference.getString("refreshToken")
        StandIn.game.accessSeconds = 1800 // so that the new tokens differ from the old
        StandIn.game.refreshSeconds = 7200
        screen.type(R.id.editOldPassword, "secret1")
        screen.type(R.id.editNewPassword, "secret2")
        screen.type(R.id.editConfirmPassword, "secret2")
        screen.click(R.id.textSubmit)
        waitFor { screen.isFinishing }
        // The request carries the stored refresh token. With the token lifetimes changed above,
        // the tokens that come back replace both stored tokens.
        assertEquals(mapOf("old_password" to "secret1", "password" to "secret2", "refresh_token" to refresh, "app_version" to "10"),
            StandIn.requests.first { it.path == "/api/user/change-password/" }.fields)
        assertEquals("secret2", user.password)
        assertNotEquals(access, sharedPreference.getString("accessToken"))
        assertNotEquals(refresh, sharedPreference.getString("refreshToken"))
    }

    @Test
    fun changePasswordRules() {
        val user = signIn()
        val screen = launch(ChangePasswordActivity::class.java)
        val refresh = sharedPreference.getString("refreshToken")
        // Local checks run in order: any empty field, then confirmation mismatch, then new equal
        // to old. None of these sends a request.
        screen.expect("Please fill in all the fields.")
        screen.type(R.id.editOldPassword, "secret1")
        screen.type(R.id.editNewPassword, "secret2")
        screen.expect("Please fill in all the fields.")
        screen.type(R.id.editConfirmPassword, "secret3")
        screen.expect("The passwords do not match.")
        // With the confirmation already "secret3", setting old and new to "secret3" passes the
        // first two checks and reaches the third.
        screen.type(R.id.editOldPassword, "secret3")
        screen.type(R.id.editNewPassword, "secret3")
        screen.expect("The new password must be different from the old one.")
        // A wrong old password passes every local check, so the rejection comes from the server.
        // The screen stays open, and neither the stored password nor the refresh token changes.
        screen.type(R.id.editOldPassword, "wrong1")
        screen.click(R.id.textSubmit)
        waitFor { lastToast() == "The old password is wrong" }
        assertFalse(screen.isFinishing)
        assertEquals("secret1", user.password)
        assertEquals(refresh, sharedPreference.getString("refreshToken"))
    }
}
