/*
 * Models the JSON list of a user's answered questions for Gson, with Data holding one
 * UserAnswerQuestion per answer. Every parameter has a default, so Kotlin emits a no-argument
 * constructor and keys absent from the JSON keep "", false or an empty list.
 */
package com.ralratia.response

import com.google.gson.annotations.SerializedName

data class UserAnswerListResponse(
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
        @SerializedName("user_answer_question")
        val userAnswerQuestion: List<UserAnswerQuestion> = listOf()
    ) {
        /**
         * The JSON keys mix snake_case and camelCase, so the SerializedName values differ from the
         * property names in most fields.
         */
        data class UserAnswerQuestion(
            @SerializedName("answer_id")
            val answerId: String = "",
            @SerializedName("correct_answer")
            val correctAnswer: String = "",
            @SerializedName("game_id")
            val gameId: String = "",
            @SerializedName("question_id")
            val questionId: String = "",
            @SerializedName("questionOptionId")
            val questionOptionId: String = "",
            @SerializedName("boolean_answer")
            val booleanAnswer: String = ""
        )
    }
}
