/*
 * Screen that requests a friend invitation from FriendViewModel and, on success, saves the
 * returned game id and token in shared preferences, then opens the system share chooser with the
 * invitation link. The progress bar's visibility follows the view model's progress flag. When the
 * chooser returns, this screen is replaced by InviteFriendStartActivity. On failure, the response
 * message is shown as a toast.
 */
package com.ralratia.view.activity.home.playWithFriend

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.ralratia.R
import com.ralratia.sharedPreference
import com.ralratia.helper.profile
import com.ralratia.helper.showToast
import com.ralratia.view.activity.MasterActivity
import com.ralratia.viewModel.FriendViewModel
import kotlinx.android.synthetic.main.activity_play_friend_invite.*

class InviteFriendActivity : MasterActivity() {

    private lateinit var friendViewModel: FriendViewModel

    override fun index() = 0

    override fun profileImageView(): ImageView? = null

    override fun inflateLayoutId() = R.layout.activity_play_friend_invite

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model must be assigned before the listener and observers are set up, because
        // both read this lateinit field and would throw if it were unset.
        friendViewModel = ViewModelProviders.of(this).get(FriendViewModel::class.java)
        setClickListener()
        observeLiveData()
    }

    private fun setClickListener() {
        textInviteFriend.setOnClickListener { friendViewModel.inviteFriend() }
    }

    private fun observeLiveData() {
        observeProgressVisibility()
        observeFriendInviteResponse()
    }

    private fun observeProgressVisibility() {
        friendViewModel.progressVisibility.observe(this, Observer {

            if (it) {
                progressBar.visibility = View.VISIBLE
            } else {
                progressBar.visibility = View.GONE
            }

        })
    }

    private fun observeFriendInviteResponse() {
        friendViewModel.friendInviteResponse.observe(this, Observer {

            if (it.status) {
                // Both values are saved before the chooser opens, so they are kept after this
                // activity finishes.
                sharedPreference.setValue("gameId", it.data.gameId)
                sharedPreference.setValue("createGameJWTToken", it.data.createGameJWTToken)
                val sendIntent = Intent()
                sendIntent.type = "text/plain"
                sendIntent.action = Intent.ACTION_SEND
                sendIntent.putExtra(Intent.EXTRA_TEXT, it.data.invitationUrl)
                sendIntent.putExtra(Intent.EXTRA_TITLE, "${profile?.username} has sent you game invitation.")

                sendIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                // A null title gives the chooser no custom heading.
                val shareIntent = Intent.createChooser(sendIntent, null)


                // Request code 100 is the value onActivityResult matches to move on.
                startActivityForResult(shareIntent, 100)
            } else {
                showToast(it.message, this)
            }

        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.e("onActivityResult", "$requestCode , $resultCode")
        when (requestCode) {
            // The result code is not checked, so cancelling the chooser also opens the next
            // screen.
            100 -> openFriendSearchScreen()
        }
    }

    private fun openFriendSearchScreen() {
        startActivity(Intent(this, InviteFriendStartActivity::class.java))
        // Finishing takes this screen off the back stack, so Back does not return to it.
        finish()
    }


}
