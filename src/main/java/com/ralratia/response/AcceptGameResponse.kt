/*
 * Holds a JSON reply as Gson maps it: message, response and status fields, plus a nested object
 * carrying the game id.
 */
package com.ralratia.response

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also gives this class a no-argument constructor.
 */
data class AcceptGameResponse(
    @SerializedName("data")
    val data: Data = Data(),
    @SerializedName("message")
    val message: String = "",
    @SerializedName("response")
    val response: String = "",
    @SerializedName("status")
    val status: Boolean = false
) {
    data class Data(
        @SerializedName("game_id")
        val gameId: Int = 0
    )
}
