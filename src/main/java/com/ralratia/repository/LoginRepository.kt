package com.ralratia.repository

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.ralratia.helper.aPIInterface
import com.ralratia.helper.getJsonRequestBody
import com.ralratia.response.GeneralResponse
import com.ralratia.response.LoginRegisterResponse
import com.ralratia.response.VerifiyOtpResponse
import com.ralratia.sharedPreference
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginRepository {

    /**
     * Sends the credentials with the same device fields as registration. On success the user is
     * stored as "loginUserData" before the value is posted; the screens store the tokens.
     */
    fun callLoginAPI(
        progressVisibility: MutableLiveData<Boolean>,
        loginRegisterResponse: MutableLiveData<LoginRegisterResponse>,
        userName: String,
        password: String
    ) {
        progressVisibility.value = true
        val jsonObject = JSONObject()
        try {
            jsonObject.put("username", userName)
            jsonObject.put("password", password)
            jsonObject.put("device_id", sharedPreference.deviceId)
            jsonObject.put("device_token", if (sharedPreference.getString("deviceToken").isNullOrEmpty().not()) sharedPreference.getString("deviceToken") else "0")
            jsonObject.put("device_type", "0")
            jsonObject.put("app_version", 10.toString())
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        aPIInterface.login(jsonObject.getJsonRequestBody()).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                Log.e("call", "success")
                progressVisibility.value = false
                try {
                    val loginModel = Gson().fromJson<LoginRegisterResponse>(
                        response.body()?.string() ?: response.errorBody()?.string(),
                        LoginRegisterResponse::class.java
                    )
                    if (loginModel.status) {
                        sharedPreference.setValue("loginUserData", Gson().toJson(loginModel.data))
                    }
                    loginRegisterResponse.value = loginModel
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                progressVisibility.value = false
            }
        })
    }

    fun callVerifyOtpAPI(
        progressVisibility: MutableLiveData<Boolean>,
        verifyOtpResponse: MutableLiveData<VerifiyOtpResponse>,
        otp: String
    ) {
        progressVisibility.value = true
        val jsonObject = JSONObject()
        try {
            jsonObject.put("otp", otp)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        aPIInterface.verifyPhoneNumber(jsonObject.getJsonRequestBody()).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                Log.e("call", "success")
                progressVisibility.value = false
                try {
                    verifyOtpResponse.value = Gson().fromJson<VerifiyOtpResponse>(
                        response.body()?.string() ?: response.errorBody()?.string(),
                        VerifiyOtpResponse::class.java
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

    /**
     * The server sends the code to the logged-in user's number, so the body is empty.
     */
    fun callResendOtpAPI(
        progressVisibility: MutableLiveData<Boolean>,
        resendOtpResponse: MutableLiveData<GeneralResponse>
    ) {
        progressVisibility.value = true
        aPIInterface.resendOtp(JSONObject().getJsonRequestBody()).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                Log.e("call", "success")
                progressVisibility.value = false
                try {
                    resendOtpResponse.value = Gson().fromJson<GeneralResponse>(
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
