/*
 * Shows each sponsor as a row with its name and logo, and hands a tapped sponsor to the
 * SponsorClickListener given by the caller. The caller fills sponsorList and must tell the adapter
 * that the data changed, because nothing here calls a notify method.
 */
package com.ralratia.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.ralratia.R
import com.ralratia.helper.clickAnimation
import com.ralratia.helper.loadImage
import com.ralratia.helper.customWidget.AlmaraiRegularTextview
import com.ralratia.listener.SponsorClickListener
import com.ralratia.response.SponsorListResponse

import java.util.ArrayList

class SponsorAdapter(val sponsorClickListener: SponsorClickListener) : RecyclerView.Adapter<SponsorAdapter.ViewHolder>() {

    /**
     * The list is filled or replaced from outside, and getItemCount reads its size directly, so an
     * empty list shows no rows.
     */
    var sponsorList = ArrayList<SponsorListResponse.Data.Sponsorlist>()

    class ViewHolder(val item: View) : RecyclerView.ViewHolder(item)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_custom_sponsor_view, parent, false))
    }

    override fun getItemCount(): Int {
        return sponsorList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val sponsor = sponsorList[holder.adapterPosition]

        val textview = holder.item.findViewById<AlmaraiRegularTextview>(R.id.textSponsorTitle)
        textview.text = sponsor.sponsorName

        loadImage(holder.item.findViewById<ImageView>(R.id.imageLogo), sponsor.sponsorImageUrl, R.drawable.logo)

        // The lambda captures the sponsor bound at this moment, so a recycled row gets a fresh
        // listener for its new item on each bind.
        holder.item.setOnClickListener {
            clickAnimation(holder.item)
            sponsorClickListener.onSponsorClick(sponsor)
        }

    }
}
