/*
 * Callback contract that reports which list position was picked as a country or as a phone code.
 */
package com.ralratia.listener

interface CountrySelectListener {
    fun onCountrySelect(position: Int)
    fun onPhoneCodeSelect(position: Int)

}
