/*
 * Lists plain strings in the dialog item layout and reports taps. Each tap passes the row index,
 * its string and the type given at construction to OnListItemSelect, so one listener can tell
 * apart several lists built from this adapter.
 */
package com.ralratia.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ralratia.R
import com.ralratia.helper.customWidget.LightTextview
import com.ralratia.listener.OnListItemSelect

class ItemListAdapter(val onListItemSelect: OnListItemSelect,val type:String) :
    RecyclerView.Adapter<ItemListAdapter.ViewHolder>() {
    /**
     * Strings shown one per row. The caller fills or replaces this list and then notifies the
     * adapter.
     */
    var item = ArrayList<String>()

    class ViewHolder(val item: View) : RecyclerView.ViewHolder(item.rootView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_custom_item_dialog, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return item.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val itemText = item[holder.adapterPosition]
        holder.item.findViewById<LightTextview>(R.id.textItemName).text = itemText
        // Both the index and the text are read from adapterPosition at click time, so they refer
        // to the same entry.
        holder.itemView.setOnClickListener {
            onListItemSelect.onItemSelect(holder.adapterPosition, item[holder.adapterPosition],type)
        }
    }
}
