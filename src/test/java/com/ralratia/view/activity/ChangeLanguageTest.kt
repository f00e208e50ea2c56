/*
 * Checks both ways into the language screen. On first run, the choice is saved in both the app's
 * and the library's preferences and opens the login. From settings, the choice edits the profile
 * on the server and then restarts the home screen in a new task.
 */
package com.ralratia.view.activity

import android.content.Intent
import android.view.View
import com.quaveria.library.registration.pojo.CustomSharedPreferences
import com.ralratia.R
import com.ralratia.awaitStarted
import com.ralratia.launch
import com.ralratia.nextStarted
import com.ralratia.resetServers
import com.ralratia.sharedPreference
import com.ralratia.signIn
import com.ralratia.standin.AppTestRunner
import com.ralratia.standin.server.StandIn
import com.ralratia.view.activity.home.HomeActivity
import com.ralratia.view.activity.loginRegister.LoginActivity
import com.ralratia.view.activity.setting.SettingActivity
import com.ralratia.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AppTestRunner::class)
class ChangeLanguageTest {

    @Before fun setUp() = resetServers()

    @Test
    fun firstChoiceIsStoredAndOpensLogin() {
        val screen = launch(ChangeLanguageActivity::class.java)
        // Chooses Arabic.
        screen.findViewById<View>(R.id.textArabic).performClick()

        assertTrue(sharedPreference.getBoolean("isUserLanguageSet"))
        assertEquals("ar", sharedPreference.languageStatus)
        // The wallet library's own preferences also get the language.
        assertEquals("ar", CustomSharedPreferences.getStringData(screen, CustomSharedPreferences.SP_KEY.LANGUAGE))
        assertEquals(LoginActivity::class.java.name, nextStarted()!!.component!!.className)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun changeFromSettingsUpdatesTheProfile() {
        val user = signIn()
        val settings = launch(SettingActivity::class.java)
        // The edit sends the profile fields back, so the profile must be loaded before the change.
        waitFor { sharedPreference.getString("profileData").isNotEmpty() }
        settings.findViewById<View>(R.id.textChangeLanguage).performClick()
        val intent = nextStarted()!!
        assertEquals(ChangeLanguageActivity::class.java.name, intent.component!!.className)

        launch(ChangeLanguageActivity::class.java, intent).findViewById<View>(R.id.textArabic).performClick()
        val home = awaitStarted()
        assertEquals(HomeActivity::class.java.name, home.component!!.className)
        // NEW_TASK with CLEAR_TASK replaces the whole stack with the home screen.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, home.flags)
        val edit = StandIn.requests.single { it.path == "/api/user/edit/" }.fields
        // Every field is the same as signIn registered, except language, which changes from 0 to
        // 1.
        assertEquals(listOf("Test Player", "player@mail.example", "1", "2000-01-01", "6", "1"),
            listOf("fullname", "email", "gender", "birth_date", "country", "language").map { edit[it] })
        // The server's user now holds the new language.
        assertEquals("1", user.language)
        assertEquals("ar", sharedPreference.languageStatus)
    }
}
