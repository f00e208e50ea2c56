package com.ralratia.view.activity

import android.content.Intent
import com.ralratia.launch
import com.ralratia.nextStarted
import com.ralratia.resetServers
import com.ralratia.sharedPreference
import com.ralratia.signIn
import com.ralratia.standin.AppTestRunner
import com.ralratia.standin.server.Jwt
import com.ralratia.standin.server.StandIn
import com.ralratia.view.activity.home.HomeActivity
import com.ralratia.view.activity.loginRegister.LoginActivity
import com.ralratia.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AppTestRunner::class)
class SessionTest {

    @Before fun setUp() = resetServers()

    /** Opens home (its profile fetch checks the session) with the given tokens stored. */
    private fun home(access: String, refresh: String): HomeActivity {
        sharedPreference.setValue("isLogin", true)
        sharedPreference.setValue("accessToken", access)
        sharedPreference.setValue("refreshToken", refresh)
        StandIn.requests.clear()
        while (nextStarted() != null) Unit
        return launch(HomeActivity::class.java)
    }

    /** Lets the profile request that [screen] sent be answered. */
    private fun answered(screen: HomeActivity) = waitFor { !screen.loading.isShowing }

    private fun assertLoggedOut(intent: Intent) {
        assertEquals(LoginActivity::class.java.name, intent.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.flags)
        assertFalse(sharedPreference.getBoolean("isLogin"))
    }

    @Test
    fun profileFetchEndsOrRefreshesTheSession() {
        val user = signIn()
        val now = System.currentTimeMillis() / 1000
        fun token(type: String, seconds: Long) =
            Jwt.sign(mapOf("token_type" to type, "user_id" to user.id, "app_version" to 10, "exp" to now + seconds))
        val refresh = token("refresh", 3600)

        // an expired refresh token: back to login at once
        val screen = home(token("access", 3600), token("refresh", -60))
        assertLoggedOut(nextStarted()!!)
        answered(screen)

        // the server refuses the session: back to login once it answers, no refresh tried
        StandIn.game.users.remove(user)
        answered(home(token("access", 3600), refresh))
        assertLoggedOut(nextStarted()!!)
        assertTrue(StandIn.requests.none { it.path == "/api/user/refresh/" })

        // an expired access token with a valid refresh token: a fresh access token is fetched
        StandIn.game.users.add(user)
        val expired = token("access", -60)
        answered(home(expired, refresh))
        waitFor { sharedPreference.getString("accessToken") != expired }
        assertEquals(refresh, StandIn.requests.single { it.path == "/api/user/refresh/" }.fields["refresh"])
    }
}
