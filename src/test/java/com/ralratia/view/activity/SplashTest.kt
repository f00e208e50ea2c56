/*
 * Drives SplashActivity through its 3 s timer and checks where it routes: to language choice,
 * login or Home, depending on stored preferences and the session; with an invitation link it also
 * stores the game and opponent taken from the link. The splash helper launches the screen, moves
 * the clock, asserts nothing starts early and returns the single intent started after the screen
 * finishes. SplashViewModel is also checked on its own for its progress flag around the image
 * request.
 */
package com.ralratia.view.activity

import android.content.Intent
import android.net.Uri
import com.ralratia.launch
import com.ralratia.nextStarted
import com.ralratia.passTime
import com.ralratia.resetServers
import com.ralratia.sharedPreference
import com.ralratia.signIn
import com.ralratia.standin.AppTestRunner
import com.ralratia.standin.server.Jwt
import com.ralratia.view.activity.home.HomeActivity
import com.ralratia.view.activity.loginRegister.LoginActivity
import com.ralratia.viewModel.SplashViewModel
import com.ralratia.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment

@RunWith(AppTestRunner::class)
class SplashTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Before fun setUp() = resetServers()

    /** Starts the splash with [intent], lets its 3 s timer run out and returns the screen it opened. */
    private fun splash(intent: Intent): Intent {
        val splash = launch(SplashActivity::class.java, intent)
        // At 2.9 s nothing may have started yet; the further 200 ms takes the clock past 3 s, so
        // the screen must have finished and started the next one.
        passTime(2900)
        assertNull(nextStarted())
        passTime(200)
        assertTrue(splash.isFinishing)
        return nextStarted()!!
    }

    @Test
    fun launcherRoutesByLanguageAndLogin() {
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashActivity::class.java.name, launcher.component!!.className)

        // With no isUserLanguageSet stored, the first stop is the language screen.
        assertEquals(ChangeLanguageActivity::class.java.name, splash(launcher).component!!.className)

        sharedPreference.setValue("isUserLanguageSet", true)
        val login = splash(launcher)
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        // The default is true, so this passes only when the extra is present and false.
        assertFalse(login.getBooleanExtra("isIniviteGame", true))

        signIn()
        val home = splash(launcher)
        assertEquals(HomeActivity::class.java.name, home.component!!.className)
        assertFalse(home.getBooleanExtra("isIniviteGame", true))

        // a session from an older app version (token claim app_version 9) has to log in again
        sharedPreference.setValue("accessToken", Jwt.sign(mapOf("token_type" to "access", "user_id" to 100, "app_version" to 9)))
        assertEquals(LoginActivity::class.java.name, splash(launcher).component!!.className)
        // Routing back to login also clears the stored isLogin flag.
        assertFalse(sharedPreference.getBoolean("isLogin"))
    }

    @Test
    fun splashImageRequestEndsItsProgress() {
        val model = SplashViewModel()
        model.getSplashImage()
        // The flag is true while the request is in flight and turns false once splashResponse
        // holds an answer.
        assertEquals(true, model.progressVisibility.value)
        waitFor { model.splashResponse.value != null }
        assertEquals(false, model.progressVisibility.value)
    }

    @Test
    fun invitationLinkOpensHomeWithItsGame() {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("http://game.example/321/45"))
        assertEquals(SplashActivity::class.java.name, app.packageManager.resolveActivity(link, 0)!!.activityInfo.name)

        sharedPreference.setValue("isUserLanguageSet", true)
        val login = splash(link)
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        assertTrue(login.getBooleanExtra("isIniviteGame", false))
        assertEquals("321", sharedPreference.getString("gameId"))
        assertEquals("45", sharedPreference.getString("opponentUserId"))

        // Clearing gameId first shows that the second run writes it again instead of keeping the
        // first run's value.
        sharedPreference.setValue("gameId", "")
        signIn()
        val home = splash(link)
        assertEquals(HomeActivity::class.java.name, home.component!!.className)
        assertTrue(home.getBooleanExtra("isIniviteGame", false))
        assertEquals("321", sharedPreference.getString("gameId"))
        assertEquals("45", sharedPreference.getString("opponentUserId"))
    }
}
