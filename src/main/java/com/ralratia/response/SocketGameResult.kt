/*
 * Models a game-result message read from JSON, with Gson mapping each field by its SerializedName
 * key: a type string wrapping Data, which holds an id, a status, a list of per-user details and a
 * winner that may be null. Every nested class also implements Serializable, so the whole object
 * graph can go through Java serialization.
 */
package com.ralratia.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class SocketGameResult(
    @SerializedName("data")
    val `data`: Data,
    @SerializedName("type")
    val type: String
): Serializable {
    data class Data(
        @SerializedName("details")
        val details: List<Detail>,
        @SerializedName("id")
        val id: Int,
        @SerializedName("status")
        val status: Int,
        @SerializedName("winner_user")
        val winnerUser: WinnerUser?
    ): Serializable {
        /**
         * One entry per user, pairing the correct_answer string and the total_time as a Double
         * with that user; a user's profilePic is nullable.
         */
        data class Detail(
            @SerializedName("correct_answer")
            val correctAnswer: String,
            @SerializedName("total_time")
            val totalTime: Double,
            @SerializedName("user")
            val user: User
        ): Serializable {
            data class User(
                @SerializedName("fullname")
                val fullname: String,
                @SerializedName("profile_pic")
                val profilePic: String?,
                @SerializedName("username")
                val username: String
            ): Serializable
        }

        data class WinnerUser(
            @SerializedName("fullname")
            val fullname: String,
            @SerializedName("profile_pic")
            val profilePic: Any,
            @SerializedName("username")
            val username: String
        ): Serializable
    }
}
