/*
 * Single-choice list of payment methods. Each row shows an image and a label, and the radio
 * indicator is visible only on the selected row. The selection is held only in selectedPosition,
 * which the caller reads to learn the chosen method.
 */
package com.ralratia.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.recyclerview.widget.RecyclerView
import com.ralratia.R
import com.ralratia.response.PaymentMethod

class PaymentMethodAdapter : RecyclerView.Adapter<PaymentMethodAdapter.ViewHolder>() {
    var item: ArrayList<PaymentMethod> = ArrayList()
    /**
     * -1 means nothing is selected, so no row shows the radio until the first tap.
     */
    var selectedPosition = -1

    class ViewHolder(val item: View) : RecyclerView.ViewHolder(item.rootView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_custom_payment_method, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return item.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val itemNow = item[holder.adapterPosition]
        // imageUrl is used as a drawable resource id, since it is passed to setImageResource.
        holder.item.findViewById<ImageView>(R.id.imagePayment).setImageResource(itemNow.imageUrl)
        holder.item.findViewById<TextView>(R.id.textPaymentName).text = itemNow.label
        if(selectedPosition == holder.adapterPosition){
            holder.item.findViewById<AppCompatRadioButton>(R.id.radioSelected).visibility = View.VISIBLE
        }else{
            // INVISIBLE rather than GONE keeps the radio's space, so a row has the same layout
            // whether or not it is selected.
            holder.item.findViewById<AppCompatRadioButton>(R.id.radioSelected).visibility = View.INVISIBLE
        }
        holder.item.setOnClickListener {
            // Storing the tapped index and rebinding every row hides the radio on the old
            // selection and shows it on the new one. Tapping row 2 while row 0 is selected redraws
            // both rows.
            selectedPosition = holder.adapterPosition
            notifyDataSetChanged()
        }
    }
}
