/*
 * Lists withdrawal amounts as single-choice rows: the chosen row shows a red circle and every
 * other row a black one. A tap stores the row's index in selectedPosition, tells the listener and
 * redraws all rows so the former choice turns black again. The listener receives no arguments, so
 * the caller reads selectedPosition and itemList to learn which amount was picked.
 */
package com.ralratia.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.ralratia.R
import com.ralratia.helper.getDigitValue
import com.ralratia.helper.customWidget.AlmaraiRegularTextview
import com.ralratia.listener.WithdrawAmountSelectListener
import com.ralratia.response.WithdrawAmountResponse

import java.util.ArrayList

class WithdrawAmountAdapter(val withdrawAmountSelectListener: WithdrawAmountSelectListener) :
    RecyclerView.Adapter<WithdrawAmountAdapter.ViewHolder>() {

    var itemList = ArrayList<WithdrawAmountResponse.Data.WithdrawAmount>()
    /**
     * -1 means no row is chosen, so every row binds black until the first tap.
     */
    var selectedPosition = -1

    class ViewHolder(val item: View) : RecyclerView.ViewHolder(item.rootView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_custom_withdraw_amount, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val amount = itemList[holder.adapterPosition]

        val textview = holder.item.findViewById<AlmaraiRegularTextview>(R.id.textAmount)
        textview.text = "${getDigitValue(amount.withdrawAmount.toFloat())} $"

        if (selectedPosition == holder.adapterPosition) {
            holder.item.findViewById<ImageView>(R.id.imageCurrentStatus).setBackgroundResource(R.drawable.red_circle_btn)
        } else {
            holder.item.findViewById<ImageView>(R.id.imageCurrentStatus).setBackgroundResource(R.drawable.black_circle_btn)
        }

        holder.item.setOnClickListener {
            selectedPosition = holder.adapterPosition
            withdrawAmountSelectListener.onAmountSelect()
            // Rebinding every row is what clears the old highlight; for example, choosing row 2
            // and then row 0 redraws row 2 with the black circle.
            notifyDataSetChanged()
        }

    }

}
