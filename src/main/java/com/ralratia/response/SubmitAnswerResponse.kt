/*
 * Models the JSON reply to an answer submission for Gson: a status flag and message texts wrap a
 * Data block that holds the correct answer and the user's recorded answers.
 */
package com.ralratia.response

import com.google.gson.annotations.SerializedName

data class SubmitAnswerResponse(
    @SerializedName("data")
    val `data`: Data,
    @SerializedName("message")
    val message: String,
    @SerializedName("response")
    val response: String,
    @SerializedName("status")
    val status: Boolean
) {
    data class Data(
        @SerializedName( "correct_answer")
        val correctAnswer: String,
        @SerializedName("boatUserAnswer")
        val boatUserAnswer: List<BoatUserAnswer>
    ) {
        /**
         * Each entry links a question and a user to the answer text that user gave.
         */
        data class BoatUserAnswer(
            @SerializedName("questionId")
            val questionId: String,
            @SerializedName("userGivenAnswer")
            val userGivenAnswer: String,
            @SerializedName( "userId")
            val userId: String
        )
    }
}
