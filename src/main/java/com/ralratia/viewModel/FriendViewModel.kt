/*
 * Starts friend-invite and game-invitation requests, none of which take arguments. Each one builds
 * a new FriendRepository and passes the shared progressVisibility plus the LiveData the view
 * observes for that request.
 */
package com.ralratia.viewModel

import androidx.lifecycle.MutableLiveData
import com.ralratia.repository.FriendRepository
import com.ralratia.response.AcceptGameResponse
import com.ralratia.response.FriendInviteResponse
import com.ralratia.response.GameInvitationStatusResponse

class FriendViewModel : BaseViewModel() {
    var friendInviteResponse =
        MutableLiveData<FriendInviteResponse>()
    var acceptGameResponse =
        MutableLiveData<AcceptGameResponse>()
    var gameInvitationStatusResponse =
        MutableLiveData<GameInvitationStatusResponse>()
    fun inviteFriend() {
        FriendRepository().callInviteFriendAPI(
            progressVisibility, friendInviteResponse
        )
    }
    fun acceptGame() {
        FriendRepository().callAcceptGameAPI(
            progressVisibility, acceptGameResponse)
    }
    /**
     * There are no arguments, so checking the status again means calling this again, each time on
     * a new repository instance.
     */
    fun checkGameInvitationStatus() {
        FriendRepository().callCheckInvitationAcceptStatus(
            progressVisibility, gameInvitationStatusResponse)
    }
}
