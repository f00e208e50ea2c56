/*
 * Checks ResultActivity built from a game_result frame: the advert dialog comes first and its view
 * and click are reported, then the win or loss view, the entry fee on a loss, and the play-again,
 * home and withdraw actions. The result helper parses a fixed frame with Gson into
 * SocketGameResult and passes it as the game_result extra, with only the usernames varying.
 * Withdraw goes through a confirm dialog, and the server decides whether any reward exists.
 */
package com.ralratia.view.activity.home

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.google.gson.Gson
import com.ralratia.R
import com.ralratia.lastToast
import com.ralratia.launch
import com.ralratia.nextStarted
import com.ralratia.resetServers
import com.ralratia.response.SocketGameResult
import com.ralratia.sharedPreference
import com.ralratia.signIn
import com.ralratia.standin.AppTestRunner
import com.ralratia.standin.server.StandIn
import com.ralratia.view.activity.home.playWithRandom.SelectGamePhaseActivity
import com.ralratia.view.dialog.AdvertiseDialog
import com.ralratia.view.dialog.AlertPopupDialog
import com.ralratia.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AppTestRunner::class)
class ResultTest {

    @Before
    fun setUp() = resetServers()

    /** Opens the result screen with a game_result frame as the match socket sends it. */
    private fun result(me: String, winner: String): ResultActivity {
        // The current user gets 4 correct in 12.5 s and quizbot 3 in 22.0 s; which of them won is
        // set only by winner_user.
        val frame = """{"type":"game_result","data":{"id":7,"status":1,"winner_user":{"fullname":"","profile_pic":"","username":"$winner"},"details":[
            {"correct_answer":"4","total_time":12.5,"user":{"fullname":"","profile_pic":"","username":"$me"}},
            {"correct_answer":"3","total_time":22.0,"user":{"fullname":"Quiz Bot","profile_pic":"","username":"quizbot"}}]}}"""
        return launch(ResultActivity::class.java, Intent().putExtra("game_result", Gson().fromJson(frame, SocketGameResult::class.java)))
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun winShowsBothPlayersAfterTheAdvertAndPlaysAgain() {
        signIn("champ")
        openHome("champ")
        val screen = result("champ", "champ")
        // Opening the screen reports a view of advert 4, and the results stay hidden until the
        // dialog goes.
        waitFor { adStats() == listOf("4:0") }
        assertFalse(screen.findViewById<View>(R.id.constraintResult).isShown)
        shown<AdvertiseDialog>()!!.findViewById<View>(R.id.imageCloseDialog).performClick()

        // Correct answers show out of five and times with two decimals, so 12.5 reads Sec: 12.50.
        assertEquals(listOf("champ", "4/5", "Sec: 12.50", "quizbot", "3/5", "Sec: 22.00", screen.getString(R.string.winStatus)),
            listOf(R.id.textCurrentName, R.id.textCurrentAnswerGiven, R.id.textCurrentSecond, R.id.textOpponentName,
                R.id.textOpponentAnswerGiven, R.id.textOpponentSecond, R.id.textWinStatus).map { text(screen, it) })
        // A win hides the entry fee.
        assertFalse(screen.findViewById<View>(R.id.textEntryFee).isShown)
        screen.findViewById<View>(R.id.relativePlayAgain).performClick()
        val again = nextStarted()!!
        assertEquals(SelectGamePhaseActivity::class.java.name, again.component!!.className)
        // The default is false, so the extra must be present and true.
        assertTrue(again.getBooleanExtra("isLeagueJoined", false))
    }

    @Test
    fun lossAfterTheAdvertClickShowsTheFeeAndGoesHome() {
        signIn("underdog")
        openHome("underdog")
        // On a loss the screen shows this stored fee as it is.
        sharedPreference.setValue("entryFees", "5") // as the league's rules stored it
        val screen = result("underdog", "quizbot")
        shown<AdvertiseDialog>()!!.findViewById<View>(R.id.imageAdvertisement).performClick()
        waitFor { adStats() == listOf("4:0", "4:1") }
        val browser = shadowOf(screen).nextStartedActivityForResult
        assertEquals("http://app-server.example/ad/4", browser.intent.dataString)
        assertFalse(screen.findViewById<View>(R.id.constraintResult).isShown)
        // Returning from the browser with RESULT_OK reveals the result view.
        shadowOf(screen).receiveResult(browser.intent, Activity.RESULT_OK, null)

        assertEquals(screen.getString(R.string.lossStatus), text(screen, R.id.textWinStatus))
        assertTrue(screen.findViewById<View>(R.id.textEntryFee).isShown)
        assertEquals("5", text(screen, R.id.textEntryFee))
        assertEquals(screen.getString(R.string.exitGame), text(screen, R.id.textBackHome))
        screen.findViewById<View>(R.id.textBackHome).performClick()
        val home = nextStarted()!!
        assertEquals(HomeActivity::class.java.name, home.component!!.className)
        // Going home clears the task, so the result screen is not kept behind Home.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK, home.flags)
    }

    @Test
    fun withdrawTheRewardOnlyWhenTheServerHasOne() {
        val user = signIn("earner")
        openHome("earner")
        val screen = result("earner", "earner")
        shown<AdvertiseDialog>()!!.findViewById<View>(R.id.imageCloseDialog).performClick()
        fun withdraw() {
            screen.findViewById<View>(R.id.textWithdraw).performClick()
            val alert = shown<AlertPopupDialog>()!!
            assertEquals(screen.getString(R.string.areYouSureWithdraw), alert.findViewById<TextView>(R.id.textMessage).text.toString())
            alert.findViewById<View>(R.id.textPositiveButton).performClick()
        }

        // Before any milestone the server refuses, the toast says there is nothing to withdraw,
        // and no screen opens.
        withdraw() // no milestone won yet
        waitFor { lastToast() == "There is no reward to withdraw" }
        assertNull(nextStarted())

        // Reaching the first milestone adds 5 diamonds, so a user who had 10 ends with 15, and
        // Home opens with a cleared task.
        user.leagueCurrent = 1 // the first milestone: 5 diamonds
        withdraw()
        waitFor { lastToast() == "Your reward has been added" }
        assertEquals(15, user.diamond)
        val home = nextStarted()!!
        assertEquals(HomeActivity::class.java.name, home.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK, home.flags)
        // Both confirmed taps reached the server, the refused one included.
        assertEquals(2, StandIn.requests.count { it.path == "/api/user_withdraw" })
    }
}
