/*
 * Callback contract that signals, with no argument, that a withdraw amount was chosen.
 */
package com.ralratia.listener

interface WithdrawAmountSelectListener {

    fun onAmountSelect()

}
