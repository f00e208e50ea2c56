package com.ralratia.response

/**
 * One answer of the opponent, as SubmitAnswerResponse.Data.BoatUserAnswer gives it.
 */
data class OpponentUserAnswer(
    val userId: String,
    val questionId: String,
    val userGivenAnswer: String
)
