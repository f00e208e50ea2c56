/*
 * Shows the outcome of a finished game, passed in through the intent, after an optional post-game
 * advertisement. onCreate wires the click handlers and the GameViewModel LiveData observers, then
 * openAdvertiseDialog either shows the ad dialog or fills the result views at once through
 * checkGameResult. Closing the ad, clicking an ad with an empty url, or coming back from the
 * browser opened by an ad click each lead to checkGameResult. The winner flag it records becomes
 * the extra sent to the game phase screen, and the reward id from a successful result response is
 * what a confirmed withdraw sends.
 */
package com.ralratia.view.activity.home

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.fensavik.listener.AdvertisementListener
import com.fensavik.listener.AlertDialogListener
import com.ralratia.R
import com.ralratia.applicationController
import com.ralratia.sharedPreference
import com.ralratia.helper.MyContextWrapper
import com.ralratia.helper.browserRequestCode
import com.ralratia.helper.clickAnimation
import com.ralratia.helper.loadImage
import com.ralratia.helper.profile
import com.ralratia.helper.showToast
import com.ralratia.helper.twoDigitValue
import com.ralratia.response.GameResultResponse
import com.ralratia.response.SocketGameResult
import com.ralratia.view.activity.home.playWithFriend.InviteFriendStartActivity
import com.ralratia.view.activity.home.playWithRandom.SelectGamePhaseActivity
import com.ralratia.view.dialog.AdvertiseDialog
import com.ralratia.view.dialog.AlertPopupDialog
import com.ralratia.view.dialog.Loading
import com.ralratia.viewModel.GameViewModel

import kotlinx.android.synthetic.main.activity_result.*

class ResultActivity : AppCompatActivity(), AlertDialogListener, AdvertisementListener {


    private var isAdvertiseShowed: Boolean = false
    // Assigned only in the ad branch of openAdvertiseDialog, so the two ad callbacks that dismiss
    // it rely on that branch having run first.
    private lateinit var advertiseDialog: AdvertiseDialog

    // Wraps the base context through MyContextWrapper with the stored language setting before
    // onCreate, so this activity's context is built from that setting.
    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(MyContextWrapper.wrap(newBase, sharedPreference.languageStatus))
    }

    private var gameResultResponse: GameResultResponse? = null

    // Created lazily, on the first true value from progressVisibility.
    val loading: Loading by lazy {
        Loading(this)
    }

    // Read lazily on first use in checkGameResult, so the intent must carry a SocketGameResult
    // under "game_result" by then.
    private val gameResult by lazy {
        intent.getSerializableExtra("game_result") as SocketGameResult
    }

    private lateinit var gameViewModel: GameViewModel

    // Stays false until checkGameResult runs, so Play Again pressed before that passes false to
    // the game phase screen.
    private var isUserWinner = false

    // Replaced only by a successful game result response; until then a withdraw sends the initial
    // value.
    private var rewardId: String = ""

    private var isLeague = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_result)

        gameViewModel = ViewModelProviders.of(this@ResultActivity).get(GameViewModel::class.java)

        setClickListener()

        observeLiveData()

        // Called after the observers are registered, and it either shows the ad or fills the
        // result views directly.
        openAdvertiseDialog()

    }

    private fun checkGameResult() {

        constraintResult.visibility = View.VISIBLE

        linearResult.visibility = View.VISIBLE

        // A null winner becomes "", which does not match a non-empty username, so the loss branch
        // is shown.
        val isWin = (gameResult.data.winnerUser?.username ?: "") == profile!!.user.username

        isUserWinner = isWin


        // Both players are found by username: the first detail matching the profile is this user
        // and the first one not matching is the opponent. With a single detail entry the opponent
        // is null and its views keep their layout defaults.
        val currentUser = gameResult.data.details.firstOrNull {
            it.user.username == profile!!.user.username
        }

        val opponentUser = gameResult.data.details.firstOrNull {
            it.user.username != profile!!.user.username
        }

        currentUser?.run {
            loadImage(imageCurrentProfile, this.user.profilePic, R.drawable.profile_pic_holder)

            textCurrentName.text = user.username

            // The total is fixed at 5, so 3 correct answers show as "3/5".
            textCurrentAnswerGiven.text = "$correctAnswer/5"

            textCurrentSecond.text = "Sec: ${totalTime.toFloat().twoDigitValue}"

        }

        opponentUser?.run {

            loadImage(imageOpponentProfile, this.user.profilePic, R.drawable.profile_pic_holder)

            textOpponentName.text = user.username

            textOpponentAnswerGiven.text = "$correctAnswer/5"

            textOpponentSecond.text = "Sec: ${totalTime.toFloat().twoDigitValue}"

        }


        if (isWin) {

            imageWinStatus.setImageResource(R.drawable.win)

            textWinStatus.text = getString(R.string.winStatus)

            textWinStatusSecond.text = getString(R.string.winStatusFirst) + "\n" + getString(R.string.winStatusSecond)

            playSound(R.raw.game_win)

            textBackHome.text = getString(R.string.backHome)

            textPlayAgain.text = getString(R.string.playAgain)

        } else {

            imageWinStatus.setImageResource(R.drawable.loss_new)

            textWinStatus.text = getString(R.string.lossStatus)

            textWinStatusSecond.text = getString(R.string.lossStatusSecond)

            playSound(R.raw.game_lose)

            // The entry fee is shown only on a loss, taken from the saved "entryFees" string; the
            // win branch leaves its visibility as set in the layout.
            textEntryFee.visibility = View.VISIBLE

            textEntryFee.text = sharedPreference.getString("entryFees")

            textBackHome.text = getString(R.string.exitGame)

            textPlayAgain.text = getString(R.string.playAgain)

        }

    }


    private fun setClickListener() {

        relativePlayAgain.setOnClickListener {

            clickAnimation(relativePlayAgain)

            openGamePhaseScreen()

        }


        textBackHome.setOnClickListener {

            clickAnimation(textBackHome)

            openHomeScreen()

        }

        textWithdraw.setOnClickListener {

            clickAnimation(textWithdraw)

            // The "alertTypeWithdraw" tag is what onAlertPositivePress matches before calling
            // withdraw.
            AlertPopupDialog(this@ResultActivity, getString(R.string.areYouSureWithdraw), getString(R.string.yes), 0, "alertTypeWithdraw", this@ResultActivity).apply {
                show()
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }

        }

    }

    private fun observeLiveData() {

        observeProgressVisibility()

        observeGameResultResponse()

        observeGameWithdrawResposne()

    }

    private fun observeProgressVisibility() {

        gameViewModel.progressVisibility.observe(this@ResultActivity, Observer
        {
            if (it) {
                loading.show()
            } else {
                loading.dismiss()
            }
        })

    }

    private fun observeGameResultResponse() {

        // The result containers are made visible on every response, even when status is false.
        gameViewModel.gameResultResponse.observe(this@ResultActivity, Observer {

            constraintResult.visibility = View.VISIBLE

            linearResult.visibility = View.VISIBLE

            if (it.status) {

                gameResultResponse = it

                rewardId = it.data.rewardId

                // A successful response with advertisements opens the ad flow again, which builds
                // a new dialog and assigns it to advertiseDialog.
                if (it.data.advertisementList.isNotEmpty()) {

                    openAdvertiseDialog()

                }

            }

        })

    }

    private fun observeGameWithdrawResposne() {

        // The message is shown whatever the status, and only a successful withdraw leaves for the
        // home screen.
        gameViewModel.gameWithdrawResponse.observe(this@ResultActivity, Observer {

            showToast(it.message, this)

            if (it.status) {
                openHomeScreen()
            }

        })

    }


    private fun playSound(sound: Int) {

        if (sharedPreference.gameSound) {
            // Plays only when the game sound setting is on. The sound flag is set back and the
            // player released on completion; the flag is set again in onDestroy in case playback
            // never finishes.
            val mp = MediaPlayer.create(this, sound)
            mp.start()
            mp.setOnCompletionListener {
                applicationController.setSound(true)
                it.release()
            }
        }
    }

    private fun openFriendSearchScreen() {

        startActivity(Intent(this@ResultActivity, InviteFriendStartActivity::class.java))

        finish()

    }

    private fun openGamePhaseScreen() {

        Intent(this@ResultActivity, SelectGamePhaseActivity::class.java).apply {
            // The winner flag from checkGameResult is sent as "isLeagueJoined".
            putExtra("isLeagueJoined", isUserWinner)
            startActivity(this)
        }

        finish()

    }

    private fun openHomeScreen() {

        Intent(this@ResultActivity, HomeActivity::class.java).apply {
            // The clear-task and new-task flags start HomeActivity as the new root and remove this
            // activity with the rest of the task, so no finish call is made here.
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(this)
            overridePendingTransition(0, 0)
        }
    }



    private fun openAdvertiseDialog() {

        // A post-game ad is shown only when the profile has an advertisement with a postGame
        // entry; otherwise the result is shown at once.
        if (profile!!.advertisement != null && profile!!.advertisement!!.postGame != null) {
            isAdvertiseShowed = true
            // This activity is passed as the listener, so closing or clicking the ad comes back
            // through onCloseAdvertisement or onAdvertisementClick.
            advertiseDialog = AdvertiseDialog(this@ResultActivity, null, this@ResultActivity, "3")
            advertiseDialog.show()
            advertiseDialog.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))

        } else {
            checkGameResult()
        }

    }

    override fun onAlertPositivePress(position: Int, type: String) {

        // Other alert types are ignored here.
        if (type == "alertTypeWithdraw") {

            gameViewModel.withdraw(rewardId)

        }

    }

    override fun onDestroy() {
        super.onDestroy()
        applicationController.setSound(true)
    }

    override fun onCloseAdvertisement(position: Int) {
        // Closing the ad is one of the paths that fills in the result views.
        advertiseDialog.dismiss()
        checkGameResult()
    }

    override fun onAdvertisementClick(position: Int, url: String) {
        advertiseDialog.dismiss()
        if (url.isNotEmpty()) {
            // browse link url
            var link = url

            if (!link.startsWith("http://") && !link.startsWith("https://"))
                link = "http://$link"

            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
            // Started for a result so that returning from the browser reaches onActivityResult and
            // shows the result.
            startActivityForResult(browserIntent, browserRequestCode)
        } else {
            checkGameResult()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the browser request code leads to the result views here.
        if (requestCode == browserRequestCode) {
            checkGameResult()
        }
    }
}
