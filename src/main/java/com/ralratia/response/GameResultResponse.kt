/*
 * Models a game-result JSON reply read with Gson: an envelope carrying status, message and
 * response text wraps a Data payload, which holds reward and league flags, per-player GameResult
 * rows and Advertisement items.
 */
package com.ralratia.response

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-arg constructor; Gson builds through it, and
 * keys absent from the JSON keep their empty or zero defaults.
 */
data class GameResultResponse(
    @SerializedName("data")
    val data: Data = Data(),
    @SerializedName("message")
    val message: String = "",
    @SerializedName("response")
    val response: String = "",
    @SerializedName("status")
    val status: Boolean = false
){
    /**
     * The isCoupon, isLeague and isLeagueLastGame flags arrive as strings rather than booleans, so
     * callers compare the text themselves.
     */
    data class Data(
        @SerializedName("rewardId")
        val rewardId: String = "",
        @SerializedName("isCoupon")
        val isCoupon: String = "",
        @SerializedName("isLeague")
        val isLeague: String = "",
        @SerializedName("isLeagueLastGame")
        val isLeagueLastGame: String = "",
        @SerializedName("game_result")
        val gameResult: List<GameResult> = listOf(),
        @SerializedName("advertisement")
        val advertisementList: List<Advertisement> = listOf()
    ) {
        /**
         * Numeric fields are mixed: coins, jwels and correct_answer are strings, while
         * wrong_answer and total_question are ints.
         */
        data class GameResult(
            @SerializedName("coins")
            val coins: String = "",
            @SerializedName("correct_answer")
            val correctAnswer: String = "",
            @SerializedName("displayname")
            val displayname: String = "",
            @SerializedName("game_status")
            val gameStatus: Int = 0,
            @SerializedName("is_friend")
            val isFriend: Int = 0,
            @SerializedName("jwels")
            val jwels: String = "",
            @SerializedName("profile_pic")
            val profilePic: String = "",
            @SerializedName("profile_pic_thumb")
            val profilePicThumb: String = "",
            @SerializedName("total_question")
            val totalQuestion: Int = 0,
            @SerializedName("total_time")
            val totalTime: String = "",
            @SerializedName("trophies")
            val trophies: String = "",
            @SerializedName("trophies_game")
            val trophiesGame: String = "",
            @SerializedName("user_id")
            val userId: String = "",
            @SerializedName("user_level")
            val userLevel: Int = 0,
            @SerializedName("username")
            val username: String = "",
            @SerializedName("wrong_answer")
            val wrongAnswer: Int = 0
        )
    }
}
