/*
 * Runs one live quiz match over a game socket, showing each question that arrives, timing the
 * player's answer and sending it back. Incoming events (new question, correct answer, opponent
 * answer, final result) reach the listener methods, which run on the UI thread and update a shared
 * answer adapter. Each question goes through a set order: setQuestionDataInController resets the
 * board, then userWatchQuestionTimer reveals the options and starts the per-second
 * questionAnswerTimer. Both runnables are posted on handlers owned by the activity and are removed
 * in onDestroy, which also closes the socket.
 */
package com.ralratia.view.activity.home

import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.fensavik.listener.AlertDialogListener
import com.fensavik.listener.AlertNegativeButtonClickListener
import com.ralratia.R
import com.ralratia.applicationController
import com.ralratia.currentGame
import com.ralratia.sharedPreference
import com.ralratia.helper.MyContextWrapper
import com.ralratia.helper.loadImage
import com.ralratia.helper.opponentUser
import com.ralratia.helper.profile
import com.ralratia.listener.AnswerOptionSelectListener
import com.ralratia.listener.QuestionFoundListener
import com.ralratia.response.AnswerResult
import com.ralratia.response.OpponentAnswerResult
import com.ralratia.response.Question
import com.ralratia.response.SocketGameResult
import com.ralratia.view.adapter.AnswerOptionSocketAdapter
import com.ralratia.view.dialog.AlertPopupDialog
import com.ralratia.view.dialog.Loading
import com.ralratia.viewModel.GameViewModel
import java.util.Calendar
import kotlinx.android.synthetic.main.activity_play_game.*
import org.json.JSONObject

class PlayGameSocketActivity : AppCompatActivity(), AnswerOptionSelectListener, AlertDialogListener,
    AlertNegativeButtonClickListener, QuestionFoundListener {

    /**
     * Index into questionSocketList of the question on screen; onNewQuestionFound always sets it
     * to the last list index.
     */
    private var currentQuestionPosition: Int = 0
    /**
     * Counts every tick of questionAnswerTimer across all questions; it is only logged when a
     * countdown ends.
     */
    var exactTime: Int = 0

    private lateinit var gameViewModel: GameViewModel

    val loading: Loading by lazy {
        Loading(this)
    }

    val answerOptionAdapter: AnswerOptionSocketAdapter by lazy {
        AnswerOptionSocketAdapter(this@PlayGameSocketActivity)
    }

    /**
     * Questions received so far, kept in arrival order and unique by data.id.
     */
    private var questionSocketList: ArrayList<Question> = arrayListOf<Question>()

    /**
     * Seconds left in the countdown; second8 keeps the starting value of 7 that resetTimer
     * restores.
     */
    var timer: Long = 7
    var second8: Long = timer
    var handler = Handler()

    /**
     * Wall-clock time when the options were revealed; onAnswerOptionSelect measures the answer
     * duration from it.
     */
    var startTimeMillis: Long = 0

    var handlerUserWatchQuestion = Handler()

    /**
     * Delay before the options appear. It is 3000 ms for the first question and becomes 4000 ms
     * once userWatchQuestionTimer has run.
     */
    var questionLoadTime: Long = 3000

    /**
     * Ticks once a second after the options are shown. Starting from 6, it counts 5, 4, 3, 2, 1,
     * 0, -1 while rescheduling itself, so it runs seven times. The run that reaches -2 stops the
     * loop.
     */
    var questionAnswerTimer: Runnable = object : Runnable {
        override fun run() {

            timer--
            exactTime++

            if (timer >= -1) {

                // At -1 the adapter is told to show the time-out state, one second after the
                // 7-second progress animation ends.
                if (timer == -1L) {
                    answerOptionAdapter.showTimeOutAnswer = true
                    answerOptionAdapter.notifyDataSetChanged()
                }

                handler.postDelayed(this, 1000)
            } else {
                Log.e("exactTime", exactTime.toString())

                // A countdown ending on the fifth question (index 4) shows the loading dialog
                // while the match result is awaited.
                if (currentQuestionPosition == 4) {
                    loading.show()
                }
            }
        }
    }

    /**
     * Reveals the answer options once the question has been shown for questionLoadTime. It resets
     * the countdown to 7 and takes one second off at once, so questionAnswerTimer starts from 6
     * and the bar fills to 70 over 7 seconds. It is skipped while the activity is finishing.
     */
    var userWatchQuestionTimer: Runnable = object : Runnable {
        override fun run() {

            if (!isFinishing) {
                questionLoadTime = 4000
                resetTimer()

                answerOptionAdapter.isQuestionWatchTimeSet = true
                recyclerAnswerOption.visibility = View.VISIBLE
                recyclerAnswerOption.scheduleLayoutAnimation()

                timer--

                setTimerProgressValue("", 70, 7000)

                //current time in milliseconds since the epoch
                val calendar = Calendar.getInstance()
                startTimeMillis = calendar.getTimeInMillis()

                handler.postDelayed(questionAnswerTimer, 1000)
                applicationController.setSound(false)
            }
        }
    }

    override fun attachBaseContext(newBase: Context?) {
        // Wraps the base context with the stored language setting, so resources load in the chosen
        // language.
        super.attachBaseContext(MyContextWrapper.wrap(newBase, sharedPreference.getLanguageStatus()))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_play_game)

        gameViewModel = ViewModelProviders.of(this@PlayGameSocketActivity).get(GameViewModel::class.java)

        // Marks the app as backgrounded for the application controller, as onAnswerOptionSelect
        // does again after each answer.
        applicationController.onAppBackgrounded()

        initializeData()

        setAdapter()
        setClickListener()
        observeLiveData()

        // The activity registers as the question listener last, after views, adapter and observers
        // are ready, so socket events arriving from now on can be shown.
        currentGame.questionFoundListenerValue = this@PlayGameSocketActivity
    }

    private fun initializeData() {

        textLoginUserName.text = profile?.user?.username

        loadImage(imageLoginUserPicture, profile?.user?.profile_pic, R.drawable.profile_pic_holder)

        textOpponentUserName.text = opponentUser?.data?.username

        loadImage(imageOpponentUserPicture, opponentUser?.data?.profilePic, R.drawable.opponent_pic_holder)
    }

    private fun setAdapter() {
        val controller = AnimationUtils.loadLayoutAnimation(this@PlayGameSocketActivity, R.anim.layout_animation_fall_down)

        recyclerAnswerOption.setLayoutAnimation(controller)

        recyclerAnswerOption.adapter = answerOptionAdapter
    }

    private fun setClickListener() {

        // The touch listener consumes every touch, so the progress bar can only be moved by the
        // animation.
        seekTime.setOnTouchListener { v, event -> true }

        imageBack.setOnClickListener { onBackPressed() }
    }

    private fun observeLiveData() {
        observeProgressVisibility()
    }

    private fun observeProgressVisibility() {
        // Shows or hides the loading dialog whenever the view model's progress flag changes.
        gameViewModel.progressVisibility.observe(this, Observer { it ->
            if (it) {
                loading.show()
            } else {
                loading.dismiss()
            }
        })
    }

    private fun setOpponentUserAnswer(opponentAnswer: String) {
        answerOptionAdapter.opponentUserAnswer = opponentAnswer
        answerOptionAdapter.notifyDataSetChanged()
    }

    /**
     * Hands the result to ResultActivity and finishes this screen, so back navigation does not
     * return to the match.
     */
    private fun openResultScreen(socketGameResult: SocketGameResult) {
        val intent = Intent(this@PlayGameSocketActivity, ResultActivity::class.java)
        intent.putExtra("game_result", socketGameResult)
        startActivity(intent)
        finish()
    }

    private fun setQuestionDataInController() {

        // Any countdown still pending from the previous question is cancelled before the board is
        // reset, so two countdowns never run together.
        handler.removeCallbacks(questionAnswerTimer)

        resetTimer()
        // The progress bar animates back to 0 over one second.
        setTimerProgressValue("", 0, 1000)

        // The question number shown is the index plus one: index 0 displays 1.
        textQuestionCount.text = (currentQuestionPosition + 1).toString() + ""

        val questionSocket: Question = questionSocketList.get(currentQuestionPosition)

        textQuestion.text = questionSocket.data.text

        // Options stay hidden until userWatchQuestionTimer makes them visible.
        recyclerAnswerOption.visibility = View.GONE

        if (questionSocket.data.image == null) {
            linearQuestionImage.visibility = View.GONE
        } else {
            linearQuestionImage.visibility = View.VISIBLE
            loadImage(imageQuestion, questionSocket.data.image, R.drawable.black_corner_btn_10dp)
        }

        answerOptionAdapter.answerOptionSocketList = questionSocket.data.options as ArrayList<Question.Data.Options>

        answerOptionAdapter.resetData(questionSocket)

        answerOptionAdapter.notifyDataSetChanged()

        // Schedules the reveal of the options after the current questionLoadTime.
        handlerUserWatchQuestion.postDelayed(userWatchQuestionTimer, questionLoadTime)
    }

    //region override answer option select method
    override fun onAnswerOptionSelect(position: Int) {

        //current time in milliseconds since the epoch
        val calendar = Calendar.getInstance()
        // Duration runs from the reveal time to this tap and is capped at 7000 ms, then sent in
        // seconds: 2500 ms becomes 2.5 and 9000 ms becomes 7.0.
        val endTimeMillis: Long = calendar.getTimeInMillis()

        val questionSocket = questionSocketList.get(currentQuestionPosition)

        applicationController.onAppBackgrounded()

        var milliseconds = endTimeMillis - startTimeMillis
        if (milliseconds > 7000) {
            milliseconds = 7000
        }

        var duration = milliseconds / 1000.0F

        var answerObject = JSONObject()
        answerObject.put("question_id", questionSocket.data.id)
        answerObject.put("duration", duration)

        // For type "2" (true/false) questions the answer is a boolean. The "True" option id sends
        // true, and "False" or a missing id sends false. Other types send the option id as an Int,
        // with a missing id sending 0 and a non-numeric id throwing NumberFormatException.
        if (questionSocket.data.type == "2") {
            val questionOptionId = questionSocket.data.options?.get(position)?.questionOptionId
            answerObject.put("answer", !(questionOptionId?: "false").toLowerCase().equals("false", ignoreCase = true))
        } else {
            val questionOptionId = questionSocket.data.options?.get(position)?.questionOptionId
            answerObject.put("answer", (questionOptionId?: "0").toInt())
        }

        // The message sent over the socket has the form {"type":"answer","data":{question_id,
        // duration, answer}}.
        var answerMsg = JSONObject()
        answerMsg.put("type", "answer")
        answerMsg.put("data", answerObject)

        Log.e("answerSend", answerMsg.toString())

        currentGame.webSocketClient?.send(answerMsg.toString())
    }

    //endregion
    private fun playSound(sound: Int) {
        // Sound plays only when the game-sound preference is on, and each player releases itself
        // when playback completes.
        if (sharedPreference.getGameSound()) {
            val mp: MediaPlayer = MediaPlayer.create(this@PlayGameSocketActivity, sound)
            mp.setOnCompletionListener { it.release() }
            mp.start()
        }
    }

    private fun resetTimer() {

        timer = second8
    }

    /**
     * timerValue is not read; only the target progress and the animation length are used.
     */
    private fun setTimerProgressValue(timerValue: String, value: Int, duration: Long) {
        val animation: ObjectAnimator = ObjectAnimator.ofInt(seekTime, "progress", value)
        animation.duration = duration
        animation.interpolator = LinearInterpolator()
        animation.start()
    }

    override fun stopTimer(position: Int) {
    }

    /**
     * Only the exit-game alert type restores sound and closes the match; other positive presses
     * are ignored.
     */
    override fun onAlertPositivePress(position: Int, type: String) {
        if (type == "alertTypeExitGame") {

            applicationController.setSound(true)
            finish()
        }
    }

    override fun onAlertNegativePress(position: Int, type: String) {

        // Any negative press restores sound and closes the match, whatever the alert type.
        applicationController.setSound(true)
        finish()
    }

    override fun onNewQuestionFound(question: Question) {
        runOnUiThread {

            loading.dismiss()


            // True/false questions get two fixed options with ids "True" and "False", which
            // onAnswerOptionSelect turns back into a boolean.
            if (question.data.type == "2") {
                val optionList = ArrayList<Question.Data.Options>()

                val option1 = Question.Data.Options()
                option1.questionOption = "صح"
                option1.questionOptionId = "True"

                optionList.add(option1)

                val option2 = Question.Data.Options()
                option2.questionOption = "خطأ"
                option2.questionOptionId = "False"

                optionList.add(option2)

                question.data.options = optionList
            }

            // A repeated question id is not added again, and the last question in the list is
            // shown (again).
            if (!questionSocketList.any { it.data.id == question.data.id }) {
                questionSocketList.add(question)
            }

            currentQuestionPosition = questionSocketList.size - 1

            setQuestionDataInController()
        }

    }

    override fun onAnswerResultFound(answerResult: AnswerResult) {
        runOnUiThread {
        // The correct answer from the server is compared case-insensitively with the player's
        // choice to pick the right or wrong sound.
        answerOptionAdapter.questionAnswer = answerResult.data.correctAnswer

        if (answerOptionAdapter.questionAnswer.equals(answerOptionAdapter.userGivenAnswer, ignoreCase = true)) {
            playSound(R.raw.right_answer)
        } else {
            playSound(R.raw.wrong_answer)
        }
        // The adapter is redrawn here only when it is showing the opponent's answer or the
        // question has timed out.
        if (answerOptionAdapter.showOpponentUserAnswer || answerOptionAdapter.showTimeOutAnswer) {
            answerOptionAdapter.notifyDataSetChanged()
        }}
    }

    override fun onOpponentAnswerResultFound(opponentAnswerResult: OpponentAnswerResult) {
        runOnUiThread {
        // the opponent's entry is the one whose username differs from the logged in user
        val opponentAnswer = opponentAnswerResult.data.firstOrNull { answer ->  answer.username != profile!!.user!!.username }

        if (answerOptionAdapter.showOpponentUserAnswer && answerOptionAdapter.opponentUserAnswer.isEmpty()) {
            setOpponentUserAnswer(opponentAnswer!!.answer)
        } else {
            answerOptionAdapter.opponentUserAnswer = opponentAnswer!!.answer
        }}
    }

    override fun onSocketGameResultFound(socketGameResult: SocketGameResult) {
        runOnUiThread {
        loading.dismiss()

        openResultScreen(socketGameResult)}
    }

    override fun onBackPressed() {
        // Leaving mid-match goes through a confirmation popup whose presses come back to
        // onAlertPositivePress or onAlertNegativePress.
        val alertDialog = AlertPopupDialog(this@PlayGameSocketActivity, getString(R.string.areYouSureExit), getString(R.string.yes), 0, "alertTypeExitGame", this@PlayGameSocketActivity)
        alertDialog.show()
        alertDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Both pending runnables are removed so that no tick touches views after destruction.
        handler.removeCallbacks(questionAnswerTimer)

        handlerUserWatchQuestion.removeCallbacks(userWatchQuestionTimer)
        currentGame.closeGameSocket()
    }
}
