/*
 * Exercises HomeActivity against the StandIn game server: the profile header and advert countdown,
 * the league advert's view and click reports, and the guards on the play button. EditedProfile
 * lets a test rewrite the "data" part of each home answer, and because its edit is a var, swapping
 * it changes later answers from the same server. The top-level helpers read what the app sent
 * (advert stats, profile requests), what it stored (profileData) and which dialogs show. openHome
 * waits until the profile has filled the header before a test goes on.
 */
package com.ralratia.view.activity.home

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.google.gson.Gson
import com.ralratia.R
import com.ralratia.lastToast
import com.ralratia.launch
import com.ralratia.nextStarted
import com.ralratia.passTime
import com.ralratia.resetServers
import com.ralratia.response.ProfileResponse
import com.ralratia.sharedPreference
import com.ralratia.signIn
import com.ralratia.standin.AppTestRunner
import com.ralratia.standin.server.GameServer
import com.ralratia.standin.server.StandIn
import com.ralratia.view.activity.home.playWithRandom.SelectGamePhaseActivity
import com.ralratia.view.dialog.AdvertiseDialog
import com.ralratia.waitFor
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The stand-in, with its profile answer's "data" changed by [edit]. */
class EditedProfile(var edit: (MutableMap<String, Any?>) -> Unit) : GameServer() {
    @Suppress("UNCHECKED_CAST")
    override fun answer(request: StandIn.Request): MockResponse {
        val response = super.answer(request)
        // Requests are matched on the part before '?', so home requests with or without a query
        // are edited and all others pass through unchanged.
        if (request.path.substringBefore('?') != "/api/home/") return response
        // the body's okio class is the stand-in's own copy, not the test's: read it by name
        val buffer = response.javaClass.getMethod("getBody").invoke(response)
        val body = Gson().fromJson(buffer.javaClass.getMethod("readUtf8").invoke(buffer) as String, MutableMap::class.java) as MutableMap<String, Any?>
        // edit changes the nested data map in place, so re-serialising body carries the change.
        edit(body["data"] as MutableMap<String, Any?>)
        return response.setBody(Gson().toJson(body))
    }
}

/**
 * Casts without a check: a missing key or a non-map value throws.
 */
@Suppress("UNCHECKED_CAST")
fun MutableMap<String, Any?>.part(key: String) = get(key) as MutableMap<String, Any?>

/** The advert reports the stand-in received, as "id:type" (type 0 a view, 1 a click). */
fun adStats() = StandIn.requests.filter { it.path == "/api/advertise/stat/" }.map { "${it.fields["id"]}:${it.fields["type"]}" }

/** How many times the app asked for the profile. */
fun profileAsks() = StandIn.requests.count { it.path.substringBefore('?') == "/api/home/" }

/** The last dialog of type [T] that is showing, or null. */
inline fun <reified T : Dialog> shown(): T? = ShadowDialog.getShownDialogs().filterIsInstance<T>().lastOrNull { it.isShowing }

/** Waits for a dialog of type [T] to show. */
inline fun <reified T : Dialog> awaitDialog(): T {
    waitFor { shown<T>() != null }
    return shown<T>()!!
}

/** The profile the app stored. */
fun storedProfile(): ProfileResponse.Data? = Gson().fromJson(sharedPreference.getString("profileData"), ProfileResponse.Data::class.java)

/** Opens Home and waits for its profile header. */
fun openHome(username: String): HomeActivity {
    val home = launch(HomeActivity::class.java)
    // The full name appearing is the sign that the profile answer has been handled.
    waitFor { home.findViewById<TextView>(R.id.textFullName).text == username }
    return home
}

@RunWith(AppTestRunner::class)
class HomeTest {

    @Before
    fun setUp() {
        resetServers()
        // the preferences outlive a test: no game started a minute ago
        sharedPreference.setValue("startGameTimeStamp", 0L)
    }

    @Test
    fun profileHeaderAndNextAdvertCountdown() {
        // No home advert hides the sponsor card, and next set to 3 starts a three-second
        // countdown.
        StandIn.game = EditedProfile { it.part("advertisement").apply { put("home", null); put("next", 3) } }
        // A wallet of 12.5 is shown with three decimals, as 12.500 $.
        signIn("homer").wallet = 12.5
        val home = openHome("homer")
        assertEquals("12.500 $", home.findViewById<TextView>(R.id.textWalletBalance).text.toString())
        assertFalse(home.findViewById<View>(R.id.cardSponsor).isShown)
        val timer = home.findViewById<TextView>(R.id.textAdvertisementTimer)
        assertTrue(timer.isShown)
        val asked = profileAsks()
        passTime(1500) // the ticks fall mid-way between the looks
        assertEquals("00:00:03", timer.text.toString())
        passTime(2000)
        // No new profile request goes out while the counter is above zero; reaching zero triggers
        // the reload.
        assertEquals("00:00:01", timer.text.toString())
        assertEquals(asked, profileAsks())
        passTime(1000)
        assertEquals("00:00:00", timer.text.toString())
        // the reload's answer is handled here, not in the next test
        waitFor { profileAsks() == asked + 1 && !home.loading.isShowing }
    }

    @Test
    fun leagueAdvertRecordsViewAndClickOpensBrowserThenPhases() {
        signIn("adfan")
        val home = openHome("adfan")
        home.findViewById<View>(R.id.linearGame).performClick()
        val dialog = shown<AdvertiseDialog>()!!
        // Advert id 2 has its view reported as type 0 when the dialog opens, and the image tap
        // adds the click as type 1.
        waitFor { adStats() == listOf("2:0") }
        dialog.findViewById<View>(R.id.imageAdvertisement).performClick()
        waitFor { adStats() == listOf("2:0", "2:1") }
        val browser = shadowOf(home).nextStartedActivityForResult
        assertEquals(Intent.ACTION_VIEW, browser.intent.action)
        assertEquals("http://app-server.example/ad/2", browser.intent.dataString)
        // Even a cancelled return from the browser leads on to the phase list.
        shadowOf(home).receiveResult(browser.intent, Activity.RESULT_CANCELED, null)
        val phases = nextStarted()!!
        assertEquals(SelectGamePhaseActivity::class.java.name, phases.component!!.className)
        // The default is true, so the extra must be present and false.
        assertFalse(phases.getBooleanExtra("isLeagueJoined", true))
    }

    @Test
    fun playBeforeTheProfileLoads() {
        // Every home request fails with 503, so no profile is stored and the play tap must start
        // nothing.
        StandIn.game = object : GameServer() {
            override fun answer(request: StandIn.Request) =
                if (request.path.startsWith("/api/home/")) MockResponse().setResponseCode(503) else super.answer(request)
        }
        signIn("early")
        launch(HomeActivity::class.java).findViewById<View>(R.id.linearGame).performClick()
        assertNull(nextStarted())
    }

    @Test
    fun playGuardsStopUnverifiedUserAndMissingLeague() {
        // An inactive user gets the verifyEmail toast, with neither the advert dialog nor a new
        // screen.
        val server = EditedProfile { it.part("user")["active"] = "false" }
        StandIn.game = server
        signIn("guarded")
        var home = openHome("guarded")
        home.findViewById<View>(R.id.linearGame).performClick()
        assertEquals(home.getString(R.string.verifyEmail), lastToast())
        assertNull(shown<AdvertiseDialog>())
        assertNull(nextStarted())

        // The same server answers the relaunched Home with no league; waiting on the stored
        // profile makes sure that answer was handled before the tap.
        server.edit = { it["league"] = null }
        home = launch(HomeActivity::class.java)
        waitFor { storedProfile()!!.league == null }
        home.findViewById<View>(R.id.linearGame).performClick()
        shown<AdvertiseDialog>()!!.findViewById<View>(R.id.imageCloseDialog).performClick()
        assertEquals(home.getString(R.string.sorryNoLeague), lastToast())
        assertNull(nextStarted())
    }
}
