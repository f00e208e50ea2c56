/*
 * Gson model of a splash reply; since every parameter has a default, Kotlin emits a no-argument
 * constructor, so absent keys keep these defaults.
 */
package com.ralratia.response

import com.google.gson.annotations.SerializedName

data class SplashResponse(
    @SerializedName("data")
    val `data`: Data = Data(),
    @SerializedName("message")
    val message: String = "",
    @SerializedName("status")
    val status: Boolean = false
) {
    data class Data(
        @SerializedName("splash")
        val splash: String = ""
    )
}
