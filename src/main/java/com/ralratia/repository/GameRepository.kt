/*
 * Sends in-game requests (answer submission, a completion check, a result lookup and withdrawal)
 * and publishes the parsed replies into LiveData supplied by the caller. Each method fills a JSON
 * body, partly from values saved in shared preferences: the game id and, for the completion check,
 * the opponent's user id. It then enqueues a Retrofit call and, in the callback, parses the
 * success or error body with Gson. Failure handling differs between methods. The result and
 * withdrawal calls toggle a progress flag, answer submission toggles none, and only the completion
 * check publishes a status=false response when the request or parsing fails.
 */
package com.ralratia.repository

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.ralratia.helper.aPIInterface
import com.ralratia.helper.getJsonRequestBody
import com.ralratia.response.GameResultResponse
import com.ralratia.response.GeneralResponse
import com.ralratia.response.SubmitAnswerResponse
import com.ralratia.sharedPreference
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GameRepository {
    /**
     * Reports one answer for the current game without touching any progress flag.
     */
    fun callSubmitAnswerAPI(submitAnswerResponse: MutableLiveData<SubmitAnswerResponse>, answerStatus: Int, questionId: String, duration: Long, questionOptionId: String, booleanAnswer: String) {
        val params = JSONObject()
        try {
            params.put("game_id", sharedPreference.getString("gameId"))
            params.put("question_id", questionId)
            params.put("correct_answer", answerStatus)
            // correct_answer goes out as a JSON number taken from answerStatus, while duration is
            // converted to its decimal string; for example, 1500L becomes "1500".
            params.put("duration", duration.toString())
            params.put("questionOptionId", questionOptionId)
            params.put("boolean_answer", booleanAnswer)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val call = aPIInterface.submitAnswer(getJsonRequestBody(params))
        call.enqueue(object : Callback<ResponseBody> {
            // A network failure is ignored, and submitAnswerResponse keeps its previous value.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {

            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                Log.e("call", "success")
                try {
                    // A non-2xx reply has no body(), so the error body is parsed instead. If both
                    // are missing, Gson returns null and the LiveData is set to null.
                    submitAnswerResponse.value = Gson().fromJson(response.body()?.string()
                            ?: response.errorBody()?.string(), SubmitAnswerResponse::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * Sends the stored opponent id and game id to ask whether the game has finished.
     */
    fun callGameCompleteAPI(progressVisibility: MutableLiveData<Boolean>, gameCompleteResponse: MutableLiveData<GeneralResponse>) {
        val params = JSONObject()
        try {
            params.put("opponent_id", sharedPreference.getString("opponentUserId"))
            params.put("game_id", sharedPreference.getString("gameId"))
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val call = aPIInterface.checkGameCompleteStatus(getJsonRequestBody(params))
        call.enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                // Unlike the other calls, a network failure still publishes a value: a fresh
                // GeneralResponse with status false, so observers can tell the attempt ended.
                val response = GeneralResponse()
                response.status = false
                gameCompleteResponse.value = response
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                Log.e("call", "success")
                try {
                    gameCompleteResponse.value = Gson().fromJson(response.body()?.string()
                            ?: response.errorBody()?.string(), GeneralResponse::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()

                    // A parse error produces the same status=false response as a network failure.
                    // When both the body and the error body are absent, however, Gson receives
                    // null, and null is published instead of this fallback.
                    val response = GeneralResponse()
                    response.status = false
                    gameCompleteResponse.value = response
                }
            }
        })
    }

    /**
     * Fetches the result for the stored game id. The progress flag is set here and cleared in
     * either callback, while a failure or unparsable reply leaves gameResultResponse unchanged.
     */
    fun callGameResultAPI(progressVisibility: MutableLiveData<Boolean>, gameResultResponse: MutableLiveData<GameResultResponse>) {
        progressVisibility.value = true
        val params = JSONObject()
        try {
            params.put("game_id", sharedPreference.getString("gameId"))
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val call = aPIInterface.gameResult(getJsonRequestBody(params))
        call.enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                progressVisibility.value = false
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                Log.e("call", "success")
                progressVisibility.value = false
                try {
                    gameResultResponse.value = Gson().fromJson(response.body()?.string()
                            ?: response.errorBody()?.string(), GameResultResponse::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * Requests withdrawal from the stored game. The caller's rewardId is sent next to game_id
     * exactly as given, without being checked or stored here.
     */
    fun callGameWithdrawAPI(progressVisibility: MutableLiveData<Boolean>, gameWithdrawResponse: MutableLiveData<GeneralResponse>, rewardId: String) {
        progressVisibility.value = true
        val params = JSONObject()
        try {
            params.put("game_id", sharedPreference.getString("gameId"))
            // The key is sent as "rewardId" in camel case, while game_id in the same body uses an
            // underscore; the keys must be kept exactly as written.
            params.put("rewardId", rewardId)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val call = aPIInterface.gameWithdraw(getJsonRequestBody(params))
        call.enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                progressVisibility.value = false
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                Log.e("call", "success")
                // On a failure, only this flag and the one in onFailure change. gameWithdrawResponse
                // keeps its previous value.
                progressVisibility.value = false
                try {
                    gameWithdrawResponse.value = Gson().fromJson(response.body()?.string()
                            ?: response.errorBody()?.string(), GeneralResponse::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }
}
