/*
 * Exposes game-screen actions as short methods that each pass a LiveData field to a repository
 * call, so results reach the screen through these observed fields rather than through return
 * values. Question loading, completion checks, results and withdrawal also pass the inherited
 * progressVisibility; submitAnswer and getOpponentUserAnswerList do not. submitAnswer is the only
 * method that computes anything itself: it works out the elapsed time and whether the answer is
 * correct before sending them.
 */
package com.ralratia.viewModel

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.ralratia.helper.getLoginUser
import com.ralratia.repository.GameRepository
import com.ralratia.repository.QuestionRepository
import com.ralratia.response.GameResultResponse
import com.ralratia.response.GeneralResponse
import com.ralratia.response.QuestionListResponse
import com.ralratia.response.SubmitAnswerResponse
import com.ralratia.response.UserAnswerListResponse
import java.util.Calendar
import org.json.JSONObject

class GameViewModel : BaseViewModel() {

    /**
     * Each field below is filled by the repository call of the matching method.
     */
    val questionListResponse = MutableLiveData<QuestionListResponse>()
    val userAnswerListResponse = MutableLiveData<UserAnswerListResponse>()
    val gameCompleteResponse = MutableLiveData<GeneralResponse>()
    val gameResultResponse = MutableLiveData<GameResultResponse>()
    val gameWithdrawResponse = MutableLiveData<GeneralResponse>()
    val submitAnswerResponse = MutableLiveData<SubmitAnswerResponse>()

    fun getQuestionList() {
        QuestionRepository().callQuestionListAPI(progressVisibility, questionListResponse)
    }

    /**
     * A position of -1 means no option was chosen; the answer then counts as wrong and answerValue
     * stays empty.
     */
    fun submitAnswer(
        position: Int,
        question: QuestionListResponse.Data.Question, duration: Long,
        questionOptionId: String, startTimeMillis: Long
    ) {
        val jsonObject = JSONObject()

        jsonObject.put("userId", getLoginUser()?.userId ?: "")
        jsonObject.put("questionId", question.questionId)
        jsonObject.put("userGivenAnswer", "")

        // Elapsed time runs from startTimeMillis to now, so a start 9500 ms ago is sent as 7000
        // and one 3200 ms ago is sent as 3200.
        var durationInMilliSecond = Calendar.getInstance().timeInMillis - startTimeMillis
        // Answer time is capped at 7 seconds
        if (durationInMilliSecond > 7000) {
            durationInMilliSecond = 7000
        }
        Log.e("durationInMilliSecond", durationInMilliSecond.toString())

        var isRight = false
        var answerValue = ""
        if (position != -1) {
            jsonObject.put(
                "userGivenAnswer",
                question.option[position].questionOptionId
            )
            // For non-boolean questions, correctness is the chosen option id compared with
            // question.answer; boolean questions are forced to false here so the branch below can
            // decide.
            isRight = question.option[position].questionOptionId == question.answer
                    && question.questionType != "boolean"

            // Boolean questions compare the option id and booleanAnswer case-insensitively, so
            // "True" against "true" counts as right; only this type fills answerValue.
            if (question.questionType == "boolean") {
                answerValue =
                    question.option[position].questionOptionId.toLowerCase()
                jsonObject.put(
                    "userGivenAnswer",
                    answerValue
                )
                isRight =
                    question.option[position].questionOptionId.toLowerCase() == question.booleanAnswer.toLowerCase()
            }
        }

        // Correctness is sent as 1 or 0 with the capped duration; questionOptionId is sent as the
        // caller passed it, not as derived from position.
        GameRepository().callSubmitAnswerAPI(
            submitAnswerResponse,
            if (isRight) 1 else 0,
            question.questionId,
            durationInMilliSecond,
            questionOptionId,
            answerValue
        )
    }

    fun getOpponentUserAnswerList(questionId: String) {
        QuestionRepository().callUserAnswerListAPI(userAnswerListResponse, questionId)
    }

    fun checkGameCompleteStatus() {
        GameRepository().callGameCompleteAPI(progressVisibility, gameCompleteResponse)
    }

    fun getResult() {
        GameRepository().callGameResultAPI(progressVisibility, gameResultResponse)
    }

    fun withdraw(rewardId: String) {
        GameRepository().callGameWithdrawAPI(progressVisibility, gameWithdrawResponse, rewardId)
    }
}
