package com.ralratia.view.activity.home.playWithRandom

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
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
import com.ralratia.view.activity.home.awaitDialog
import com.ralratia.view.activity.home.openHome
import com.ralratia.view.activity.home.shown
import com.ralratia.view.activity.home.storedProfile
import com.ralratia.view.activity.wallet.DiamondActivity
import com.ralratia.view.dialog.AdvertiseDialog
import com.ralratia.view.dialog.AlertPopupDialog
import com.ralratia.view.dialog.GamePhaseDialog
import com.ralratia.view.dialog.GameRulesDialog
import com.ralratia.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

@RunWith(AppTestRunner::class)
class LeagueTest {

    @Before
    fun setUp() {
        resetServers()
        // Writes a known start time of zero before each test, so the screens read the same value
        // on every run.
        sharedPreference.setValue("startGameTimeStamp", 0L)
    }

    /**
     * Keeps only the join calls recorded since the reset; tests use single() or size on this list
     * to prove the join went out exactly once.
     */
    private fun joins() = StandIn.requests.filter { it.path == "/api/league/join/" }

    /** Waits for the milestone rows to show. */
    private fun rows(phases: SelectGamePhaseActivity): RecyclerView {
        val rows = phases.findViewById<RecyclerView>(R.id.recyclerGamePhase)
        // The adapter fills from a server reply, so this polls until all five milestones are held;
        // the RecyclerView has no child rows until time passes for layout, and getChildAt needs
        // them.
        waitFor { rows.adapter!!.itemCount == 5 }
        passTime(100) // lays them out
        return rows
    }

    @Test
    fun joinLeaguePaysTheFeeAndShowsTheMilestones() {
        val user = signIn("joiner")
        openHome("joiner").findViewById<View>(R.id.linearGame).performClick()
        // Tapping the game tile shows an advert first, and SelectGamePhaseActivity only starts
        // once the advert is closed.
        awaitDialog<AdvertiseDialog>().findViewById<View>(R.id.imageCloseDialog).performClick()
        // The screen is built with setup() from the started intent rather than launched, so the
        // test keeps the controller and can pause and resume it later.
        val screen = Robolectric.buildActivity(SelectGamePhaseActivity::class.java, awaitStarted()).setup()
        val phases = screen.get()

        val rules = awaitDialog<GameRulesDialog>()
        assertTrue(rules.findViewById<TextView>(R.id.textRulesDescription).text.startsWith("Answer 5 questions faster"))
        assertEquals("5", rules.findViewById<TextView>(R.id.textEntryFee).text.toString())
        rules.findViewById<View>(R.id.textAcceptRules).performClick()
        val rows = rows(phases)
        assertEquals("1", joins().single().fields["league_id"])
        // The fee of 5 diamonds is taken on the server, and 5 is the balance the account is left
        // with.
        assertEquals(5, user.diamond)
        assertEquals(listOf("5 diamonds", "Phase 2", "2 $", "5 $", "10 $"), texts(rows))
        // Only the first row, the phase the player is on, shows the current-game marker.
        assertTrue(rows.getChildAt(0).findViewById<View>(R.id.imageCurrentGame).isShown)
        // back on the screen, the joined league shows its milestones again, not the rules
        screen.pause().resume()
        // Two milestone requests in total, one from the first showing and one from the resume,
        // prove the resumed screen reloaded the milestones instead of asking for the rules again.
        waitFor { StandIn.requests.count { it.path.startsWith("/api/milestone/") } == 2 }
        assertNull(shown<GameRulesDialog>())

        rows.getChildAt(2).performClick()
        awaitDialog<AdvertiseDialog>().findViewById<View>(R.id.imageCloseDialog).performClick()
        val phase = awaitDialog<GamePhaseDialog>()
        assertEquals("You will win 2 $", phase.findViewById<TextView>(R.id.textDescription).text.toString())
        // Row 2 is the "2 $" milestone; its dialog shows the prize but no start button, because
        // that phase is not the current one.
        assertFalse(phase.findViewById<View>(R.id.textStartGame).isShown)
    }

    @Test
    fun entryFeeAgainstDiamondsAndClosingTheRules() {
        val user = signIn("saver")
        // Four diamonds is one short of the fee of 5, so accepting the rules must be refused.
        user.diamond = 4
        openHome("saver")
        // A false join flag makes every launch below show the rules dialog first.
        val notJoined = Intent().putExtra("isLeagueJoined", false)
        launch(SelectGamePhaseActivity::class.java, notJoined)
        // fewer diamonds than the fee: the store is offered
        awaitDialog<GameRulesDialog>().findViewById<View>(R.id.textAcceptRules).performClick()
        val alert = shown<AlertPopupDialog>()!!
        assertEquals(alert.context.getString(R.string.youDontHaveDiamond), alert.findViewById<TextView>(R.id.textMessage).text.toString())
        alert.findViewById<TextView>(R.id.textPositiveButton).apply { assertEquals(context.getString(R.string.store), text.toString()) }.performClick()
        // The positive button of the alert opens the diamond store, and the rules dialog is gone
        // afterwards.
        assertEquals(DiamondActivity::class.java.name, nextStarted()!!.component!!.className)
        assertNull(shown<GameRulesDialog>())

        // closing the rules leaves the screen
        var phases = launch(SelectGamePhaseActivity::class.java, notJoined)
        awaitDialog<GameRulesDialog>().findViewById<View>(R.id.imageCloseDialog).performClick()
        assertTrue(phases.isFinishing)

        // as many diamonds as the fee is enough
        user.diamond = 5
        phases = launch(SelectGamePhaseActivity::class.java, notJoined)
        // Waits until the profile stored on the device holds the raised balance, kept there as a
        // string, before the rules are accepted.
        waitFor { storedProfile()!!.user.diamond == "5" }
        awaitDialog<GameRulesDialog>().findViewById<View>(R.id.textAcceptRules).performClick()
        rows(phases)
        // Only one join was sent, so the refused attempt with 4 diamonds sent none; 5 minus the
        // fee of 5 leaves 0.
        assertEquals(1, joins().size)
        assertEquals(0, user.diamond)
    }
}
