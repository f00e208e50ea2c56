package com.ralratia.repository

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Sends a call the way the repositories do: progress shows before it is enqueued and is cleared in
 * both callbacks; the body, or error body, is parsed into [type], handed to [onParsed] and posted to
 * [result]. A reply Gson cannot parse posts nothing.
 */
internal fun <T> Call<ResponseBody>.postTo(
    progressVisibility: MutableLiveData<Boolean>,
    result: MutableLiveData<T>,
    type: Class<T>,
    onParsed: (T) -> Unit = {}
) {
    progressVisibility.value = true
    enqueue(object : Callback<ResponseBody> {
        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
            Log.e("call", "success")
            progressVisibility.value = false
            try {
                val model = Gson().fromJson(response.body()?.string() ?: response.errorBody()?.string(), type)
                onParsed(model)
                result.value = model
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
            progressVisibility.value = false
        }
    })
}

/** Sends a call whose reply is only logged; failures are dropped. */
internal fun Call<ResponseBody>.send() {
    enqueue(object : Callback<ResponseBody> {
        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
            Log.e("call", "success")
        }

        override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        }
    })
}
