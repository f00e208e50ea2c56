/*
 * Lists countries in one of two modes set by screenType. With 0 it shows name and flag and reports
 * taps as a country choice; any other value also shows the phone code and reports taps as a
 * phone-code choice. The flag text comes from the country's ISO code through getCountryFlag.
 */
package com.ralratia.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.ralratia.R
import com.ralratia.helper.customWidget.LightTextview
import com.ralratia.helper.getCountryFlag
import com.ralratia.listener.CountrySelectListener
import com.ralratia.response.CountryListResponse

import java.util.ArrayList

class CountryAdapter(
    private val countrySelectListener: CountrySelectListener,
    private val screenType: Int
) : RecyclerView.Adapter<CountryAdapter.ViewHolder>() {
    var countryList = ArrayList<CountryListResponse.Data.Country>()
    /**
     * A second list kept beside countryList; only countryList is counted and shown.
     */
    var allCountryList = ArrayList<CountryListResponse.Data.Country>()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.layout_custom_country_view,
                parent, false
            )
        )
    }

    override fun getItemCount() = countryList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val country = countryList[holder.adapterPosition]
        // Mode 0 blanks the code field instead of hiding it, so the row layout keeps its shape.
        if (screenType == 0) {
            holder.item.findViewById<LightTextview>(R.id.textCountryCode).text = ""
        } else {
            holder.item.findViewById<LightTextview>(R.id.textCountryCode).text = country.phonecode
        }
        holder.item.findViewById<LightTextview>(R.id.textCountryName).text = country.name
        holder.item.findViewById<LightTextview>(R.id.textCountryImage).text =
            getCountryFlag(country.iso)
        // Only the position is passed back, so the listener must read the same countryList it was
        // given.
        holder.itemView.setOnClickListener {
            if (screenType == 0) countrySelectListener.onCountrySelect(
                holder.adapterPosition
            )
            else {
                countrySelectListener.onPhoneCodeSelect(holder.adapterPosition)
            }

        }
    }

    class ViewHolder(val item: View) : RecyclerView.ViewHolder(item.rootView)
}
