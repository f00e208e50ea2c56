package com.ralratia.response

import com.google.gson.annotations.SerializedName

/**
 * The answers given to the current question, one per player, sent over the game socket.
 */
data class OpponentAnswerResult(
    @SerializedName("data") val data: List<Item>
) {
    data class Item(
        @SerializedName("username") val username: String,
        @SerializedName("answer") val answer: String
    )
}
