package com.ralratia.response

import com.google.gson.annotations.SerializedName

/**
 * The correct answer of the current question, sent over the game socket once it is answered.
 */
data class AnswerResult(
    @SerializedName("data") val data: Data
) {
    data class Data(
        @SerializedName("correct_answer") val correctAnswer: String
    )
}
