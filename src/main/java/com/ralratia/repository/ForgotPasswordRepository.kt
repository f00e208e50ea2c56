/*
 * Starts a password reset for an identifier that may be an email or a username, and publishes the
 * server's reply through the caller's LiveData. It sets progress, builds a one-field JSON body,
 * posts it to forgotPassword, and parses the success or error body into a GeneralResponse.
 */
package com.ralratia.repository

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.ralratia.helper.aPIInterface
import com.ralratia.helper.getJsonRequestBody
import com.ralratia.helper.isValidEmail
import com.ralratia.response.GeneralResponse
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ForgotPasswordRepository {

    fun callForgotPasswordAPI(
        progressVisibility: MutableLiveData<Boolean>,
        generalResponse: MutableLiveData<GeneralResponse>,
        email: String
    ) {
        progressVisibility.value = true


        val params = JSONObject()
        try {
            // Exactly one key, email or username, is sent, chosen by isValidEmail, so one input
            // field can take either kind of identifier.
            if (isValidEmail(email)) {
                params.put("email", email)
            } else {
                params.put("username", email)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        aPIInterface.forgotPassword(getJsonRequestBody(params))
            .enqueue(object : Callback<ResponseBody> {
                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    Log.e("call", "success")
                    progressVisibility.value = false
                    try {
                        val gson = Gson()
                        // Error statuses reach onResponse too, so their error body fills the same
                        // GeneralResponse; a parse exception is only printed and leaves
                        // generalResponse unchanged.
                        generalResponse.value = gson.fromJson(
                            response.body()?.string()
                                ?: response.errorBody()?.string(), GeneralResponse::class.java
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
}
