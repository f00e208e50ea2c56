package com.ralratia

import android.app.Application
import android.media.MediaPlayer
import android.util.Log

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner

import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.ralratia.helper.AppSharedPreference
import com.ralratia.repository.TokenRepository

/**
 * Registered as a process lifecycle observer, so start and stop events follow the whole app rather
 * than a single activity.
 */
class ApplicationController : Application(), LifecycleObserver {

    companion object {
        lateinit var appSharedPreference: AppSharedPreference
        lateinit var applicationController: ApplicationController
        lateinit var game: Game
        var isGeneralSound = true
    }

    lateinit var mediaPlayer: MediaPlayer

    override fun onCreate() {
        super.onCreate()
        Log.e("ApplicationController", "onCreate")

        val lifecycleOwner = ProcessLifecycleOwner.get()
        lifecycleOwner.lifecycle.addObserver(this)

        // These companion fields must be assigned here before anything reads them, because reading
        // an unassigned lateinit field throws.
        applicationController = this
        appSharedPreference = AppSharedPreference(applicationContext)
        game = Game()
        getFirebaseToken()
    }

    private fun callRefreshTokenAPI() {
        TokenRepository().callRefreshTokenAPI(null, null)
    }

    // Replaces the background sound with the general or the in-game track
    fun setSound(soundType: Boolean) {
        // With game sound off, neither the chosen track nor the player changes.
        if (!appSharedPreference.gameSound) return

        isGeneralSound = soundType

        if (::mediaPlayer.isInitialized) {
            // The previous player is stopped and released before a new one replaces it.
            mediaPlayer.stop()
            mediaPlayer.release()
        }

        mediaPlayer = MediaPlayer.create(
            this,
            if (isGeneralSound) R.raw.continues_sound_cash else R.raw.play_while_sound
        )

        // Only the general track loops; the in-game track plays once.
        mediaPlayer.isLooping = soundType
        mediaPlayer.start()
    }

    // Pauses the background sound while a one-shot sound plays, then resumes it
    fun playSound(sound: Int) {
        if (!appSharedPreference.gameSound) return

        // Pauses the background track. On completion the one-shot player is released and, while the
        // app is in front, onAppForegrounded resumes the track and also calls the token refresh.
        onAppBackgrounded()
        val diamondMediaPlayer = MediaPlayer.create(this, sound)
        diamondMediaPlayer.isLooping = false
        diamondMediaPlayer.start()
        diamondMediaPlayer.setOnCompletionListener {
            it.release()
            if (ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) onAppForegrounded()
        }
    }

    private fun getFirebaseToken() {
        val firebaseInstance = FirebaseInstanceId.getInstance()

        firebaseInstance.instanceId.addOnCompleteListener(OnCompleteListener<InstanceIdResult?> { task ->
            if (!task.isSuccessful) {
                Log.e("firebaseToken", "getInstanceId failed", task.exception)
                return@OnCompleteListener
            }

            // Get new Instance ID token
            Log.e("firebaseToken", task.result?.token)
            task.result?.token?.let {
                sharedPreference.setValue("deviceToken", it)
            }
        })
    }

    // While App Comes Into Background, Will Call This Method To Pause Continue Sound
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onAppBackgrounded() {
        Log.e("ApplicationController", "onAppBackgrounded")

        if (!appSharedPreference.gameSound)
            return

        if (::mediaPlayer.isInitialized) {
            mediaPlayer.pause()
        }
    }

    // While App Comes Into Foreground, Will Call This Method To Play Continue Sound
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onAppForegrounded() {
        Log.e("ApplicationController", "onAppForegrounded")
        callRefreshTokenAPI()

        if (!appSharedPreference.gameSound)
            return

        // The isPlaying check keeps an already running track from restarting.
        if (::mediaPlayer.isInitialized && !mediaPlayer.isPlaying) {
            mediaPlayer.start()
        }
    }

}
