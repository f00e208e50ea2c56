/*
 * Callback contract for choosing a game phase, creating a game, and accepting or rejecting game
 * rules.
 */
package com.ralratia.listener

interface GamePhaseSelectListener {

    fun onGamePhaseSelect(position: Int, isPlayGame: Boolean)

    fun onCreateGame(position: Int)

    fun onGameRulesAccept(leagueId: String)

    fun onGameRulesReject()
}
