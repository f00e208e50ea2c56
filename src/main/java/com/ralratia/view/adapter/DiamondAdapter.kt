/*
 * Shows purchasable diamond packs as rows with a price and an amount, and reports the tapped row's
 * position to the purchase listener. The last row is styled apart from the others: a yellow
 * background, black text and an extra divider view. Every other row gets a blue background and
 * white text.
 */
package com.ralratia.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.fensavik.listener.PurchaseItemListener
import com.ralratia.R
import com.ralratia.helper.clickAnimation
import com.ralratia.helper.customWidget.AlmaraiBoldTextview
import com.ralratia.response.DiamondListResponse

import java.util.ArrayList

class DiamondAdapter(private val purchaseItemListener: PurchaseItemListener) : RecyclerView.Adapter<DiamondAdapter.ViewHolder>() {
    var diamondList = ArrayList<DiamondListResponse.Data.Planlist>()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.layout_custom_diamond_view,
                parent, false
            )
        )
    }

    override fun getItemCount() = diamondList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val diamond = diamondList[holder.adapterPosition]
        // The price is shown as "$ " followed by usdPrice, so a usdPrice of 4.99 shows as "$
        // 4.99".
        holder.item.findViewById<AlmaraiBoldTextview>(R.id.textDiamondPrice).text =
            "$ " + diamond.usdPrice
        holder.item.findViewById<AlmaraiBoldTextview>(R.id.textDiamond).text = diamond.diamond
        // The last row is found by its position, not by a field on the item; with five packs only
        // position 4 gets the yellow style.
        if (holder.adapterPosition == diamondList.size - 1) {
            holder.item.findViewById<View>(R.id.viewLast).visibility = View.VISIBLE
            holder.item.findViewById<LinearLayout>(R.id.linearDiamondBackground)
                .setBackgroundResource(R.drawable.yellow_bg_seprate)
            holder.item.findViewById<AlmaraiBoldTextview>(R.id.textDiamondPrice)
                .setTextColor(ContextCompat.getColor(holder.item.context, R.color.black))
            holder.item.findViewById<AlmaraiBoldTextview>(R.id.textDiamond)
                .setTextColor(ContextCompat.getColor(holder.item.context, R.color.black))
        } else {
            // Both branches set every style property, because a recycled holder that was once the
            // last row would otherwise keep the yellow background and black text.
            holder.item.findViewById<View>(R.id.viewLast).visibility = View.GONE
            holder.item.findViewById<LinearLayout>(R.id.linearDiamondBackground)
                .setBackgroundResource(R.drawable.blue_bg_seprate)
            holder.item.findViewById<AlmaraiBoldTextview>(R.id.textDiamondPrice)
                .setTextColor(ContextCompat.getColor(holder.item.context, R.color.white))
            holder.item.findViewById<AlmaraiBoldTextview>(R.id.textDiamond)
                .setTextColor(ContextCompat.getColor(holder.item.context, R.color.white))
        }
        // The click animation runs on the row before the listener gets its position.
        holder.item.setOnClickListener {
            clickAnimation(holder.item)
            purchaseItemListener.onPurchaseItemSelect(holder.adapterPosition)
        }
    }

    class ViewHolder(val item: View) : RecyclerView.ViewHolder(item)
}
