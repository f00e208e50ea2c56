/*
 * Gson model of a game rules reply. Top-level fields hold the message, the response text and the
 * "ok" key read into status, with league data nested inside. Every parameter has a default, so
 * keys absent from the JSON keep them.
 */
package com.ralratia.response

import com.google.gson.annotations.SerializedName

data class GameRulesResponse(
    @SerializedName("data")
    val data: Data = Data(),
    @SerializedName("message")
    val message: String = "",
    @SerializedName("response")
    val response: String = "",
    @SerializedName("ok")
    val status: Boolean = false
) {
    data class Data(
        @SerializedName("leagueId")
        val leagueId: String = "",
        @SerializedName("isGameRunning")
        val isGameRunning: String = "",
        @SerializedName("content")
        val content: String = "",
        @SerializedName("isLeagueActive")
        val isLeagueActive: Int = 0,
        @SerializedName("rules")
        val rules: Rules = Rules()
    ) {
        /**
         * The rules text is nested one level deeper, under data.rules.description.
         */
        data class Rules(
            @SerializedName("description")
            val description: String = ""
        )
    }
}
