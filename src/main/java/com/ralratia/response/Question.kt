package com.ralratia.response

import com.google.gson.annotations.SerializedName

/**
 * A question sent over the game socket. The REST counterpart is QuestionListResponse.Data.Question.
 */
data class Question(
    @SerializedName("data") val data: Data
) {
    /**
     * Type "2" is a true/false question, whose options the play screen replaces.
     */
    data class Data(
        @SerializedName("id") val id: Int,
        @SerializedName("text") val text: String,
        @SerializedName("image") val image: String?,
        @SerializedName("type") val type: String,
        @SerializedName("options") var options: List<Options>?
    ) {
        class Options {
            @SerializedName("question_option")
            var questionOption: String = ""
            @SerializedName("question_option_id")
            var questionOptionId: String = ""
        }
    }
}
