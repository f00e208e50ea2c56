/*
 * Callback contract that passes a selected position with its data and type strings, or reports a
 * cancel by type.
 */
package com.ralratia.listener

interface OnListItemSelect {
    fun onItemSelect(position: Int,data: String,type: String)
    fun onItemCancel(type: String)
}
