/*
 * Changes the user's password and publishes the outcome through LiveData that the caller passes
 * in. The call sets progressVisibility, sends the old and new passwords with the stored refresh
 * token, and parses any HTTP reply into a LoginRegisterResponse, using the error body when the
 * body is null.
 */
package com.ralratia.repository

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.ralratia.sharedPreference
import com.ralratia.helper.aPIInterface
import com.ralratia.response.LoginRegisterResponse
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ChangePasswordRepository {

    fun callChangePasswordAPI(
        progressVisibility: MutableLiveData<Boolean>,
        changePasswordResponse: MutableLiveData<LoginRegisterResponse>,
        oldPassword: String,
        newPassword: String,
        confirmPassword: String
    ) {
        progressVisibility.value = true

        // The refresh token is read from sharedPreference at call time, so it must be stored
        // before this method is called.
        aPIInterface.changePassword(
            oldPassword,
            newPassword,
            sharedPreference.getString("refreshToken"),
            10
        ).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                Log.e("call", "success")
                progressVisibility.value = false
                try {
                    val gson = Gson()
                    // Error statuses such as 4xx still reach onResponse, so the errorBody fallback
                    // lets the same LoginRegisterResponse carry the server's error reply; a parse
                    // exception is only printed and leaves the LiveData unchanged.
                    changePasswordResponse.value = gson.fromJson(
                        response.body()?.string()
                            ?: response.errorBody()?.string(), LoginRegisterResponse::class.java
                    )

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // A transport failure only hides progress; changePasswordResponse keeps its old value.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                progressVisibility.value = false
            }
        })
    }
}
