/*
 * Gson model for a friend invite reply, whose nested data carries a game id, a game-creation JWT
 * token and an invitation URL.
 */
package com.ralratia.response

import com.google.gson.annotations.SerializedName

data class FriendInviteResponse(
    @SerializedName("data")
    val `data`: Data = Data(),
    @SerializedName("message")
    val message: String = "",
    @SerializedName("response")
    val response: String = "",
    @SerializedName("status")
    val status: Boolean = false
) {
    data class Data(
        @SerializedName("game_id")
        val gameId: String = "",
        @SerializedName("createGameJWTToken")
        val createGameJWTToken: String = "",
        @SerializedName("invitation_url")
        val invitationUrl: String = ""
    )
}
