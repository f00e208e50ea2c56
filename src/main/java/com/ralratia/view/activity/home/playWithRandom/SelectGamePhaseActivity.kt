/*
 * Shows the league's game phases (milestones) in a list and lets the player open a phase, gated by
 * game rules. Each resume requests the rules. A successful reply is cached, then either reloads
 * the milestone list if the league is joined or shows the rules dialog with an accept option.
 * Accepting calls acceptLeague, whose success marks the league joined, loads milestones and
 * refreshes the profile. Choosing a phase may show an advertisement first, and every way out of it
 * (close, empty link, return from the browser) leads to the phase dialog. A successful
 * friend-invite reply stores the game id and token, then opens the invite screen and finishes this
 * one.
 */
package com.ralratia.view.activity.home.playWithRandom

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.fensavik.listener.AdvertisementListener
import com.ralratia.R
import com.ralratia.sharedPreference
import com.ralratia.helper.clickAnimation
import com.ralratia.helper.browserRequestCode
import com.ralratia.helper.profile
import com.ralratia.helper.showToast
import com.ralratia.listener.GamePhaseSelectListener
import com.ralratia.response.Advertisement
import com.ralratia.response.GameRulesResponse
import com.ralratia.response.MileStoneListResponse
import com.ralratia.view.activity.MasterActivity
import com.ralratia.view.activity.home.playWithFriend.InviteFriendStartActivity
import com.ralratia.view.adapter.GamePhaseAdapter
import com.ralratia.view.dialog.AdvertiseDialog
import com.ralratia.view.dialog.GamePhaseDialog
import com.ralratia.view.dialog.GameRulesDialog
import com.ralratia.view.dialog.Loading
import com.ralratia.viewModel.LeagueViewModel

import kotlinx.android.synthetic.main.activity_select_game_phase.*

class SelectGamePhaseActivity : MasterActivity(), GamePhaseSelectListener, AdvertisementListener {

    private lateinit var leagueViewModel: LeagueViewModel
    // Holds the milestone list and current position that the observers fill and
    // openGamePhaseDialog reads.
    private val gamePhaseAdapter by lazy { GamePhaseAdapter(this) }
    val loading by lazy { Loading(this) }
    // Read from the launching intent, false when the extra is absent, and set once the league is
    // joined here.
    var isLeagueJoined = false

    var advertisementList = ArrayList<Advertisement>()
    // Set by onGamePhaseSelect and read later by openGamePhaseDialog, so the choice survives the
    // advertisement detour.
    var milestonePosition = 0
    var isPlayGame: Boolean = false
    // Null until a rules reply succeeds, so tapping the rules text does nothing before then.
    var gameRules: GameRulesResponse.Data? = null

    override fun inflateLayoutId(): Int {
        return R.layout.activity_select_game_phase
    }

    override fun profileImageView(): ImageView? {
        return null
    }

    override fun index(): Int {
        return 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        leagueViewModel = ViewModelProviders.of(this).get(LeagueViewModel::class.java)
        isLeagueJoined = intent.extras?.getBoolean("isLeagueJoined", false) ?: false
        imageSetting.visibility = View.GONE
        setAdapter()
        setClickListener()
        observeLiveData()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the return from the browser, so an unjoined player sees
        // the rules dialog again and a joined one gets a fresh milestone list.
        leagueViewModel.getGameRules()
    }

    private fun setClickListener() {
        textGameRules.setOnClickListener {
            clickAnimation(textGameRules)
            gameRules?.let {
                // Passing false opens the rules for reading only, without the accept option.
                openGameRulesDialog(it, false)
            }
        }
    }

    private fun observeLiveData() {
        observeProgressVisibility()
        observeGameRulesResponse()
        observeEnterLeagueResponse()
        observeMileStoneListResponse()
        observeCreateGameResponse()
    }

    private fun observeProgressVisibility() {
        // One Loading instance is shown or dismissed as the view model's progress flag changes.
        leagueViewModel.progressVisibility.observe(this, Observer {
            if (it)
                loading.show()
            else
                loading.dismiss()
        })
    }

    private fun observeMileStoneListResponse() {
        leagueViewModel.mileStoneListResponse.observe(this, Observer {
            if (it.status) {
                // The list is replaced rather than merged, and current marks the player's present
                // milestone index.
                gamePhaseAdapter.milestonelist = it.data.milestonelist as ArrayList<MileStoneListResponse.Data.Milestonelist>
                gamePhaseAdapter.gameCurrentPosition = it.data.current
            } else {
                // On a failed reply the list is emptied, so the screen shows no phases instead of
                // stale ones.
                gamePhaseAdapter.milestonelist.clear()
            }
            gamePhaseAdapter.notifyDataSetChanged()
        })
    }

    private fun observeEnterLeagueResponse() {
        leagueViewModel.enterLeagueResponse.observe(this, Observer {
            if (it.status) {
                isLeagueJoined = true
                leagueViewModel.getMilestoneList()
                // Refreshes the profile, which onGamePhaseSelect later reads for advertisement
                // data.
                masterViewModel.getProfileData("")
            } else {
                showToast(it.message, this)
            }
        })
    }

    private fun observeGameRulesResponse() {
        leagueViewModel.gameRulesResponse.observe(this, Observer {
            if (it.status) {
                gameRules = it.data
                // Joined players skip the dialog. For example, on a first visit isLeagueJoined is
                // false, so the dialog appears, and after acceptance the enter-league observer
                // loads the milestones instead.
                if (isLeagueJoined)
                    leagueViewModel.getMilestoneList()
                else
                    openGameRulesDialog(it.data, true)
            } else {
                showToast(it.message, this)
            }
        })
    }

    private fun observeCreateGameResponse() {
        leagueViewModel.friendInviteResponse.observe(this, Observer {
            if (it.status) {
                // Both values are saved before the invite screen opens and this activity finishes.
                sharedPreference.setValue("gameId", it.data.gameId)
                sharedPreference.setValue("createGameJWTToken", it.data.createGameJWTToken)
                openFriendSearchScreen()
            } else {
                showToast(it.message, this)
            }
        })
    }

    private fun setAdapter() {
        recyclerGamePhase.adapter = gamePhaseAdapter
    }

    private fun openGameRulesDialog(data: GameRulesResponse.Data, isViewAcceptVisible: Boolean) {
        val gameRulesDialog = GameRulesDialog(this, data, isViewAcceptVisible)
        gameRulesDialog.show()
        // Makes the dialog window's background transparent once the dialog is showing.
        gameRulesDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    fun openGamePhaseDialog() {
        // milestonePosition must index an existing entry; after a failed milestone reply empties
        // the list, any position is out of range.
        val gamePhaseDialog = GamePhaseDialog(this, gamePhaseAdapter.milestonelist[milestonePosition], milestonePosition, isPlayGame, gamePhaseAdapter.gameCurrentPosition)
        gamePhaseDialog.show()
        gamePhaseDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onGamePhaseSelect(position: Int, isPlayGame: Boolean) {
        milestonePosition = position
        this.isPlayGame = isPlayGame
        // Requires a stored profile, since profile is asserted non-null. The advertisement is
        // shown only when the profile carries a milestone advertisement; otherwise the phase
        // dialog opens at once.
        if (profile!!.advertisement != null && profile!!.advertisement!!.milestone != null) {
            // This activity is passed as the advertisement listener, so closing or clicking the
            // advertisement calls back into onCloseAdvertisement or onAdvertisementClick.
            advertiseDialog = AdvertiseDialog(this, null, this, "2")
            advertiseDialog.show()
            advertiseDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        } else
            openGamePhaseDialog()

    }

    override fun onCreateGame(position: Int) {
        // The position is ignored; the invite screen opens directly.
        openFriendSearchScreen()
    }

    override fun onGameRulesAccept(leagueId: String) {
        leagueViewModel.acceptLeague(leagueId)
    }

    override fun onGameRulesReject() {
        // Rejecting the rules closes the screen.
        finish()
    }

    private fun openFriendSearchScreen() {
        startActivity(Intent(this, InviteFriendStartActivity::class.java))
        // Finishing removes this screen, so back from the invite screen does not return here.
        finish()
    }

    // Assigned only in onGamePhaseSelect; both advertisement callbacks use it and rely on that
    // assignment having happened.
    private lateinit var advertiseDialog: AdvertiseDialog

    override fun onCloseAdvertisement(position: Int) {
        advertiseDialog.dismiss()
        openGamePhaseDialog()
    }

    override fun onAdvertisementClick(position: Int, url: String) {
        advertiseDialog.dismiss()
        // An empty link skips the browser and goes straight to the phase dialog.
        if (url.isNotEmpty()) {
            // URLs without a scheme are opened as http
            val newUrl = if (!url.startsWith("http://") && !url.startsWith("https://")) "http://$url" else url
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(newUrl))
            // Started for a result so that onActivityResult can open the phase dialog when the
            // user comes back.
            startActivityForResult(browserIntent, browserRequestCode)
        } else {
            openGamePhaseDialog()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the browser request leads to the phase dialog; other results pass through to the
        // superclass only.
        if (requestCode == browserRequestCode) {
            openGamePhaseDialog()
        }
    }
}
