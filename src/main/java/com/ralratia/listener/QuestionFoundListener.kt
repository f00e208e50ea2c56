/*
 * Callback contract that hands a listener each typed game event: a new question, the player's
 * answer result, the socket game result, or an opponent's answer result.
 */
package com.ralratia.listener

import com.ralratia.response.AnswerResult
import com.ralratia.response.OpponentAnswerResult
import com.ralratia.response.Question
import com.ralratia.response.SocketGameResult

interface QuestionFoundListener{

    fun onNewQuestionFound(question: Question)

    fun onAnswerResultFound(answerResult: AnswerResult)

    fun onSocketGameResultFound(socketGameResult: SocketGameResult)

    fun onOpponentAnswerResultFound(opponentAnswerResult: OpponentAnswerResult)

}
