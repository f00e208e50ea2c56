/*
 * Sends the profile read, profile edit and profile picture upload requests through aPIInterface,
 * and reports each result through MutableLiveData passed in by the caller. Each method sets its
 * progress flag to true before enqueueing, then back to false in both onResponse and onFailure, so
 * the flag clears whether or not the server answers. Replies are read as a raw ResponseBody and
 * parsed with Gson, using the error body when the body is null. Only the profile read checks the
 * stored tokens first, and only it can raise forceLogout.
 */
package com.ralratia.repository

import android.net.Uri
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.auth0.android.jwt.JWT
import com.ralratia.applicationController
import com.ralratia.helper.aPIInterface
import com.ralratia.helper.getJsonRequestBody
import com.ralratia.helper.getMultipartImageBodyFromFile
import com.ralratia.response.GeneralResponse
import com.ralratia.response.ProfileResponse
import com.ralratia.sharedPreference
import com.google.gson.Gson
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File
import java.util.Calendar

class ProfileRepository {

    fun callGetProfileDataAPI(
        progressVisibility: MutableLiveData<Boolean>,
        profileResponse: MutableLiveData<ProfileResponse>,
        userId: String,
        forceLogout: MutableLiveData<Boolean>
    ) {

        // Both token checks share one try, so a missing refresh token (the !! throws) or an
        // unreadable one also skips the access-token check. Any exception is dropped, and the
        // profile request is still sent.
        try {
            val refreshJwt = JWT(sharedPreference.getString("refreshToken")!!)

            val expireTime: Long = refreshJwt.getClaim("exp").asLong()!!
            // Dividing milliseconds by 1000 gives seconds, the unit of the JWT exp claim. For
            // example, 1700000000999 ms becomes 1700000000, so a token with exp 1700000000 already
            // counts as expired because the test is <=.
            val currentTime = Calendar.getInstance().time.time / 1000
            Log.e("expireTime", expireTime.toString())
            Log.e("currentTime", currentTime.toString())
            if (expireTime <= currentTime) {
                // Setting forceLogout does not stop the method; the profile request below is still
                // enqueued.
                forceLogout.value = true
            }

            val accessJwt = JWT(sharedPreference.getString("accessToken")!!)

            val expireTimeAccess: Long = accessJwt.getClaim("exp").asLong()!!
            Log.e("expireTimeAccess", expireTimeAccess.toString())

            if (expireTimeAccess <= currentTime) {
                // An expired access token only triggers onAppForegrounded, and the request below
                // is enqueued right after it returns.
                applicationController.onAppForegrounded()
            }

        } catch (e: Exception) {
        }

        progressVisibility.value = true
        val jsonObject = JSONObject()
        try {
            jsonObject.put("opponent_id", userId)
            jsonObject.put("device_id", sharedPreference.deviceId)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        aPIInterface.getProfile(userId).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                Log.e("call", "success")
                // LiveData.value may only be set on the main thread, so these callbacks must run
                // there.
                progressVisibility.value = false
                try {
                    // A 401 reply sets forceLogout and leaves profileResponse unchanged. Every
                    // other code, including other errors, is parsed.
                    if (response.code() == 401) {
                        forceLogout.value = true
                    } else {
                        // body() is null for non-2xx replies, so the error body is parsed instead.
                        // If both are null, Gson returns null and observers receive null.
                        profileResponse.value = Gson().fromJson<ProfileResponse>(
                            response.body()?.string() ?: response.errorBody()?.string(),
                            ProfileResponse::class.java
                        )
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                // On a network failure only the progress flag changes, and profileResponse gets no
                // value.
                progressVisibility.value = false
            }
        })
    }

    fun callUpdateProfileAPI(
        progressVisibility: MutableLiveData<Boolean>,
        profileUpdateResponse: MutableLiveData<GeneralResponse>,
        profileUri: Uri?,
        fullname: String,
        countryId: String,
        phoneCodeId: String,
        mobile: String,
        email: String,
        birthDay: String,
        gender: String
    ) {
        progressVisibility.value = true
        val jsonObject = JSONObject()
        try {
            jsonObject.put("fullname", fullname)
            jsonObject.put("email", email)
            jsonObject.put("gender", gender)
            jsonObject.put("mobile", mobile)
            jsonObject.put("birth_date", birthDay)
            jsonObject.put("country", countryId)
            // The language field is "0" when languageStatus equals "en" and "1" for any other
            // value, including null.
            jsonObject.put("language", if (sharedPreference.languageStatus.equals("en")) "0" else "1")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // Unlike the profile read, no token check runs before this request.
        aPIInterface.editProfile(getJsonRequestBody(jsonObject)).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                Log.e("call", "success")
                progressVisibility.value = false
                try {
                    // A 401 here is parsed like any other reply and does not force a logout.
                    profileUpdateResponse.value = Gson().fromJson<GeneralResponse>(
                        response.body()?.string() ?: response.errorBody()?.string(),
                        GeneralResponse::class.java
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

    fun callUpdateProfilePictureAPI(
        progressVisibility: MutableLiveData<Boolean>,
        profileUpdateResponse: MutableLiveData<GeneralResponse>,
        profileUri: Uri?,
        sendFile: File
    ) {
        progressVisibility.value = true
        // The file is sent as a multipart part named "image". The reply lands in the same kind of
        // GeneralResponse LiveData that the text edit uses.
        aPIInterface.updateProfile(getMultipartImageBodyFromFile(sendFile, "image")).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                Log.e("call", "success")
                progressVisibility.value = false
                try {
                    profileUpdateResponse.value = Gson().fromJson<GeneralResponse>(
                        response.body()?.string() ?: response.errorBody()?.string(),
                        GeneralResponse::class.java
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
