/*
 * Covers the play-with-friend flow: creating a game and sharing its invitation link, declining or
 * accepting an invitation in Home, restoring the invitation dialog after Home is recreated, and a
 * friend game's question, answer submit and opponent mark. Tests prepare the StandIn server and
 * the preferences the screens read (gameId, opponentUserId, createGameJWTToken), then check the
 * requests StandIn recorded. In the friend game, time moves in 50 ms frames with the Choreographer
 * paused.
 */
package com.ralratia.view.activity.home.playWithFriend

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.ralratia.R
import com.ralratia.awaitStarted
import com.ralratia.lastToast
import com.ralratia.launch
import com.ralratia.passTime
import com.ralratia.resetServers
import com.ralratia.sharedPreference
import com.ralratia.signIn
import com.ralratia.standin.AppTestRunner
import com.ralratia.standin.server.GameServer
import com.ralratia.standin.server.Jwt
import com.ralratia.standin.server.StandIn
import com.ralratia.view.activity.home.HomeActivity
import com.ralratia.view.activity.home.PlayGameActivity
import com.ralratia.viewModel.GameViewModel
import com.ralratia.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer

@RunWith(AppTestRunner::class)
class FriendTest {

    @Before
    fun setUp() = resetServers()

    /**
     * Every createGame request the app sent, used both for creating an invitation and for
     * accepting one.
     */
    private fun createGames() = StandIn.requests.filter { it.path == "/api/createGame" }

    @Test
    fun inviteSharesTheLinkThenSearches() {
        val user = signIn()
        val invite = launch(InviteFriendActivity::class.java)
        // Waiting for profileData makes sure the screen's profile request was answered before the
        // tap.
        waitFor { sharedPreference.getString("profileData").isNotEmpty() }
        invite.findViewById<View>(R.id.textInviteFriend).performClick()

        val chooser = awaitStarted()
        val game = StandIn.game.games.values.single()
        assertEquals("0", createGames().single().fields["is_league"])
        assertEquals(game.id.toString(), sharedPreference.getString("gameId"))
        // The game token stored in preferences carries the new game's id as its game_id claim.
        assertEquals(game.id, (Jwt.claims(sharedPreference.getString("createGameJWTToken"))!!["game_id"] as Number).toInt())
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The shared link is the game id followed by the inviter's id, the same shape the splash
        // reads back into gameId and opponentUserId.
        assertEquals("http://game.example/${game.id}/${user.id}", share.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals("player has sent you game invitation.", share.getStringExtra(Intent.EXTRA_TITLE))
        // The chooser is started for a result under request code 100, and its return starts the
        // search.
        assertEquals(100, shadowOf(invite).nextStartedActivityForResult.requestCode)

        // back from the share sheet (sent or not): the search for the friend starts
        shadowOf(invite).receiveResult(chooser, Activity.RESULT_CANCELED, null)
        assertEquals(InviteFriendStartActivity::class.java.name, awaitStarted().component!!.className)
        assertTrue(invite.isFinishing)
    }

    private fun openInvitation(): View {
        // Home opened with isIniviteGame true shows the fragment tagged gameInviteDialog; the loop
        // polls until its text names quizbot as the challenger.
        val home = launch(HomeActivity::class.java, Intent().putExtra("isIniviteGame", true))
        var view: View? = null
        waitFor {
            view = (home.supportFragmentManager.findFragmentByTag("gameInviteDialog") as? DialogFragment)?.view
            view?.findViewById<TextView>(R.id.textInviteText)?.text == "quizbot " + home.getString(R.string.isChallengingYou)
        }
        return view!!
    }

    @Test
    fun invitationDeclinedOrAccepted() {
        val user = signIn()
        val bot = StandIn.game.bot
        StandIn.game.games[900] = GameServer.Game(900, bot.id, user.id, false)
        // The preferences point at game 900 and the bot, as an opened invitation link leaves them.
        sharedPreference.setValue("gameId", "900")
        sharedPreference.setValue("opponentUserId", bot.id.toString())

        val declined = openInvitation()
        declined.findViewById<View>(R.id.textRejectChallenge).performClick()
        waitFor { !declined.isAttachedToWindow }
        // Declining closes the dialog without any createGame request.
        assertTrue(createGames().isEmpty())

        openInvitation().findViewById<View>(R.id.textAcceptChallenge).performClick()
        assertEquals(InviteFriendStartActivity::class.java.name, awaitStarted().component!!.className)
        assertEquals("Challenge accepted", lastToast())
        val accept = createGames().single().fields
        assertEquals("900", accept["game_id"])
        // Accepting reuses createGame with game_id 900 and status 0, and the server then records
        // the signed-in user on the game.
        assertEquals("0", accept["status"])
        assertEquals(user.id, StandIn.game.games[900]!!.userId)
    }

    @Test
    fun invitationIsRestoredWhenHomeIsRecreated() {
        signIn()
        sharedPreference.setValue("opponentUserId", StandIn.game.bot.id.toString())
        val home = Robolectric.buildActivity(HomeActivity::class.java, Intent().putExtra("isIniviteGame", true)).setup()
        // The lookup runs on the recreated activity, so it finds the dialog restored by the
        // fragment manager and waits for its text again.
        home.recreate() // as on rotation
        val dialog = home.get().supportFragmentManager.findFragmentByTag("gameInviteDialog") as DialogFragment
        waitFor { dialog.view?.findViewById<TextView>(R.id.textInviteText)?.text == "quizbot " + home.get().getString(R.string.isChallengingYou) }
    }

    /** Moves the clock on in frames of 50 ms, so that drawing and the screen's timers take turns. */
    private fun frames(millis: Long) = repeat((millis / 50).toInt()) { passTime(50) }

    @Test
    fun friendGameShowsQuestionSubmitsAndMarksTheOpponent() {
        val user = signIn()
        val bot = StandIn.game.bot
        StandIn.game.games[900] = GameServer.Game(900, user.id, bot.id, false)
        sharedPreference.setValue("gameId", "900")
        sharedPreference.setValue("opponentUserId", bot.id.toString())
        sharedPreference.setValue("createGameJWTToken", Jwt.sign(mapOf("game_id" to 900, "user_id" to user.id)))

        val play = launch(PlayGameActivity::class.java)
        val question = play.findViewById<TextView>(R.id.textQuestion)
        // Waiting also for a request to quiz-server.example makes sure the screen has contacted
        // that host before time is driven.
        waitFor { question.text == "What is the capital of Kuwait?" && StandIn.requests.any { it.host == "quiz-server.example" } }
        ShadowChoreographer.setPaused(true) // or the screen's animations move the clock on by themselves
        // 66 frames of 50 ms take the clock past the 3 s before the options show.
        frames(3300) // the options show after 3 s
        val options = play.findViewById<RecyclerView>(R.id.recyclerAnswerOption)
        fun row(i: Int): View {
            // Rows are bound only as the list lays them out, so the holder may appear a frame
            // later.
            waitFor { options.findViewHolderForAdapterPosition(i) != null }
            return options.findViewHolderForAdapterPosition(i)!!.itemView
        }
        assertEquals("Riyadh", row(1).findViewById<TextView>(R.id.textAnswerOption).text)
        row(1).performClick()

        waitFor { play.opponentUserAnswerList.isNotEmpty() }
        val submit = StandIn.requests.single { it.path == "/api/submitAnswer" }.fields
        assertEquals("900", submit["game_id"])
        // Picking the Riyadh row sends questionOptionId 12 with game 900.
        assertEquals("12", submit["questionOptionId"])
        frames(2500) // the opponent's answer shows once the pick has blinked, on the next tick
        // Only the first row carries the opponent's mark, not the picked one.
        assertEquals(View.VISIBLE, row(0).findViewById<View>(R.id.imageOpponentAnswer).visibility)
        assertEquals(View.GONE, row(1).findViewById<View>(R.id.imageOpponentAnswer).visibility)
        assertFalse(play.isFinishing)
    }

    @Test
    fun friendGameWithNoQuestionsNumbersNone() {
        StandIn.game = object : GameServer() {
            // startGame answers with an empty questionList; every other path keeps the default
            // answers.
            override fun answer(request: StandIn.Request) = if (request.path != "/api/startGame") super.answer(request)
                else StandIn.json(mapOf("status" to true, "data" to mapOf("questionList" to emptyList<Any>())))
        }
        signIn()
        val play = launch(PlayGameActivity::class.java)
        waitFor { ViewModelProviders.of(play).get(GameViewModel::class.java).questionListResponse.value != null }
        // With no questions the count label stays empty rather than showing a number.
        assertEquals("", play.findViewById<TextView>(R.id.textQuestionCount).text.toString())
    }
}
