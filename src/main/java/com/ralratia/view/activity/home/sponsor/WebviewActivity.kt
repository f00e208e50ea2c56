/*
 * Plays one advertisement video streamed over HTTP from the "url" extra and closes itself when
 * playback ends. onCreate reports a view, builds the ExoPlayer and wires the taps: tapping the
 * video opens "redirectUrl" in a browser, and imageClose finishes the screen. A one-second timer
 * that restarts itself polls the player position and shows imageClose once five seconds have
 * played. The back key is ignored until the player reaches STATE_ENDED. The player listener and
 * the timer share simpleExoPlayer and isVideoEnd, and onDestroy cancels the timer and releases the
 * player.
 */
package com.ralratia.view.activity.home.sponsor

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.source.ConcatenatingMediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.ralratia.R
import com.ralratia.applicationController
import com.ralratia.helper.openBrowser
import com.ralratia.helper.profile
import com.ralratia.helper.MyContextWrapper
import com.ralratia.repository.AdvertiseRepository
import com.ralratia.sharedPreference
import kotlinx.android.synthetic.main.activity_webview.*

class WebviewActivity : AppCompatActivity() {
    // Null until initializeVideoView runs, and not cleared after release in onDestroy, so every
    // use goes through a safe call.
    var simpleExoPlayer: SimpleExoPlayer? = null
    // Only the player listener sets this, on STATE_ENDED; while it is false onBackPressed does
    // nothing, so the back key cannot skip the video.
    var isVideoEnd: Boolean = false

    // Read once from the launching intent; a missing extra or a missing bundle gives "", and that
    // is what Uri.parse then receives.
    val url by lazy {
        intent.extras?.getString("url", "") ?: ""
    }
    // Same lookup as url; it is opened when the video surface is tapped.
    val redirectUrl by lazy {
        intent.extras?.getString("redirectUrl", "") ?: ""
    }

    // One-second timer that restarts itself from onFinish until playback ends or the screen is
    // destroyed, so the work runs about once per second; onTick does nothing.
    val audioCounter = AudioCounter(1000, 1000)

    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(MyContextWrapper.wrap(newBase, sharedPreference.getLanguageStatus()))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)
        // Reports the shown advertisement with a count of 0 as soon as the screen is created;
        // onBackPressed reports 1 after the video ends.
        callUpdateAdvertiseViewClickCount(0)
        applicationController.onAppBackgrounded()
        initializeVideoView()
        setClickListener()

    }

    private fun setClickListener() {
        // Leaves without going through onBackPressed, so this path never sends the count of 1.
        imageClose.setOnClickListener {
            finish()
        }

        playerView.videoSurfaceView!!.setOnClickListener {
            openBrowser(this, redirectUrl)
        }
    }

    /*
     * Initialize video player
     * */
    fun initializeVideoView() {
        // A concatenating source holding a single progressive item, so playback runs it once and
        // then reaches STATE_ENDED.
        val videoArray = ConcatenatingMediaSource()

        val dataSourceFactory = DefaultHttpDataSourceFactory(
            Util.getUserAgent(
                this,
                packageName
            )
        )
        val videoSource = ProgressiveMediaSource.Factory(dataSourceFactory)
            .setTag(url)
            .createMediaSource(Uri.parse(url))
        videoArray.addMediaSource(videoSource)

        simpleExoPlayer = ExoPlayerFactory.newSimpleInstance(this)

        val audioAttributes =
            AudioAttributes.Builder().setUsage(C.USAGE_MEDIA).setContentType(C.CONTENT_TYPE_MOVIE)
                .build()
        // Passing true lets the player handle audio focus for the media usage set above.
        simpleExoPlayer?.setAudioAttributes(audioAttributes, true)

        // Started before prepare; polls that happen before the player is ready skip the duration
        // check.
        audioCounter.start()

        simpleExoPlayer?.prepare(videoArray)
        // Seeks to window 0 at its default start position.
        simpleExoPlayer?.seekTo(0, C.TIME_UNSET)
        simpleExoPlayer?.playWhenReady = true

        playerView.player = simpleExoPlayer

        setPlayerListener()
    }

    /*
     * Exoplayer listener
     * */
    private fun setPlayerListener() {
        simpleExoPlayer?.addListener(object : Player.EventListener {
            override fun onLoadingChanged(isLoading: Boolean) {
            }

            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                Log.e("playbackState", playbackState.toString())

                // Callbacks that arrive while the activity is finishing are ignored, so the views
                // are not touched.
                if (!isFinishing) {
                    if (playbackState == Player.STATE_READY) {
                        setProgressInVisibility(false, progressBar)
                    }

                    if (playbackState == Player.STATE_ENDED) {
                        isVideoEnd = true
                        // Ends the screen through the gated back path, which reports the count of
                        // 1 and finishes.
                        onBackPressed()
                    }

                    if (playbackState == Player.STATE_BUFFERING) {
                        setProgressInVisibility(true, progressBar)
                    }
                }
            }
        })
    }

    // Hiding uses INVISIBLE, so the view keeps its layout space.
    fun setProgressInVisibility(isVisible: Boolean, view: View) {
        if (isVisible)
            view.visibility = View.VISIBLE
        else
            view.visibility = View.INVISIBLE
    }

    override fun onPause() {
        super.onPause()
        // Pause and resume only toggle playWhenReady, so the player keeps its position and buffer.
        simpleExoPlayer?.playWhenReady = false
    }

    override fun onResume() {
        super.onResume()
        simpleExoPlayer?.playWhenReady = true
    }

    override fun onDestroy() {
        super.onDestroy()
        audioCounter.cancel()
        simpleExoPlayer?.release()
        applicationController.setSound(true)
    }

    // The advertisement id comes from the profile's home advertisement, or is "" when any link in
    // that chain is null; a new repository is made for each call.
    private fun callUpdateAdvertiseViewClickCount(click: Int){
        val advertiseRepository = AdvertiseRepository()
        advertiseRepository.callUpdateAdvertiseViewClickCountAPI(
            profile?.advertisement?.home?.id ?: "",
            click
        )
    }

    override fun onBackPressed() {
        if (isVideoEnd) {
            callUpdateAdvertiseViewClickCount(1)
            finish()
            // Zero animations, so the screen closes with no transition.
            overridePendingTransition(0, 0)
        }
    }

    // Inner so that onFinish can read the activity's player and call checkAdvertiseDuration.
    inner class AudioCounter(
        millisInFuture: Long,
        countDownInterval: Long
    ) :
        CountDownTimer(millisInFuture, countDownInterval) {
        override fun onFinish() {
            simpleExoPlayer?.also {
                if (it.playbackState == Player.STATE_READY) {
                    checkAdvertiseDuration()
                }

                // Schedules another one-second wait until the player reports STATE_ENDED; after
                // that no new poll is scheduled.
                if (it.playbackState != Player.STATE_ENDED) {
                    start()
                } else {
                    if (it.playbackState != Player.STATE_READY)
                        // On the final poll after playback ends, runs one last duration check.
                        checkAdvertiseDuration()
                }
            }
        }

        override fun onTick(millisUntilFinished: Long) {

        }
    }

    /*
     * Check advertise duration
     * */
    fun checkAdvertiseDuration() {
        simpleExoPlayer?.let {
            // contentPosition is in milliseconds, so the threshold is 5000 ms. For example, a poll
            // at 4800 ms leaves the button hidden and the next poll, at about 5800 ms, shows it.
            // Nothing hides it again.
            if (it.contentPosition >= 5 * 1000) {
                imageClose.visibility = View.VISIBLE
            }
        }
    }
}
