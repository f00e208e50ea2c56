/*
 * Callback for pressing an alert's negative button, given a position and type string.
 */
package com.fensavik.listener

interface AlertNegativeButtonClickListener {
    fun onAlertNegativePress(position: Int, type: String)
}
