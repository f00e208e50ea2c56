/*
 * Sends friend- and game-invitation requests to the backend and hands each outcome back through
 * LiveData objects the caller owns, so the class keeps no state of its own. Each method builds a
 * JSON body, sets the progress flag to true and enqueues a Retrofit call. Its callback sets the
 * flag back to false and, on any HTTP response, parses the success or error body with Gson into
 * the supplied LiveData. The game-related calls read the game id from shared preferences at call
 * time, so it must be saved there first.
 */
package com.ralratia.repository

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.ralratia.helper.aPIInterface
import com.ralratia.helper.getJsonRequestBody
import com.ralratia.response.AcceptGameResponse
import com.ralratia.response.FriendInviteResponse
import com.ralratia.response.GameInvitationStatusResponse
import com.ralratia.sharedPreference
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FriendRepository {

    /**
     * Posts an invite request with is_league set to "0"; the parsed reply, for the caller to
     * observe, lands in friendInviteResponse.
     */
    fun callInviteFriendAPI(progressVisibility: MutableLiveData<Boolean>, friendInviteResponse: MutableLiveData<FriendInviteResponse>) {
        // Assigning value directly requires the main thread, so these methods must be called from
        // it; Retrofit on Android also delivers callbacks there, which lets the callbacks assign
        // values too.
        progressVisibility.value = true
        val params = JSONObject()
        try {
            params.put("is_league", "0")
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val call = aPIInterface.inviteFriend(getJsonRequestBody(params))
        call.enqueue(object : Callback<ResponseBody> {
            // A network failure only clears the progress flag; friendInviteResponse is not updated
            // for this attempt.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                progressVisibility.value = false
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                Log.e("call", "success")
                progressVisibility.value = false
                try {
                    // For a non-2xx status body() is null, so the error body is parsed into the
                    // same type. If neither exists, Gson gets null and null is stored. Malformed
                    // JSON throws into the catch below and leaves the previous value in place.
                    friendInviteResponse.value = Gson().fromJson(response.body()?.string()
                            ?: response.errorBody()?.string(), FriendInviteResponse::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    fun callAcceptGameAPI(progressVisibility: MutableLiveData<Boolean>, acceptGameResponse: MutableLiveData<AcceptGameResponse>) {
        progressVisibility.value = true
        val params = JSONObject()
        try {
            params.put("is_league", "0")
            // The game id comes from shared preferences when the method runs, so it must already
            // be stored under "gameId".
            params.put("game_id", sharedPreference.getString("gameId"))
            params.put("status", "0")
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val call = aPIInterface.inviteFriend(getJsonRequestBody(params))
        call.enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                progressVisibility.value = false
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                Log.e("call", "success")
                progressVisibility.value = false
                try {
                    acceptGameResponse.value = Gson().fromJson(response.body()?.string()
                            ?: response.errorBody()?.string(), AcceptGameResponse::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * Sends only the stored game id and parses the reply the same way as the other calls in this
     * class.
     */
    fun callCheckInvitationAcceptStatus(progressVisibility: MutableLiveData<Boolean>, gameInvitationStatusResponse: MutableLiveData<GameInvitationStatusResponse>) {
        progressVisibility.value = true
        val params = JSONObject()
        try {
            params.put("game_id", sharedPreference.getString("gameId"))
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val call = aPIInterface.checkGameInvitationStatus(getJsonRequestBody(params))
        call.enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                progressVisibility.value = false
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                Log.e("call", "success")
                progressVisibility.value = false
                try {
                    gameInvitationStatusResponse.value = Gson().fromJson(response.body()?.string()
                            ?: response.errorBody()?.string(), GameInvitationStatusResponse::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }
}
