/*
 * Fetches the country list and hands it to the caller's LiveData. progressVisibility is set true
 * before the request and false in either callback, and the reply body, or the error body when the
 * body is null, is parsed into a CountryListResponse.
 */
package com.ralratia.repository

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.ralratia.helper.aPIInterface
import com.ralratia.response.CountryListResponse
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CountryRepository {

    fun callCountryListAPI(
        progressVisibility: MutableLiveData<Boolean>,
        countryListResponse: MutableLiveData<CountryListResponse>
    ) {
        progressVisibility.value = true

        aPIInterface.countryList()
            .enqueue(object : Callback<ResponseBody> {
                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    Log.e("call", "success")
                    // Progress is cleared before parsing, so it is hidden even when parsing
                    // throws.
                    progressVisibility.value = false
                    try {
                        val gson = Gson()
                        // string() reads the body and closes it, so each body can be read only
                        // once; a malformed reply is only printed, and countryListResponse keeps
                        // its old value.
                        countryListResponse.value = gson.fromJson(
                            response.body()?.string()
                                ?: response.errorBody()?.string(), CountryListResponse::class.java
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
