package com.ralratia.repository

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.ralratia.helper.aPIInterface
import com.ralratia.helper.getJsonRequestBody
import com.ralratia.response.FriendInviteResponse
import com.ralratia.response.GameRulesResponse
import com.ralratia.response.GeneralResponse
import com.ralratia.response.MileStoneListResponse
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The league calls. Each shows progress before enqueueing and clears it in both callbacks; the
 * parsed body, or error body, is posted to the LiveData passed in.
 */
class LeagueRepository {

    fun callGameRulesAPI(progressVisibility: MutableLiveData<Boolean>, gameRulesResponse: MutableLiveData<GameRulesResponse>) {
        progressVisibility.value = true
        aPIInterface.getGameRules().enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                progressVisibility.value = false
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                Log.e("call", "success")
                progressVisibility.value = false
                try {
                    gameRulesResponse.value = Gson().fromJson(response.body()?.string()
                            ?: response.errorBody()?.string(), GameRulesResponse::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    fun callEnterLeagueAPI(progressVisibility: MutableLiveData<Boolean>, enterLeagueResponse: MutableLiveData<GeneralResponse>, leagueId: String) {
        progressVisibility.value = true
        val params = JSONObject()
        try {
            params.put("league_id", leagueId)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        aPIInterface.enterLeague(params.getJsonRequestBody()).enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                progressVisibility.value = false
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                Log.e("call", "success")
                progressVisibility.value = false
                try {
                    enterLeagueResponse.value = Gson().fromJson(response.body()?.string()
                            ?: response.errorBody()?.string(), GeneralResponse::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    fun callMilestoneListAPI(progressVisibility: MutableLiveData<Boolean>, mileStoneListResponse: MutableLiveData<MileStoneListResponse>) {
        progressVisibility.value = true
        aPIInterface.mileStoneList().enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                progressVisibility.value = false
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                Log.e("call", "success")
                progressVisibility.value = false
                try {
                    mileStoneListResponse.value = Gson().fromJson(response.body()?.string()
                            ?: response.errorBody()?.string(), MileStoneListResponse::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * The league game goes through the same createGame call as a friend invitation, with is_league
     * "1" and the milestone being played.
     */
    fun callCreateLeagueGameAPI(progressVisibility: MutableLiveData<Boolean>, friendInviteResponse: MutableLiveData<FriendInviteResponse>, mileStoneId: String, leaguePlayerId: String) {
        progressVisibility.value = true
        val params = JSONObject()
        try {
            params.put("is_league", "1")
            params.put("milestone_id", mileStoneId)
            params.put("league_player_id", leaguePlayerId)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        aPIInterface.inviteFriend(params.getJsonRequestBody()).enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                progressVisibility.value = false
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                Log.e("call", "success")
                progressVisibility.value = false
                try {
                    friendInviteResponse.value = Gson().fromJson(response.body()?.string()
                            ?: response.errorBody()?.string(), FriendInviteResponse::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }
}
