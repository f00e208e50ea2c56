/*
 * Waits on the game socket for an opponent and hands the match to the game screen. onCreate opens
 * the socket with this activity as its listener. A found game stores the opponent as JSON and the
 * start time in preferences, then opens PlayGameSocketActivity. A disconnect or the back button
 * closes the socket and leaves. The socket should be closed on each of these exits, or it stays
 * open after the screen has gone.
 */
package com.ralratia.view.activity.home.playWithFriend

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.fensavik.listener.GameFoundListener
import com.google.gson.Gson
import com.ralratia.R
import com.ralratia.currentGame
import com.ralratia.helper.MyContextWrapper
import com.ralratia.response.GameFound
import com.ralratia.sharedPreference
import com.ralratia.view.activity.home.PlayGameSocketActivity
import java.util.Calendar

/**
 * Searches for the opponent over the game socket. Friend and league games search alike: the server
 * knows from the token whether the user has a friend game waiting.
 */
class InviteFriendStartActivity : AppCompatActivity(), GameFoundListener {

    override fun attachBaseContext(newBase: Context?) {
        // Wraps the base context with the stored language before any resource is read, so the
        // layout comes out in the user's language.
        super.attachBaseContext(MyContextWrapper.wrap(newBase, sharedPreference.languageStatus))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invite_friend_start)
        currentGame.connectGameSocket(this)
    }

    override fun onGameFound(gameFound: GameFound) {
        // Moves the work onto the main thread before it writes preferences or starts an activity.
        runOnUiThread {
            sharedPreference.setValue("opponentUser", Gson().toJson(gameFound))
            // The start time is in epoch milliseconds, taken from Calendar's current Date.
            sharedPreference.setValue("startGameTimeStamp", Calendar.getInstance().time.time)
            startActivity(Intent(this, PlayGameSocketActivity::class.java))
            // Finishing here takes the search screen off the back stack, so backing out of the
            // game does not return to it.
            finish()
        }
    }

    override fun onGameDisconnect() {
        runOnUiThread {
            currentGame.closeGameSocket()
            finish()
        }
    }

    override fun onBackPressed() {
        // super is not called: this closes the socket itself and then finishes.
        currentGame.closeGameSocket()
        finish()
    }
}
