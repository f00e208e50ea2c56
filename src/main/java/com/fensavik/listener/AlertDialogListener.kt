/*
 * Callback for pressing an alert's positive button, given a position and type string.
 */
package com.fensavik.listener

interface AlertDialogListener {
    fun onAlertPositivePress(position: Int, type: String)
}
