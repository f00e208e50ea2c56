/*
 * Checks how the application controller plays sound. setSound(true) plays looping music, and
 * setSound(false) replaces it with a game track that plays once. Stopping and starting the process
 * pauses and resumes the music. playSound pauses the music until the one-shot ends. The refresh
 * requests recorded after these events are counted against the refresh token that signIn stored.
 */
package com.ralratia

import android.media.MediaPlayer
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import com.ralratia.standin.AppTestRunner
import com.ralratia.standin.server.StandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(AppTestRunner::class)
class ApplicationControllerTest {

    /**
     * Every MediaPlayer the shadow creates, in order, filled by the listener set in setUp.
     */
    private val created = mutableListOf<MediaPlayer>()
    /**
     * Cast so that the tests can push process events themselves.
     */
    private val process get() = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry

    @Before fun setUp() {
        resetServers()
        sharedPreference.setValue("refreshToken", "") // no refresh yet
        process.handleLifecycleEvent(Lifecycle.Event.ON_START) // the app is in front
        // Stores a fresh refresh token. refreshed() counts only requests that carry it.
        signIn()
        ShadowMediaPlayer.setCreateListener { player, _ -> created.add(player) }
    }

    @After fun tearDown() {
        // Removes the listener, so players from later test classes are not recorded here.
        ShadowMediaPlayer.setCreateListener(null)
        // Turns sound back on, because soundOffPlaysNothing switches it off.
        sharedPreference.setValue("isSoundOn", true)
    }

    private fun refreshed() = StandIn.requests.count { it.path == "/api/user/refresh/" && it.fields["refresh"] == sharedPreference.getString("refreshToken") }

    @Test
    fun musicFollowsTheScreenAndTheApp() {
        val app = applicationController
        app.setSound(true)
        val music = app.mediaPlayer
        assertEquals(R.raw.continues_sound_cash, shadowOf(music).sourceResId)
        assertTrue(music.isLooping && music.isPlaying)
        app.setSound(false)
        // Switching tracks releases the old player, leaving it in END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).state)
        val game = app.mediaPlayer
        assertEquals(R.raw.play_while_sound, shadowOf(game).sourceResId)
        assertTrue(!game.isLooping && game.isPlaying)
        app.setSound(true)
        val again = app.mediaPlayer
        assertEquals(R.raw.continues_sound_cash, shadowOf(again).sourceResId)

        // Clears the log, so a refresh counted below comes from the return to the foreground.
        StandIn.requests.clear()
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(again).state)
        process.handleLifecycleEvent(Lifecycle.Event.ON_START)
        assertTrue(again.isPlaying)
        waitFor { refreshed() > 0 }
    }

    @Test
    fun oneShotSoundPausesTheMusicUntilItEnds() {
        val app = applicationController
        app.setSound(true)
        val music = app.mediaPlayer
        StandIn.requests.clear()
        app.playSound(R.raw.purchase_diamond)
        val shot = created.last()
        assertEquals(R.raw.purchase_diamond, shadowOf(shot).sourceResId)
        assertTrue(shot.isPlaying && !music.isPlaying)
        // Moves the looper clock one second; by then the one-shot has ended and the music resumes.
        passTime(1000)
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(shot).state)
        assertTrue(music.isPlaying)
        waitFor { refreshed() > 0 }
    }

    @Test
    fun soundOffPlaysNothing() {
        applicationController.setSound(true)
        val music = applicationController.mediaPlayer
        sharedPreference.setValue("isSoundOn", false)
        applicationController.setSound(false)
        applicationController.playSound(R.raw.purchase_diamond)
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        // With sound off, stopping the process does not pause the music.
        assertTrue(music.isPlaying)
        music.pause() // and paused, it stays so
        process.handleLifecycleEvent(Lifecycle.Event.ON_START)
        assertFalse(music.isPlaying)
        // Only one player was created: neither playSound nor setSound(false) made a new one.
        assertEquals(1, created.size)
        assertTrue(music === applicationController.mediaPlayer)
    }
}
