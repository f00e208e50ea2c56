/*
 * connectGameSocket closes any previous socket before opening the next, and frames are routed by
 * type either to the GameFoundListener passed in or to the QuestionFoundListener the play screen
 * sets later. Only questions are buffered: with no question listener set, the latest waits in
 * pendingQuestion, and both storing and handing it on hold the Game's lock.
 */
package com.ralratia

import android.util.Log
import com.fensavik.listener.GameFoundListener
import com.google.gson.Gson
import com.ralratia.helper.webService.API
import com.ralratia.listener.QuestionFoundListener
import com.ralratia.response.AnswerResult
import com.ralratia.response.GameFound
import com.ralratia.response.OpponentAnswerResult
import com.ralratia.response.Question
import com.ralratia.response.SocketGameResult
import java.net.URI
import org.json.JSONObject
import tech.gusavila92.websocketclient.WebSocketClient

/**
 * The match socket. It searches with the stored access token; the server pairs the players and then
 * plays the game over the same socket. Every frame is {"type": ..., "data": ...} and is parsed
 * whole into the model of its type. Callbacks arrive on the socket's thread.
 */
class Game {

    var webSocketClient: WebSocketClient? = null
    private var gameFoundListenerValue: GameFoundListener? = null

    // The first question can come before the play screen listens; it is kept and handed on here.
    private var pendingQuestion: Question? = null
    var questionFoundListenerValue: QuestionFoundListener? = null
        /**
         * Shares the lock with onQuestion, so a question can't slip in between; the buffer is
         * cleared even for a null value, so setting null drops a waiting question.
         */
        @Synchronized set(value) {
            field = value
            pendingQuestion?.let { value?.onNewQuestionFound(it) }
            pendingQuestion = null
        }

    fun connectGameSocket(gameFoundListener: GameFoundListener) {
        // Closes first because closeGameSocket clears gameFoundListenerValue; assigning the new
        // listener afterwards keeps it.
        closeGameSocket()
        gameFoundListenerValue = gameFoundListener
        // Goes through the setter, which also drops any question left over from the last game.
        questionFoundListenerValue = null

        webSocketClient = object : WebSocketClient(URI(API.GAME_SOCKET_URL + sharedPreference.getString("accessToken"))) {
            override fun onOpen() {
                Log.e("gameSocket", "onOpen")
            }

            override fun onTextReceived(message: String?) {
                Log.e("gameSocket", "onTextReceived= $message")
                try {
                    val gson = Gson()
                    // A null, non-JSON or type-less frame throws here and is only printed; unknown
                    // types are ignored, and answer, opponent and result frames are lost when no
                    // question listener is set.
                    when (JSONObject(message).getString("type")) {
                        "game_found" -> gameFoundListenerValue?.onGameFound(gson.fromJson(message, GameFound::class.java))
                        "question" -> onQuestion(gson.fromJson(message, Question::class.java))
                        "answer_result" -> questionFoundListenerValue?.onAnswerResultFound(gson.fromJson(message, AnswerResult::class.java))
                        "opponent_answer" -> questionFoundListenerValue?.onOpponentAnswerResultFound(gson.fromJson(message, OpponentAnswerResult::class.java))
                        "game_result" -> questionFoundListenerValue?.onSocketGameResultFound(gson.fromJson(message, SocketGameResult::class.java))
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onBinaryReceived(data: ByteArray?) {
            }

            override fun onPingReceived(data: ByteArray?) {
            }

            override fun onPongReceived(data: ByteArray?) {
            }

            override fun onException(e: Exception?) {
                Log.e("gameSocket", "onException")
                // Errors and server closes both report a disconnect to the search listener, if one
                // is still set.
                gameFoundListenerValue?.onGameDisconnect()
            }

            override fun onCloseReceived() {
                Log.e("gameSocket", "onCloseReceived")
                gameFoundListenerValue?.onGameDisconnect()
            }
        }
        // 10000 ms, set before connect() so the attempt uses it.
        webSocketClient?.setConnectTimeout(10000)
        webSocketClient?.connect()
    }

    @Synchronized
    private fun onQuestion(question: Question) {
        // Delivered at once when the play screen listens; otherwise stored, replacing any unread
        // earlier question.
        questionFoundListenerValue?.onNewQuestionFound(question) ?: run { pendingQuestion = question }
    }

    fun closeGameSocket() {
        // Cleared before close(), so callbacks from the closing socket find no listener to report
        // a disconnect to.
        gameFoundListenerValue = null
        webSocketClient?.close()
        webSocketClient = null
    }
}
