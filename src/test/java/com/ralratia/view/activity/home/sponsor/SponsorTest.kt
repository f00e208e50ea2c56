/*
 * Tests of the sponsor screens. The video screen opened from home plays the sponsor's clip, keeps
 * its close button hidden for a while, opens the redirect link when the video is tapped, and holds
 * a back press until the clip ends; ad statistics record a view when it opens and a click at the
 * end. passTime moves the main looper clock forward, so every timing check is counted in
 * milliseconds from the launch. A separate test checks that closing early leaves no timer pending,
 * and the last test covers the tiered sponsor list and the view report sent when a sponsor is
 * tapped.
 */
package com.ralratia.view.activity.home.sponsor

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.google.android.exoplayer2.ui.PlayerView
import com.ralratia.R
import com.ralratia.awaitStarted
import com.ralratia.launch
import com.ralratia.nextStarted
import com.ralratia.passTime
import com.ralratia.resetServers
import com.ralratia.sharedPreference
import com.ralratia.signIn
import com.ralratia.standin.AppTestRunner
import com.ralratia.standin.server.StandIn
import com.ralratia.texts
import com.ralratia.view.activity.home.adStats
import com.ralratia.view.activity.home.openHome
import com.ralratia.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(AppTestRunner::class)
class SponsorTest {

    @Before
    fun setUp() = resetServers()

    @Test
    fun homeSponsorVideoReportsViewThenClickAtTheEnd() {
        signIn("viewer")
        openHome("viewer").findViewById<View>(R.id.linearSponsor).performClick()
        val intent = awaitStarted()
        assertEquals(WebviewActivity::class.java.name, intent.component!!.className)
        assertEquals("http://app-server.example/media/video/1.mp4", intent.getStringExtra("url"))
        assertEquals("http://app-server.example/ad/1", intent.getStringExtra("redirectUrl"))

        val video = launch(WebviewActivity::class.java, intent)
        // Opening the video records a view for ad 1, written "1:0".
        waitFor { adStats() == listOf("1:0") }
        val close = video.findViewById<View>(R.id.imageClose)
        passTime(4000)
        // At 4000 ms the close button is still hidden; by 6000 ms it shows.
        assertFalse(close.isShown)
        passTime(2000)
        assertTrue(close.isShown)
        // Tapping the video surface opens the redirect link straight away.
        video.findViewById<PlayerView>(R.id.playerView).videoSurfaceView.performClick()
        assertEquals("http://app-server.example/ad/1", nextStarted()!!.dataString)
        video.onBackPressed() // held until the video ends
        assertFalse(video.isFinishing)
        passTime(3000)
        // Three more seconds, 9000 ms from launch, reach the end of the video, and the held back
        // press then finishes the screen.
        assertTrue(video.isFinishing)
        // The end adds the click for ad 1, written "1:1", after the earlier view.
        waitFor { adStats() == listOf("1:0", "1:1") }
    }

    @Test
    fun closingBeforeTheEndStopsTheTimer() {
        sharedPreference.setValue("isSoundOn", false) // no sound on the looper
        // Built directly with only a video URL, without sign-in or home.
        val video = Robolectric.buildActivity(WebviewActivity::class.java, Intent().putExtra("url", "http://app-server.example/media/video/1.mp4")).setup()
        passTime(6000)
        video.get().findViewById<View>(R.id.imageClose).performClick()
        video.pause().stop().destroy()
        passTime(2000)
        // A zero time means the main looper has nothing scheduled, so closing and destroying the
        // screen left no timer running.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).nextScheduledTaskTime)
    }

    @Test
    fun sponsorListShowsTiersAndTapReportsTheView() {
        signIn("fan")
        openHome("fan").findViewById<View>(R.id.linearSponsorList).performClick()
        val list = launch(SponsorListActivity::class.java, awaitStarted())
        waitFor { list.findViewById<TextView>(R.id.textPlatiniumSponsorName).text == "Platinum sponsor" }
        passTime(100) // lays out the lists
        assertEquals(listOf("Platinum sponsor", "Gold sponsor", "Silver sponsor", "Bronze sponsor", "Sponsor"),
            texts(list.window.decorView).filter { it.isNotEmpty() })
        // The second silver slot stays hidden.
        assertFalse(list.findViewById<View>(R.id.constraintSilverSecond).isShown)

        list.findViewById<View>(R.id.imageGoldSponsor).performClick()
        val browser = nextStarted()!!
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("http://app-server.example/sponsor/2", browser.dataString)
        // The browser opens at once, while the view report for sponsor 2 arrives later, so it is
        // polled for.
        waitFor { StandIn.requests.any { it.path == "/api/sponsor_view" && it.fields["sponsor_id"] == "2" } }
    }
}
