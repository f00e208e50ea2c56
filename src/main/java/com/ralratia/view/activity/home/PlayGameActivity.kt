/*
 * Runs one quiz match against an opponent. It loads the question list and the opponent's profile
 * through GameViewModel, shows one question at a time, and counts down a per-question timer with
 * Handler runnables. Each question moves through setQuestionDataInController,
 * userWatchQuestionTimer (which reveals the options after a delay), questionAnswerTimer (one tick
 * per second), then sendAnswer(-1) and checkNextQuestion. After the last question it polls the
 * server until the game is complete, then opens ResultActivity. Opponent answers arrive over a
 * WebSocket or in submit responses and collect in opponentUserAnswerList; a match for the current
 * question stops the countdown.
 */
package com.ralratia.view.activity.home

import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.MediaPlayer
import android.os.Bundle
import android.os.CountDownTimer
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
import com.ralratia.sharedPreference
import com.ralratia.helper.MyContextWrapper
import com.ralratia.helper.isInternetAvailable
import com.ralratia.helper.loadImage
import com.ralratia.helper.profile
import com.ralratia.helper.showToast
import com.ralratia.listener.AnswerOptionSelectListener
import com.ralratia.response.OpponentUserAnswer
import com.ralratia.response.QuestionListResponse
import com.ralratia.response.UserAnswerListResponse
import com.ralratia.view.adapter.AnswerOptionAdapter
import com.ralratia.view.dialog.AlertPopupDialog
import com.ralratia.view.dialog.Loading
import com.ralratia.viewModel.GameViewModel

import java.net.URI
import java.net.URISyntaxException
import java.util.Calendar

import kotlinx.android.synthetic.main.activity_play_game.*

import org.json.JSONObject

import tech.gusavila92.websocketclient.WebSocketClient

/**
 * Serves as the adapter's option-select listener and as the listener for both exit-dialog buttons.
 * The positive button ends the activity only for the "alertTypeExitGame" type, and the negative
 * button always does.
 */
class PlayGameActivity : AppCompatActivity(),AnswerOptionSelectListener,AlertDialogListener,AlertNegativeButtonClickListener {

    val loading : Loading by lazy { Loading(this) }
    val answerOptionAdapter : AnswerOptionAdapter by lazy { AnswerOptionAdapter(this) }
    private lateinit var gameViewModel : GameViewModel
    private var questionList = arrayListOf<QuestionListResponse.Data.Question>()

    private var userAnswerList = arrayListOf<UserAnswerListResponse.Data.UserAnswerQuestion>()

    private var currentQuestionPosition = 0
    /**
     * Reset to second8 just before a question's options appear, then decremented once per second
     * past zero. For example, 7 becomes 6 when the options show, then 5, 4 and so on down to -1
     * (time-out shown), and -2 ends the question.
     */
    var timer : Long = 7    //displayed timer value
    /**
     * Elapsed seconds sent with an answer are second8 minus timer, with a negative timer counted
     * as zero. Answering at timer 3 reports 4, and any submission after time-out reports 7.
     */
    var second8 = timer           //total question answer time
    var handler = Handler()
    /**
     * Counts questionAnswerTimer ticks across the whole game; it is never reset and is only
     * logged.
     */
    var exactTime = 0
    /**
     * Each runnable has its own Handler so onDestroy can cancel each one independently.
     */
    var handlerUserWatchQuestion = Handler()
    var handlerOpponentUserAnswerWatchTimer = Handler()
    /**
     * Delay before a question's options appear. It is 3000 ms for the first question, and
     * userWatchQuestionTimer raises it to 4000 ms for every later one.
     */
    var questionLoadTime : Long = 3000

    override fun attachBaseContext(newBase: Context?) {
        // Wraps the base context with the stored language setting, so resources of this screen
        // resolve in the chosen language.
        super.attachBaseContext(MyContextWrapper.wrap(newBase, sharedPreference.languageStatus))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_play_game)

        gameViewModel = ViewModelProviders.of(this).get(GameViewModel::class.java)

        applicationController.onAppBackgrounded()
        initializeData()
        setAdapter()
        setClickListener()
        // The socket is opened and the observers attached before the two requests go out. Nothing
        // is rendered until the question list response arrives.
        createWebSocketClient()
        observeLiveData()

        gameViewModel.getQuestionList()
        gameViewModel.getProfileData(sharedPreference.getString("opponentUserId"))
    }

    private fun initializeData(){
        textLoginUserName.text = profile?.username
        loadImage(imageLoginUserPicture, profile?.profilePic,R.drawable.profile_pic_holder)
    }

    private fun setAdapter(){
        val controller = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_fall_down)
        recyclerAnswerOption.layoutAnimation = controller
        recyclerAnswerOption.adapter = answerOptionAdapter
    }

    private fun setClickListener(){
        // Consumes every touch so the player cannot drag the progress bar; only
        // setTimerProgressValue moves it.
        seekTime.setOnTouchListener { _, _ -> true }
        // Goes through onBackPressed so the toolbar back button shows the same exit confirmation.
        imageBack.setOnClickListener {
            onBackPressed()
        }
    }

    private fun observeLiveData(){
        observeProgressVisibility()
        observeOpponentProfileProgress()
        observeOpponentUserProfileResponse()
        observeQuestionListResponse()
        observeUserAnswerListStatusResponse()
        observeGameCompleteStatusResponse()
        observeSubmitAnswerResponse()
    }

    private fun observeProgressVisibility(){
        gameViewModel.progressVisibility.observe(this, Observer {
            if(it){
                loading.show()
            } else {
                loading.dismiss()
            }
        })
    }

    private fun observeOpponentProfileProgress(){
        gameViewModel.profileProgress.observe(this, Observer {
            if(it){
                linearOpponentUserProfileProgress.visibility = View.VISIBLE
            } else{
                linearOpponentUserProfileProgress.visibility = View.GONE
            }
        })
    }

    private fun observeOpponentUserProfileResponse(){
        gameViewModel.profileResponse.observe(this, Observer {
            if(it.status){
                textOpponentUserName.text = it.data.username
                loadImage(imageOpponentUserPicture, it.data.profilePic,R.drawable.opponent_pic_holder)
            }
        })
    }

    private fun observeQuestionListResponse(){
        gameViewModel.questionListResponse.observe(this, Observer {
            if(it.status){
                questionList = it.data.questionList as ArrayList<QuestionListResponse.Data.Question>

                // boolean questions get fixed true / false options
                questionList.filter { question ->
                    question.questionType == "boolean"
                }.forEach {question ->
                    val optionList = ArrayList<QuestionListResponse.Data.Question.Option>()

                    // The ids "True" and "False" are what onAnswerOptionSelect compares,
                    // case-insensitively, with question.booleanAnswer. These options are set on
                    // the question objects themselves, so every later read of question.option sees
                    // them.
                    val option = QuestionListResponse.Data.Question.Option()
                    option.questionOption = "صح"
                    option.questionOptionId = "True"
                    optionList.add(option)

                    val option1 = QuestionListResponse.Data.Question.Option()
                    option1.questionOption = "خطأ"
                    option1.questionOptionId = "False"
                    optionList.add(option1)
                    question.option = optionList
                }

                if(questionList.isEmpty()){
                    // No question to show, so the screen stays as it is until the user leaves.
                } else {
                    // Starts at currentQuestionPosition 0.
                    setQuestionDataInController()
                }
            } else{
                showToast(it.message,this)
            }
        })
    }

    private fun observeUserAnswerListStatusResponse(){
        gameViewModel.userAnswerListResponse.observe(this, Observer {
            if(it.status){
                userAnswerList = it.data.userAnswerQuestion as ArrayList<UserAnswerListResponse.Data.UserAnswerQuestion>

                // Applies a polled opponent answer only while the adapter is set to show one and
                // none is shown yet. Only the first entry of the list is read.
                if(answerOptionAdapter.showOpponentUserAnswer && answerOptionAdapter.opponentUserAnswer.isEmpty() && !userAnswerList.isEmpty()){
                    // Boolean questions show the entry's booleanAnswer. Other questions show its
                    // questionOptionId, but only when correctAnswer is non-empty.
                    if(questionList[currentQuestionPosition].questionType == "boolean" && userAnswerList[0].booleanAnswer.isNotEmpty()){
                        setOpponentUserAnswer(userAnswerList[0].booleanAnswer)
                    } else if(questionList[currentQuestionPosition].questionType != "boolean" && userAnswerList[0].correctAnswer.isNotEmpty()){
                        setOpponentUserAnswer(userAnswerList[0].questionOptionId)
                    }
                }
            } else{
                showToast(it.message,this)
            }
        })
    }

    private fun observeGameCompleteStatusResponse(){
        gameViewModel.gameCompleteResponse.observe(this, Observer {
            if(it.status){
                loading.dismiss()
                showToast(it.message,this)
                openResultScreen()
            } else{
                // A false status is treated as not finished yet: a 500 ms CountDownTimer asks
                // again. The loop repeats every half second until the server reports completion.
                CheckGameStatusTime(500,500).start()
            }
        })
    }

    private fun observeSubmitAnswerResponse(){
        gameViewModel.submitAnswerResponse.observe(this, Observer {
            if(it.status){
                // Only the first returned answer is stored. checkOpponentUserAnswerStatus matches
                // it against the current question on a later timer tick.
                if(!it.data.boatUserAnswer.isEmpty()){
                    val answer = it.data.boatUserAnswer[0]
                    opponentUserAnswerList.add(OpponentUserAnswer(answer.userId,answer.questionId,answer.userGivenAnswer))
                }
            }
        })
    }

    /**
     * Shows the opponent's choice and stops the countdown. One second later,
     * watchOpponentUserAsnwerTimer calls sendAnswer(-1), which submits an empty answer if the
     * player gave none and then advances.
     */
    private fun setOpponentUserAnswer(opponentAnswer : String){
        answerOptionAdapter.opponentUserAnswer = opponentAnswer
        answerOptionAdapter.notifyDataSetChanged()


        handler.removeCallbacks(questionAnswerTimer)
        handlerOpponentUserAnswerWatchTimer.postDelayed(watchOpponentUserAsnwerTimer,1000)
    }

    private fun openResultScreen(){
        val intentResult = Intent(this,ResultActivity::class.java)
        startActivity(intentResult)
        // Finishing means going back from the result screen does not return to this game.
        finish()
    }

    private fun setQuestionDataInController(){
        // Shown one-based, so position 0 displays as 1.
        textQuestionCount.text = (currentQuestionPosition + 1).toString()

        val question = questionList[currentQuestionPosition]
        textQuestion.text = question.question

        // Options stay hidden until userWatchQuestionTimer reveals them after questionLoadTime.
        recyclerAnswerOption.visibility= View.GONE

        if(question.questionImage.isEmpty()){
            linearQuestionImage.visibility = View.GONE
        } else {
            linearQuestionImage.visibility = View.VISIBLE
            loadImage(imageQuestion, question.questionImage,R.drawable.black_corner_btn_10dp)
        }
        // The cast requires the option list to be an ArrayList; any other list type throws
        // ClassCastException here.
        answerOptionAdapter.answerOptionList = question.option as ArrayList<QuestionListResponse.Data.Question.Option>

        answerOptionAdapter.resetData(question)
        answerOptionAdapter.notifyDataSetChanged()

        // The countdown does not start here; it starts only when this delayed runnable runs.
        handlerUserWatchQuestion.postDelayed(userWatchQuestionTimer,questionLoadTime)
    }

    override fun onAnswerOptionSelect(position: Int) {
        val question = questionList[currentQuestionPosition]

        // Submits before judging the answer, and never advances the question. Advancing waits for
        // the countdown to expire or for the opponent's answer.
        sendAnswer(position)

        // For non-boolean questions, an answer is correct when the option id equals
        // question.answer. The type check keeps boolean questions false here, so only the
        // case-insensitive booleanAnswer comparison below can mark them correct.
        var isAnswerCorrect = question.option[position].questionOptionId == question.answer && question.questionType != "boolean"

        if (question.questionType == "boolean"){
            if(question.option[position].questionOptionId.toLowerCase() == question.booleanAnswer.toLowerCase()){
                isAnswerCorrect = true
            }
        }

        if (isAnswerCorrect){
            playSound(R.raw.right_answer)

        } else {
            playSound(R.raw.wrong_answer)
        }
    }

    private fun playSound(sound : Int){
        // Nothing plays when the gameSound preference is off. Otherwise each sound gets its own
        // MediaPlayer, released when playback completes.
        if(sharedPreference.gameSound){
            val mp = MediaPlayer.create(this,sound)
            mp.setOnCompletionListener { it.release() }
            mp.start()
        }
    }

    private fun sendAnswer(position: Int){
        applicationController.onAppBackgrounded()
        // A real position submits once and marks the question answered, so the later -1 call does
        // not submit it again. Position -1 means the question has ended: it submits an empty
        // answer only if none was given, then advances.
        if(position != - 1){
            questionList[currentQuestionPosition].isAnswerGiven = true
            // Boolean questions send "0" as the option id.
            gameViewModel.submitAnswer(position,questionList[currentQuestionPosition],second8 - if (timer >=0) timer else 0,if(questionList[currentQuestionPosition].questionType != "boolean")answerOptionAdapter.answerOptionList[position].questionOptionId else "0",startTimeMillis)
        } else {
            if(!questionList[currentQuestionPosition].isAnswerGiven){
                questionList[currentQuestionPosition].isAnswerGiven = true
                gameViewModel.submitAnswer(position,questionList[currentQuestionPosition],second8 - if (timer >=0) timer else 0,"",startTimeMillis)
            }
            checkNextQuestion()
        }
    }

    private fun checkNextQuestion(){
        // The pending tick is removed and the timer reset before either branch. This keeps an old
        // tick from running against the next question, and setting progress 0 returns the bar to
        // the start.
        handler.removeCallbacks(questionAnswerTimer)
        resetTimer()
        setTimerProgressValue("",0)

        if(currentQuestionPosition == questionList.size -1){
            // A result of 0 opens a dialog whose buttons both end the activity. Otherwise loading
            // is shown and completion polling starts.
            if(isInternetAvailable(this) == 0){
                val alertPopupDialog = AlertPopupDialog(this,"No Internet Connection","Exit",0,"alertTypeExitGame",this)
                alertPopupDialog.alertNegativeButtonClickListener = this
                alertPopupDialog.show()
                alertPopupDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            } else{
                loading.show()
                gameViewModel.checkGameCompleteStatus()
            }
        } else{
            currentQuestionPosition++
            setQuestionDataInController()
        }
    }

    override fun stopTimer(position: Int) {

    }

    /**
     * Wall-clock time at which the current question's options were revealed; it is sent with every
     * submission for that question.
     */
    var startTimeMillis : Long = 0
    var endTimeMillis : Long = 0

    /**
     * One tick per second. Progress is (second8 - timer) * 10, so timer 5 gives 20 and timer -1
     * gives 80.
     */
    var questionAnswerTimer: Runnable = object : Runnable {
        override fun run() {
            timer = timer - 1

            setTimerProgressValue((timer - 1).toString(),((second8 - timer) * 10).toInt())

            exactTime++

            if(timer < -1){
                Log.e("exactTime",exactTime.toString())
                sendAnswer(-1)
            } else {
                // At -1 the adapter is told to show the time-out state, one tick before the
                // question ends.
                if (timer == -1L){
                    answerOptionAdapter.showTimeOutAnswer = true
                    answerOptionAdapter.notifyDataSetChanged()
                }

                handler.postDelayed(this, 1000)
            }
            // Runs after both branches. On the final tick, sendAnswer(-1) has already advanced
            // currentQuestionPosition, so this checks the next question.
            checkOpponentUserAnswerStatus()
        }
    }

    var userWatchQuestionTimer: Runnable = object : Runnable {
        override fun run() {
            // Guarded because the delayed runnable can fire while the activity is finishing.
            if(!isFinishing){
                questionLoadTime = 4000
                resetTimer()

                answerOptionAdapter.isQuestionWatchTimeSet = true

                recyclerAnswerOption.visibility= View.VISIBLE
                recyclerAnswerOption.scheduleLayoutAnimation()

                // The first decrement happens here, so the first questionAnswerTimer tick one
                // second later takes timer from 6 to 5.
                timer = timer - 1

                setTimerProgressValue((timer - 1).toString(),((second8 - timer) * 10).toInt())

                startTimeMillis = Calendar.getInstance().getTimeInMillis()

                handler.postDelayed(questionAnswerTimer, 1000)

                applicationController.setSound(false)
            }
        }
    }

    var watchOpponentUserAsnwerTimer: Runnable = object : Runnable {
        override fun run() {
            // Used only after an opponent answer is shown. If the player already answered, this
            // just advances.
            sendAnswer(-1)
        }
    }

    private fun resetTimer(){
        timer = second8
    }

    private fun setTimerProgressValue(timerValue: String?,seekProgress : Int) {
        // Animates the bar to seekProgress over 1100 ms, slightly longer than the 1000 ms tick.
        val progressAnimator = ObjectAnimator.ofInt(seekTime, "progress",seekProgress)
        progressAnimator.duration = 1100
        progressAnimator.interpolator = LinearInterpolator()
        progressAnimator.start()
    }

    /**
     * Only onFinish does work; it fires once, after millisInFuture.
     */
    inner class CheckGameStatusTime(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {

        override fun onTick(millisUntilFinished: Long) {

        }

        override fun onFinish() {
            gameViewModel.checkGameCompleteStatus()
        }
    }

    lateinit var webSocketClient : WebSocketClient
    private fun createWebSocketClient() {

        var uri: URI? = null

        try {
            // The stored game token is sent as a query parameter. A malformed URI is only printed,
            // and webSocketClient then stays uninitialized.
            uri = URI("wss://quiz-server.example/ws?token=${sharedPreference.getString("createGameJWTToken")}")

            webSocketClient = object : WebSocketClient(uri) {
                override fun onOpen() {
                    Log.e("webSocketClient", "onOpen")
                }

                override fun onTextReceived(message: String?) {
                    Log.e("webSocketClient", "onTextReceived= $message")

                    try {
                        val answerJson = JSONObject(message)
                        Log.e("questionId", answerJson.toString())

                        // Messages that are not JSON, or that lack any of the three keys, throw
                        // and are dropped by the empty catch.
                        val answer = OpponentUserAnswer(answerJson.getString("userId"),answerJson.getString("questionId"),answerJson.getString("userGivenAnswer"))
                        // The list is read by the timer on the main thread, so it is only changed there.
                        runOnUiThread { opponentUserAnswerList.add(answer) }
                    } catch (e : Exception){ }

                }

                override fun onBinaryReceived(data: ByteArray?) {
                    Log.e("webSocketClient", "onBinaryReceived")
                }

                override fun onPingReceived(data: ByteArray?) {
                    Log.e("webSocketClient", "onPingReceived")
                }

                override fun onPongReceived(data: ByteArray?) {
                    Log.e("webSocketClient", "onPongReceived")
                }

                override fun onException(e: Exception?) {
                    Log.e("webSocketClient", "onException")

                }

                override fun onCloseReceived() {
                    Log.e("webSocketClient", "onCloseReceived")
                }
            }
            // Connect times out after 10 s and reads after 60 s. On disconnect the client
            // reconnects every 2000 ms.
            webSocketClient.setConnectTimeout(10000)
            webSocketClient.setReadTimeout(60000)
            webSocketClient.enableAutomaticReconnection(2000)
            webSocketClient.connect()

        } catch (e: URISyntaxException) {
            e.printStackTrace()
        }
    }

    /**
     * Fed by both the socket and submit responses, and never cleared. Lookups therefore filter by
     * question id and opponent user id.
     */
    var opponentUserAnswerList = arrayListOf<OpponentUserAnswer>()

    private fun checkOpponentUserAnswerStatus(){
        // Skipped once an opponent answer is already shown, so only the first match per question
        // takes effect.
        if(answerOptionAdapter.showOpponentUserAnswer && answerOptionAdapter.opponentUserAnswer.isEmpty()){
            // Takes the first entry for the current question from the stored opponent; an entry
            // with an empty given answer is ignored.
            val answer = opponentUserAnswerList.firstOrNull { it.questionId == questionList[currentQuestionPosition].questionId && it.userId ==  sharedPreference.getString("opponentUserId")}

            if(answer != null){
                if(answer.userGivenAnswer.isNotEmpty()){
                    setOpponentUserAnswer(answer.userGivenAnswer)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Cancelling all three runnables keeps pending callbacks from touching views after the
        // activity is destroyed.
        handler.removeCallbacks(questionAnswerTimer)
        handlerUserWatchQuestion.removeCallbacks(userWatchQuestionTimer)
        handlerOpponentUserAnswerWatchTimer.removeCallbacks(watchOpponentUserAsnwerTimer)

        webSocketClient.close()
    }

    override fun onBackPressed() {
        // Back never leaves directly; the player must confirm in this dialog, which reports back
        // to onAlertPositivePress.
        val alertPopupDialog = AlertPopupDialog(this,getString(R.string.areYouSureExit),getString(R.string.yes),0,"alertTypeExitGame",this)
        alertPopupDialog.show()
        alertPopupDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onAlertPositivePress(position: Int, type: String) {
        if(type == "alertTypeExitGame"){
            // Sound is re-enabled on exit because userWatchQuestionTimer turns it off for the
            // game.
            applicationController.setSound(true)
            finish()
        }
    }

    override fun onAlertNegativePress(position: Int, type: String) {
        applicationController.setSound(true)
        finish()    }
}
