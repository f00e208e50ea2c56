/*
 * Starts a game and fetches one user's answer to a question, reading the opponent and game ids
 * from sharedPreference under "opponentUserId" and "gameId". Both methods build a JSON body,
 * enqueue it through aPIInterface, and set the Gson-parsed reply on the caller's MutableLiveData,
 * falling back to the error body when the body is null. Only the game start drives a progress
 * flag.
 */
package com.ralratia.repository

import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.ralratia.helper.aPIInterface
import com.ralratia.helper.getJsonRequestBody
import com.ralratia.response.QuestionListResponse
import com.ralratia.response.UserAnswerListResponse
import com.ralratia.sharedPreference
import android.util.Log
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class QuestionRepository {

    fun callQuestionListAPI(
        progressVisibility: MutableLiveData<Boolean>,
        questionListResponse: MutableLiveData<QuestionListResponse>
    ) {
        progressVisibility.value = true
        val jsonObject = JSONObject()
        try {
            // Both ids are read from storage at call time, not taken as parameters, so they must
            // be saved before this call.
            jsonObject.put("opponent_id", sharedPreference.getString("opponentUserId"))
            jsonObject.put("game_id", sharedPreference.getString("gameId"))
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        aPIInterface.startGame(getJsonRequestBody(jsonObject)).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                Log.e("call", "success")
                progressVisibility.value = false
                try {
                    // If both the body and the error body are null, Gson returns null and that
                    // null is set as the value.
                    questionListResponse.value = Gson().fromJson<QuestionListResponse>(
                        response.body()?.string() ?: response.errorBody()?.string(),
                        QuestionListResponse::class.java
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                progressVisibility.value = false
            }
        })
    }

    fun callUserAnswerListAPI(
        userAnswerListResponse: MutableLiveData<UserAnswerListResponse>,
        questionId: String
    ) {
        val jsonObject = JSONObject()
        try {
            // The stored opponent id is sent as user_id, so this asks for the opponent's answer to
            // questionId within the stored game.
            jsonObject.put("user_id", sharedPreference.getString("opponentUserId"))
            jsonObject.put("game_id", sharedPreference.getString("gameId"))
            jsonObject.put("question_id", questionId)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // No progress flag is touched here, so callers get no loading state for this request.
        aPIInterface.userQuestionAnwer(getJsonRequestBody(jsonObject)).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                Log.e("call", "success")
                try {
                    userAnswerListResponse.value = Gson().fromJson<UserAnswerListResponse>(
                        response.body()?.string() ?: response.errorBody()?.string(),
                        UserAnswerListResponse::class.java
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // A failed call is ignored, and userAnswerListResponse keeps its previous value.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
            }
        })
    }
}
