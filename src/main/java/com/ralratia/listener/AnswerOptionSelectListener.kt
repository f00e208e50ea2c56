/*
 * Callback contract for picking an answer option, or stopping its timer, by list position.
 */
package com.ralratia.listener

interface AnswerOptionSelectListener {
    fun onAnswerOptionSelect(position: Int)

    fun stopTimer(position: Int)

}
