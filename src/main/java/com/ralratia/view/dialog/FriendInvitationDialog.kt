/*
 * Shows a full-screen, untitled dialog that answers a friend's game challenge, backed by
 * FriendViewModel. The view model is created in onCreate, and the view is inflated next. Once the
 * view exists, the click handlers and LiveData observers are attached, and then the challenger's
 * profile is requested. Accepting calls acceptGame, whose response shows a toast and, on success,
 * opens InviteFriendStartActivity and closes the dialog. Rejecting only dismisses.
 */
package com.ralratia.view.dialog

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.ralratia.R
import com.ralratia.sharedPreference
import com.ralratia.helper.showToast
import com.ralratia.view.activity.home.playWithFriend.InviteFriendStartActivity
import com.ralratia.viewModel.FriendViewModel
import kotlinx.android.synthetic.main.layout_friend_invite_dialog.view.*

class FriendInvitationDialog(context: Context? = null) : DialogFragment() {

    lateinit var friendViewModel: FriendViewModel

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // activity!! requires the fragment to be attached when the dialog is built.
        val dialog = Dialog(activity!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The transparent background and MATCH_PARENT layout let the inflated layout fill the
        // screen without the default dialog frame.
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return dialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model must exist before onViewCreated, which observes it and calls it.
        friendViewModel = ViewModelProviders.of(this).get(FriendViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_friend_invite_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setClickListener()
        observeLiveData()
        // Observers are attached first so that the profile result for the stored opponent id
        // reaches observeProfileResponse.
        friendViewModel.getProfileData(sharedPreference.getString("opponentUserId"))
    }

    private fun setClickListener() {
        requireView().textAcceptChallenge.setOnClickListener { friendViewModel.acceptGame() }
        requireView().textRejectChallenge.setOnClickListener {
            dismiss()
        }
    }

    private fun observeLiveData() {
        observeProgressVisibility()
        observeProfileResponse()
        observeGameAcceptResponse()
    }

    private fun observeProgressVisibility() {
        friendViewModel.progressVisibility.observe(
            this,
            Observer {
                if (it) {
                    requireView().progressBar.visibility = View.VISIBLE
                } else {
                    requireView().progressBar.visibility = View.GONE
                }
            }
        )
    }

    private fun observeProfileResponse() {
        friendViewModel.profileResponse.observe(this, Observer {
            if (it.status) {
                // Only a successful response changes the text, which becomes the username followed
                // by the isChallengingYou string. A failed response leaves the layout's default
                // text.
                requireView().textInviteText.text = it.data.username + " " + getString(R.string.isChallengingYou)
            }
        })
    }

    private fun observeGameAcceptResponse() {
        friendViewModel.acceptGameResponse.observe(this, Observer {
            // The message is shown whether or not the accept succeeded. Only status true moves on
            // to the next screen.
            showToast(it.message, activity!!)
            if (it.status) {
                openFriendSearchScreen()
            }
        })
    }

    private fun openFriendSearchScreen() {
        startActivity(Intent(activity, InviteFriendStartActivity::class.java))
        dismiss()
    }
}
