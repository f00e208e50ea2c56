/*
 * Binds a quiz question's answer options into list rows and colours each row from the adapter's
 * shared answer state. A click is accepted only when the watch-time flag is set and no answer is
 * stored yet. It then records the chosen option id, reports the row position to the listener and
 * starts a blink timer. When that timer finishes, it turns on the opponent marker and rebinds
 * every row. resetData clears this state between questions, and every option-id comparison ignores
 * case.
 */
package com.ralratia.view.adapter

import android.os.CountDownTimer
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import com.ralratia.R
import com.ralratia.helper.customWidget.AlmaraiRegularTextview
import com.ralratia.listener.AnswerOptionSelectListener
import com.ralratia.response.QuestionListResponse

class AnswerOptionAdapter(private val answerOptionSelectListener: AnswerOptionSelectListener) :androidx.recyclerview.widget.RecyclerView.Adapter<AnswerOptionAdapter.ViewHolder>() {

    /**
     * Only ever set to false here, so clicks stay ignored until the owner sets it to true.
     */
    var isQuestionWatchTimeSet:Boolean= false
    var isAnswerGiven:Boolean= false

    var showOpponentUserAnswer:Boolean= false
    var showTimeOutAnswer:Boolean= false

    var answerOptionList = arrayListOf<QuestionListResponse.Data.Question.Option>()
    /**
     * An empty value hides the opponent marker even when showOpponentUserAnswer is true.
     */
    var opponentUserAnswer:String=""
    var userGivenAnswer:String=""
    var questionAnswer:String=""
    class ViewHolder(val item:View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(item)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_custom_answer_option_view, parent, false))
    }

    override fun getItemCount(): Int {
        return answerOptionList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val answerOption: QuestionListResponse.Data.Question.Option =
            answerOptionList[holder.adapterPosition]
        holder.item.findViewById<AlmaraiRegularTextview>(R.id.textAnswerOption).text =
            answerOption.questionOption


        // The user's own pick is checked first so a wrong pick turns red. For example, with a pick
        // of "B" and an answer of "c", row B gets the wrong background and the next branch paints
        // row C green.
        if (isAnswerGiven and ((answerOption.questionOptionId.toLowerCase()) == (userGivenAnswer.toLowerCase()))){
            if (userGivenAnswer.toLowerCase() == questionAnswer.toLowerCase()){
               holder.item.findViewById<AlmaraiRegularTextview>(R.id.textAnswerOption).setBackgroundResource(R.drawable.right_answer_bg)
            }else{
                holder.item.findViewById<AlmaraiRegularTextview>(R.id.textAnswerOption).setBackgroundResource(R.drawable.wrong_answer_bg)
            }
        }
        else if (isAnswerGiven and ((answerOption.questionOptionId.toLowerCase()) == questionAnswer.toLowerCase())) {
            holder.item.findViewById<AlmaraiRegularTextview>(R.id.textAnswerOption).setBackgroundResource(R.drawable.right_answer_bg)
        }
        else{
            holder.item.findViewById<AlmaraiRegularTextview>(R.id.textAnswerOption).setBackgroundResource(R.drawable.light_white_corner)
        }

        // The marker is shown only after the blink timer has finished and the stored opponent id
        // matches this row.
        if (showOpponentUserAnswer and (opponentUserAnswer.length >0 ) and (answerOption.questionOptionId.toLowerCase() == opponentUserAnswer.toLowerCase())){
            holder.item.findViewById<ImageView>(R.id.imageOpponentAnswer).visibility=View.VISIBLE
        }else{
            holder.item.findViewById<ImageView>(R.id.imageOpponentAnswer).visibility=View.GONE
        }

        // This runs after the background choice above, so on timeout the correct row turns green
        // even though no answer was given.
        if (showTimeOutAnswer and ((answerOption.questionOptionId.toLowerCase()) == questionAnswer.toLowerCase())) {
            holder.item.findViewById<AlmaraiRegularTextview>(R.id.textAnswerOption).setBackgroundResource(R.drawable.right_answer_bg)
        }


        holder.item.setOnClickListener {
            // isAnswerGiven is set before notifying the listener, so any later click on any row
            // does nothing.
            if (isQuestionWatchTimeSet and !isAnswerGiven) {
                isAnswerGiven=true
                userGivenAnswer= answerOption.questionOptionId
                 answerOptionSelectListener.onAnswerOptionSelect(holder.adapterPosition)
                BlinkAnimationTimer(1000, 400, holder, holder.adapterPosition).start()
            }
        }
    }

    // Blinks the selected option, then reveals the opponent's answer when finished.
    inner class BlinkAnimationTimer(millisInFuture: Long, countDownInterval: Long, private val holder:ViewHolder, val adapterPosition: Int) :
        CountDownTimer(millisInFuture, countDownInterval) {
        /**
         * Counts ticks. On the third tick the blink is cleared, all rows are rebound and the count
         * restarts at zero.
         */
        private var optionTimerCount = 0
        /**
         * Rebinding every row here lets onBindViewHolder draw the opponent marker now that the
         * flag is on.
         */
        override fun onFinish() {
            showOpponentUserAnswer=true
            notifyDataSetChanged()
        }
        override fun onTick(milisUntilFinished: Long) {
            Log.e("millies",""+milisUntilFinished.toString())
            optionTimerCount++
            if (optionTimerCount >= 3) {
                optionTimerCount = 0
                holder.item.findViewById<AlmaraiRegularTextview>(R.id.textAnswerOption).clearAnimation()
                notifyDataSetChanged()
            }

        }

        /**
         * The blink starts as soon as the timer is constructed, before start() is called.
         */
        init {
            holder.item.findViewById<AlmaraiRegularTextview>(R.id.textAnswerOption)
                .startAnimation(AnimationUtils.loadAnimation(holder.item.context, R.anim.blink))
        }
    }


    /**
     * Only the answer state is reset here. answerOptionList is not replaced and no refresh is
     * requested, so the caller must do both.
     */
    fun resetData(question: QuestionListResponse.Data.Question){
        isQuestionWatchTimeSet= false
        isAnswerGiven= false

        showOpponentUserAnswer= false
        opponentUserAnswer =""
        userGivenAnswer =""

        showTimeOutAnswer =false
        // Boolean questions take their correct id from booleanAnswer, and all other question types
        // take it from answer.
        questionAnswer = if (question.questionType=="boolean") question.booleanAnswer else question.answer

    }


}
