/*
 * Refreshes the stored access token. It reads refreshToken from sharedPreference, posts it under
 * the key refresh through aPIInterfaceWithoutToken, and writes the returned access value back as
 * accessToken. Both LiveData parameters are nullable, so callers that do not observe the result
 * can still trigger a refresh. The preference is written before the model is published, so an
 * observer reacting to refreshTokenResponse already finds the new accessToken stored.
 */
package com.ralratia.repository

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.ralratia.helper.aPIInterfaceWithoutToken
import com.ralratia.helper.getJsonRequestBody
import com.ralratia.response.RefreshTokenResponse
import com.ralratia.sharedPreference
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TokenRepository {

    fun callRefreshTokenAPI(
        progressVisibility: MutableLiveData<Boolean>?,
        refreshTokenResponse: MutableLiveData<RefreshTokenResponse>?
    ) {
        // Nothing to refresh without a stored refresh token
        if (sharedPreference.getString("refreshToken").isNullOrEmpty())
            return
        val jsonObject = JSONObject()
        try {
            jsonObject.put("refresh", sharedPreference.getString("refreshToken"))
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // Set only after the early return, so when no refresh token is stored, no request is made
        // and the flag and both holders stay untouched.
        progressVisibility?.value = true
        aPIInterfaceWithoutToken.refreshToken(getJsonRequestBody(jsonObject))
            .enqueue(object : Callback<ResponseBody?> {
                override fun onResponse(
                    call: Call<ResponseBody?>,
                    response: Response<ResponseBody?>
                ) {
                    Log.e("call", "success")
                    progressVisibility?.value = false
                    try {
                        val gson = Gson()
                        var stringResponse = response.body()?.string()
                        if (stringResponse == null) {
                            // A non-2xx reply is parsed from the error body into the same model.
                            stringResponse = response.errorBody()?.string()
                        }
                        val refreshTokenModel = gson.fromJson(
                            stringResponse,
                            RefreshTokenResponse::class.java
                        )
                        sharedPreference.setValue("accessToken", refreshTokenModel.access)
                        refreshTokenResponse?.value = refreshTokenModel
                    } catch (e: Exception) {
                        // If parsing throws, neither the stored accessToken nor
                        // refreshTokenResponse is updated.
                        e.printStackTrace()
                    }
                }

                override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                    // On network failure the stored tokens stay as they were, and only the flag is
                    // cleared.
                    progressVisibility?.value = false
                }
            })
    }
}
