/*
 * Gson model of a plain reply: message, response text and the "ok" key as status.
 */
package com.ralratia.response

import com.google.gson.annotations.SerializedName

data class GeneralResponse(
    @SerializedName("message")
    val message: String = "",
    @SerializedName("response")
    val response: String = "",
    @SerializedName("ok")
    var status: Boolean = false,
)
