/*
 * Shows the answer options of a live quiz question and colours each one from shared per-question
 * state: the correct answer, the user's pick, the opponent's pick and the time-out and answered
 * flags. The host sets these fields and refreshes the list; a tap records the user's pick, tells
 * the listener and starts a blink timer. When the timer ends it sets the flag that reveals the
 * opponent's marker and refreshes again. resetData clears the per-question state between
 * questions, and taps stay blocked until isQuestionWatchTimeSet becomes true again.
 */
package com.ralratia.view.adapter

import android.os.CountDownTimer
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.ralratia.R
import com.ralratia.helper.customWidget.AlmaraiRegularTextview
import com.ralratia.listener.AnswerOptionSelectListener
import com.ralratia.response.Question
import com.ralratia.response.QuestionListResponse

import java.util.ArrayList

class AnswerOptionSocketAdapter(private val answerOptionSelectListener: AnswerOptionSelectListener) : RecyclerView.Adapter<AnswerOptionSocketAdapter.ViewHolder>() {
    var answerOptionList = ArrayList<QuestionListResponse.Data.Question.Option>()
    var answerOptionSocketList = ArrayList<Question.Data.Options>()
    var opponentUserAnswer = ""
    var userGivenAnswer = ""
    var questionAnswer = ""
    var showOpponentUserAnswer = false
    var showTimeOutAnswer = false
    var isAnswerGiven = false
    var isQuestionWatchTimeSet = false
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.layout_custom_answer_option_view,
                parent, false
            )
        )
    }

    /**
     * Only the socket option list drives the row count.
     */
    override fun getItemCount() = answerOptionSocketList.size

    override fun onBindViewHolder(holderSocket: ViewHolder, position: Int) {
        val answerOption = answerOptionSocketList[holderSocket.adapterPosition]
        holderSocket.item.findViewById<AlmaraiRegularTextview>(R.id.textAnswerOption).text =
            answerOption.questionOption
        // Before the correct answer is known, every row stays neutral, whatever the user picked.
        if (questionAnswer.isEmpty()) {
            holderSocket.item.findViewById<AlmaraiRegularTextview>(R.id.textAnswerOption)
                .setBackgroundResource(R.drawable.light_white_corner)
        } else {
            // The user's own pick turns green if it equals questionAnswer and red otherwise; both
            // id checks ignore case.
            if (isAnswerGiven.and(answerOption.questionOptionId
                    .equals(userGivenAnswer, true))
            ) {
                if (userGivenAnswer.equals(questionAnswer, true)) {
                    holderSocket.item.findViewById<AlmaraiRegularTextview>(R.id.textAnswerOption)
                        .setBackgroundResource(R.drawable.right_answer_bg)
                } else {
                    holderSocket.item.findViewById<AlmaraiRegularTextview>(R.id.textAnswerOption)
                        .setBackgroundResource(R.drawable.wrong_answer_bg)
                }
            } else if ((isAnswerGiven || showTimeOutAnswer).and(
                    answerOption.questionOptionId.equals(questionAnswer, true)
                )
            ) {
                // The correct option is marked too, so a wrong pick shows one red and one green
                // option, and a time-out without a pick shows the green one.
                holderSocket.item.findViewById<AlmaraiRegularTextview>(R.id.textAnswerOption)
                    .setBackgroundResource(R.drawable.right_answer_bg)
            } else {
                // Every other option, or any option while nothing is answered and no time-out is
                // shown, is reset to neutral because recycled rows may still carry an old colour.
                holderSocket.item.findViewById<AlmaraiRegularTextview>(R.id.textAnswerOption)
                    .setBackgroundResource(R.drawable.light_white_corner)
            }
        }
        // The opponent icon shows on at most the one row whose id matches, and only after the
        // reveal flag is set; it is set to GONE otherwise so recycled rows lose it.
        if (showOpponentUserAnswer.and(opponentUserAnswer.isNotEmpty())
                .and(answerOption.questionOptionId.equals(opponentUserAnswer, true))
        ) {
            holderSocket.item.findViewById<ImageView>(R.id.imageOpponentAnswer).visibility =
                View.VISIBLE
        } else {
            holderSocket.item.findViewById<ImageView>(R.id.imageOpponentAnswer).visibility =
                View.GONE
        }
        holderSocket.item.setOnClickListener {
            // Flags are checked and set before the listener runs, so a second tap on any row
            // during the same question is ignored.
            if (isQuestionWatchTimeSet.and(!isAnswerGiven)) {
                isAnswerGiven = true
                userGivenAnswer = answerOption.questionOptionId
                answerOptionSelectListener.onAnswerOptionSelect(holderSocket.adapterPosition)
                // With these values the blink runs for about one second, with a tick roughly every
                // 400 ms.
                BlinkAnimationTimer(
                    1000,
                    400,
                    holderSocket,
                    holderSocket.adapterPosition
                ).start()

            }
        }
    }

    class ViewHolder(val item: View) : RecyclerView.ViewHolder(item)

    // Blinks the selected option, then reveals the opponent's answer when finished.
    inner class BlinkAnimationTimer(
        millisInFuture: Long,
        countDownInterval: Long,
        private val holder: ViewHolder,
        val adapterPosition: Int
    ) : CountDownTimer(millisInFuture, countDownInterval) {
        /**
         * Counts ticks so the blink is stopped on the third one; it is then set back to zero.
         */
        private var optionTimerCount = 0

        /**
         * Blinking starts when the timer is built, before start() is called.
         */
        init {
            holder.item.findViewById<AlmaraiRegularTextview>(R.id.textAnswerOption)
                .startAnimation(
                    AnimationUtils.loadAnimation(
                        holder.item.context,
                        R.anim.blink
                    )
                )
        }

        override fun onTick(millisUntilFinished: Long) {
            Log.e("millies", "" + millisUntilFinished.toString())
            optionTimerCount++
            if (optionTimerCount >= 3) {
                optionTimerCount = 0
                holder.item.findViewById<AlmaraiRegularTextview>(R.id.textAnswerOption)
                    .clearAnimation()
                // Refreshes every row so the cleared row is bound again with its new colour.
                notifyDataSetChanged()
            }
        }

        override fun onFinish() {
            // The opponent marker is revealed only here, after the blink timer ends.
            showOpponentUserAnswer = true
            notifyDataSetChanged()
        }
    }

    /**
     * Clears every per-question flag and answer but leaves the option lists alone; the host must
     * refill the lists and set isQuestionWatchTimeSet again before taps work.
     */
    fun resetData(question: Question) {
        isQuestionWatchTimeSet = false
        isAnswerGiven = false
        showOpponentUserAnswer = false
        opponentUserAnswer = ""
        userGivenAnswer = ""
        showTimeOutAnswer = false
        questionAnswer = ""
    }

}
