/*
 * Requests the splash data from aPIInterface on each call and publishes the Gson-parsed
 * SplashResponse into the caller's LiveData, switching the progress flag on before the request and
 * off in both callbacks. The reply text comes from the success body or, when that is null as for a
 * non-2xx reply, from the error body.
 */
package com.ralratia.repository

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.ralratia.helper.aPIInterface
import com.ralratia.response.SplashResponse
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SplashRepository {

    fun callGetSplashImage(
        progressVisibility: MutableLiveData<Boolean>,
        splashResponse: MutableLiveData<SplashResponse>
    ) {
        progressVisibility.value = true
        aPIInterface.splash()
            .enqueue(object : Callback<ResponseBody?> {
                override fun onResponse(
                    call: Call<ResponseBody?>,
                    response: Response<ResponseBody?>
                ) {
                    Log.e("call", "success")
                    // Reset before parsing so that a failed parse still clears the indicator.
                    progressVisibility.value = false
                    try {
                        val gson = Gson()
                        var stringResponse = response.body()?.string()
                        if (stringResponse == null) {
                            stringResponse = response.errorBody()?.string()
                        }
                        // A parse exception is swallowed without logging, so splashResponse then
                        // keeps its earlier value.
                        splashResponse.value = gson.fromJson(
                            stringResponse,
                            SplashResponse::class.java
                        )
                    } catch (e: Exception) {
                    }
                }

                override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                    // A network failure posts no SplashResponse and only clears the flag.
                    progressVisibility.value = false
                }
            })
    }
}
