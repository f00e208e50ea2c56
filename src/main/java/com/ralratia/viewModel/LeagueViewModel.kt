/*
 * Wraps league actions (rules, joining, milestones, game creation), each a single repository call
 * that gets the inherited progressVisibility and the LiveData field that receives its result.
 */
package com.ralratia.viewModel

import androidx.lifecycle.MutableLiveData
import com.ralratia.repository.LeagueRepository
import com.ralratia.response.FriendInviteResponse
import com.ralratia.response.GameRulesResponse
import com.ralratia.response.GeneralResponse
import com.ralratia.response.MileStoneListResponse

class LeagueViewModel : BaseViewModel() {

    val gameRulesResponse = MutableLiveData<GameRulesResponse>()
    val enterLeagueResponse = MutableLiveData<GeneralResponse>()
    val mileStoneListResponse = MutableLiveData<MileStoneListResponse>()
    /**
     * Declared var, so assigning a new instance would leave observers attached to the old one.
     */
    var friendInviteResponse = MutableLiveData<FriendInviteResponse>()

    fun getGameRules() {
        LeagueRepository().callGameRulesAPI(progressVisibility, gameRulesResponse)
    }

    fun acceptLeague(leagueId:String) {
        LeagueRepository().callEnterLeagueAPI(progressVisibility, enterLeagueResponse,leagueId)
    }

    fun getMilestoneList() {
        LeagueRepository().callMilestoneListAPI(progressVisibility, mileStoneListResponse)
    }

    /**
     * The created game's result arrives as a FriendInviteResponse in friendInviteResponse.
     */
    fun createGame(mileStoneId: String, leaguePlayerId: String) {
        LeagueRepository().callCreateLeagueGameAPI(progressVisibility, friendInviteResponse, mileStoneId,leaguePlayerId)
    }
}
