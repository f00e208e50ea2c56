package com.ralratia.view.activity.home

import android.animation.ValueAnimator
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralratia.R
import com.ralratia.awaitStarted
import com.ralratia.currentGame
import com.ralratia.launch
import com.ralratia.nextStarted
import com.ralratia.passTime
import com.ralratia.resetServers
import com.ralratia.response.SocketGameResult
import com.ralratia.signIn
import com.ralratia.standin.AppTestRunner
import com.ralratia.standin.server.GameServer
import com.ralratia.standin.server.StandIn
import com.ralratia.texts
import com.ralratia.view.activity.home.playWithFriend.InviteFriendStartActivity
import com.ralratia.view.activity.home.playWithRandom.SelectGamePhaseActivity
import com.ralratia.view.dialog.AdvertiseDialog
import com.ralratia.view.dialog.GamePhaseDialog
import com.ralratia.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

@RunWith(AppTestRunner::class)
class MatchTest {

    @Before
    fun setUp() {
        resetServers()
        // animations end at once: running, the answer bar's 7 s one moves the clock on as the looper idles
        ValueAnimator.setDurationScale(0f)
    }

    @After
    fun tearDown() = currentGame.closeGameSocket()

    private val server get() = StandIn.game

    /**
     * Searches the match socket ([intent] opens the search screen), closes the search screen as Android does once
     * it finishes (its spinner would move the clock on) and opens the play screen with the first question on it.
     */
    private fun play(intent: Intent, user: GameServer.User): Pair<PlayGameSocketActivity, GameServer.Game> {
        val search = Robolectric.buildActivity(InviteFriendStartActivity::class.java, intent).setup()
        val found = awaitStarted()
        assertTrue(search.get().isFinishing)
        search.pause().stop().destroy()
        val play = launch(PlayGameSocketActivity::class.java, found)
        val game = server.games.values.single { it.userId == user.id }
        waitFor { play.findViewById<TextView>(R.id.textQuestion).text == server.questions[0].text }
        return play to game
    }

    private fun options(play: PlayGameSocketActivity) = play.findViewById<RecyclerView>(R.id.recyclerAnswerOption)

    @Test
    fun randomMatchPlaysFiveQuestionsToTheResult() {
        server.roundPauseMillis = 2000 // time to look at each round's marks before the next question
        val user = signIn("player1")
        user.leagueJoined = true
        openHome("player1")
        val phases = launch(SelectGamePhaseActivity::class.java, Intent().putExtra("isLeagueJoined", true))
        val rows = phases.findViewById<RecyclerView>(R.id.recyclerGamePhase)
        waitFor { rows.adapter!!.itemCount == 5 }
        passTime(100)
        rows.getChildAt(0).performClick()
        awaitDialog<AdvertiseDialog>().findViewById<View>(R.id.imageCloseDialog).performClick()
        awaitDialog<GamePhaseDialog>().findViewById<View>(R.id.textStartGame).performClick()
        assertTrue(phases.isFinishing)
        val (play, game) = play(nextStarted()!!, user)
        assertEquals("quizbot", play.findViewById<TextView>(R.id.textOpponentUserName).text.toString())
        val options = options(play)
        for ((i, q) in server.questions.withIndex()) {
            waitFor { play.findViewById<TextView>(R.id.textQuestion).text == q.text }
            // the options wait 3 s on the first question, 4 s on the others (each frame drawn moves the clock a little)
            passTime(if (i == 0) 2000L else 3000L)
            assertFalse(options.isShown)
            passTime(1100)
            assertTrue(options.isShown)
            assertEquals(if (q.options.isEmpty()) listOf("صح", "خطأ") else q.options, texts(options))
            val right = if (q.options.isEmpty()) (if (q.truth) 0 else 1) else q.answer
            val pick = if (i == 2) (right + 1) % q.options.size else right // one wrong answer
            options.getChildAt(pick).performClick()
            waitFor { game.answers[i] != null && play.answerOptionAdapter.opponentUserAnswer.isNotEmpty() } // the round's result is in
            assertEquals(q.correct == game.answers[i]!!.answer, pick == right)
            synchronized(server) { // and the next question waits until they are looked at
                passTime(1100)
                val all = 0 until options.childCount
                assertEquals(all.map { if (it == pick && it != right) R.drawable.wrong_answer_bg else if (it == right) R.drawable.right_answer_bg else R.drawable.light_white_corner },
                    all.map { shadowOf(options.getChildAt(it).findViewById<View>(R.id.textAnswerOption).background).createdFromResId })
                // the stand-in's opponent is right on every other question
                val opponent = when { i % 2 == 0 -> right; q.options.isEmpty() -> 1 - right; else -> (q.answer + 1) % q.options.size }
                assertEquals(all.map { it == opponent }, all.map { options.getChildAt(it).findViewById<View>(R.id.imageOpponentAnswer).isShown })
            }
        }
        val result = awaitStarted()
        assertEquals(ResultActivity::class.java.name, result.component!!.className)
        val data = (result.getSerializableExtra("game_result") as SocketGameResult).data
        assertEquals("player1", data.winnerUser!!.username)
        assertEquals(listOf("player1" to "4", "quizbot" to "3"), data.details.map { it.user.username to it.correctAnswer })

        // the league's win moves the phase list on to phase 2
        waitFor { user.leagueCurrent == 1 }
        val next = launch(SelectGamePhaseActivity::class.java, Intent().putExtra("isLeagueJoined", true)).findViewById<RecyclerView>(R.id.recyclerGamePhase)
        waitFor { next.adapter!!.itemCount == 5 }
        passTime(100)
        assertEquals(listOf(false, true), (0..1).map { next.getChildAt(it).findViewById<View>(R.id.imageCurrentGame).isShown })
    }

    @Test
    fun answerWindowUntouchedThenLateTrueFalseAnswerIsCappedAt7s() {
        server.answerMillis = 3000
        server.roundPauseMillis = 0
        val user = signIn("slowpoke")
        openHome("slowpoke")
        val (play, game) = play(Intent(), user)
        synchronized(server) { server.answerMillis = 20000 } // the first question keeps its 3 s
        val options = options(play)

        // no tap: nothing is sent and the next question comes when the stand-in's round ends
        passTime(3000 + 8000)
        waitFor { play.findViewById<TextView>(R.id.textQuestion).text == server.questions[1].text }
        assertFalse(game.answers.containsKey(0))

        // a true/false question: tapped after its 7 s window, it sends true and 7 s
        passTime(4000)
        val shownAt = System.currentTimeMillis()
        assertEquals(listOf("صح", "خطأ"), texts(options))
        waitFor { System.currentTimeMillis() - shownAt > 7500 } // the answer's duration runs on the wall clock
        passTime(8000)
        options.getChildAt(0).performClick()
        waitFor { game.answers[1] != null }
        assertEquals("True", game.answers[1]!!.answer)
        assertEquals(7.0, game.answers[1]!!.duration, 0.0)
    }
}
