/*
 * Callback contract that reports a found game as a GameFound, or a disconnect.
 */
package com.fensavik.listener

import com.ralratia.response.GameFound

interface GameFoundListener {
    fun onGameFound(gameFound: GameFound)
    fun onGameDisconnect()
}
