package com.ralratia.repository

import androidx.lifecycle.MutableLiveData
import com.ralratia.helper.aPIInterface
import com.ralratia.helper.getJsonRequestBody
import com.ralratia.response.FriendInviteResponse
import com.ralratia.response.GameRulesResponse
import com.ralratia.response.GeneralResponse
import com.ralratia.response.MileStoneListResponse
import org.json.JSONException
import org.json.JSONObject

/**
 * The league calls. Each shows progress before enqueueing and clears it in both callbacks; the
 * parsed body, or error body, is posted to the LiveData passed in.
 */
class LeagueRepository {

    fun callGameRulesAPI(progressVisibility: MutableLiveData<Boolean>, gameRulesResponse: MutableLiveData<GameRulesResponse>) {
        aPIInterface.getGameRules().postTo(progressVisibility, gameRulesResponse, GameRulesResponse::class.java)
    }

    fun callEnterLeagueAPI(progressVisibility: MutableLiveData<Boolean>, enterLeagueResponse: MutableLiveData<GeneralResponse>, leagueId: String) {
        val params = JSONObject()
        try {
            params.put("league_id", leagueId)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        aPIInterface.enterLeague(getJsonRequestBody(params)).postTo(progressVisibility, enterLeagueResponse, GeneralResponse::class.java)
    }

    fun callMilestoneListAPI(progressVisibility: MutableLiveData<Boolean>, mileStoneListResponse: MutableLiveData<MileStoneListResponse>) {
        aPIInterface.mileStoneList().postTo(progressVisibility, mileStoneListResponse, MileStoneListResponse::class.java)
    }

    /**
     * The league game goes through the same createGame call as a friend invitation, with is_league
     * "1" and the milestone being played.
     */
    fun callCreateLeagueGameAPI(progressVisibility: MutableLiveData<Boolean>, friendInviteResponse: MutableLiveData<FriendInviteResponse>, mileStoneId: String, leaguePlayerId: String) {
        val params = JSONObject()
        try {
            params.put("is_league", "1")
            params.put("milestone_id", mileStoneId)
            params.put("league_player_id", leaguePlayerId)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        aPIInterface.inviteFriend(getJsonRequestBody(params)).postTo(progressVisibility, friendInviteResponse, FriendInviteResponse::class.java)
    }
}
