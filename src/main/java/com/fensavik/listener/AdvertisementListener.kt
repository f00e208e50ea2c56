/*
 * Callback contract for clicking an advertisement at a position with its URL, or closing it.
 */
package com.fensavik.listener

interface AdvertisementListener {

    fun onAdvertisementClick(position: Int, url: String)
    fun onCloseAdvertisement(position: Int)

}
