/*
 * Describes the JSON shape of a question-list reply so Gson can map it into nested Kotlin objects:
 * the envelope carries status and message text, its data holds a list of questions, and each
 * question holds its options. Every field has an empty default, so a key missing from the JSON
 * leaves that default rather than null.
 */
package com.ralratia.response

import com.google.gson.annotations.SerializedName

data class QuestionListResponse(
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
        @SerializedName("questionList")
        val questionList: List<Question> = listOf()
    ) {
        /**
         * Option and isAnswerGiven are var, so a question's options and answered flag can change
         * after parsing.
         */
        data class Question(
            @SerializedName("answer")
            val answer: String = "",
            @SerializedName("boolean_answer")
            val booleanAnswer: String = "",
            @SerializedName("characters")
            val characters: List<Any?> = listOf(),
            @SerializedName("game_id")
            val gameId: String = "",

            @SerializedName("option")
            var option: List<Option> = listOf(),

            @SerializedName("question")
            val question: String = "",
            @SerializedName("question_id")
            val questionId: String = "",

            @SerializedName("question_type")
            val questionType: String = "",

            @SerializedName("question_image")
            val questionImage: String = "",

            var isAnswerGiven:Boolean = false
        ) {
            /**
             * Each option repeats its parent question's id.
             */
            data class Option(
                @SerializedName("created_date")
                var createdDate: String = "",
                @SerializedName("question_id")
                var questionId: String = "",
                @SerializedName("question_option")
                var questionOption: String = "",
                @SerializedName("question_option_id")
                var questionOptionId: String = ""
            )
        }
    }
}
