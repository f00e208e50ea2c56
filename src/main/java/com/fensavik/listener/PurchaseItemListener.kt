/*
 * Single callback reporting the position of the purchase item that was selected.
 */
package com.fensavik.listener

interface PurchaseItemListener {

    fun onPurchaseItemSelect(position: Int)

}
