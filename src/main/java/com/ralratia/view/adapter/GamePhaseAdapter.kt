/*
 * Shows a list of milestone rows, each with a sponsor image and a label, and marks progress
 * against gameCurrentPosition. The caller fills milestonelist and sets gameCurrentPosition, and
 * the adapter only reads them while binding, so a change shows up only after the caller notifies
 * the adapter. Tapping a row plays the click animation and reports to GamePhaseSelectListener the
 * row's index and whether it is the current row.
 */
package com.ralratia.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.ralratia.R
import com.ralratia.helper.clickAnimation
import com.ralratia.helper.customWidget.AlmaraiRegularTextview
import com.ralratia.helper.loadImage
import com.ralratia.listener.GamePhaseSelectListener
import com.ralratia.response.MileStoneListResponse

class GamePhaseAdapter(val gamePhaseSelectListener: GamePhaseSelectListener) :
    RecyclerView.Adapter<GamePhaseAdapter.ViewHolder>() {
    /**
     * Backing list. getItemCount returns its size and onBindViewHolder indexes it, so it must not
     * change without a matching notify call.
     */
    var milestonelist:ArrayList<MileStoneListResponse.Data.Milestonelist> = ArrayList()
    /**
     * Index of the current phase. Rows before it count as completed and rows after it as upcoming,
     * and the default 0 makes the first row current. For example, a value of 2 in a five-row list
     * gives rows 0 and 1 the completed icon, row 2 the current icon, and rows 3 and 4 neither.
     */
    var gameCurrentPosition = 0

    class ViewHolder(val item: View) : RecyclerView.ViewHolder(item)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_custom_game_phase_view, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return milestonelist.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = milestonelist[holder.adapterPosition]
        // A missing coupon or image becomes an empty string, so loadImage always gets a non-null
        // path. R.drawable.reward is passed alongside it.
        val sponsorImage = data.coupon?.image?:""
        loadImage(holder.item.findViewById(R.id.imageSponsor),sponsorImage,R.drawable.reward)
        // The label depends on type. "0" shows the reward followed by a dollar sign, so reward 5
        // reads "5 $". "2" shows the reward followed by the localized diamond string. Any other
        // value, null included, shows the milestone name.
        if(data.type == "0"){
            holder.item.findViewById<AlmaraiRegularTextview>(R.id.textCompanyName).text= "${data.reward} $"
        }else if(data.type == "2"){
            holder.item.findViewById<AlmaraiRegularTextview>(R.id.textCompanyName).text = "${data.reward} ${holder.item.context.getString(R.string.diamond)}"
        }else
            holder.item.findViewById<AlmaraiRegularTextview>(R.id.textCompanyName).text = data.name
        // Every branch sets both icons and the text colour, so a recycled view never keeps state
        // from an earlier bind. Only the row equal to gameCurrentPosition shows imageCurrentGame,
        // and only the rows before it show imageCompletedPhase.
        if (gameCurrentPosition >= position) {
            if (gameCurrentPosition == position) {
                holder.item.findViewById<ImageView>(R.id.imageCompletedPhase).visibility = View.GONE
                holder.item.findViewById<ImageView>(R.id.imageCurrentGame).visibility = View.VISIBLE
                holder.item.findViewById<AlmaraiRegularTextview>(R.id.textCompanyName)
                    .setTextColor(
                        ContextCompat.getColor(
                            holder.item.context,
                            R.color.black
                        )
                    )
            } else {
                holder.item.findViewById<ImageView>(R.id.imageCompletedPhase).visibility = View.VISIBLE
                holder.item.findViewById<ImageView>(R.id.imageCurrentGame).visibility = View.GONE
                holder.item.findViewById<AlmaraiRegularTextview>(R.id.textCompanyName)
                    .setTextColor(
                        ContextCompat.getColor(
                            holder.item.context,
                            R.color.black
                        )
                    )
            }
        } else {
            holder.item.findViewById<ImageView>(R.id.imageCompletedPhase).visibility = View.GONE
            holder.item.findViewById<ImageView>(R.id.imageCurrentGame).visibility = View.GONE
            holder.item.findViewById<AlmaraiRegularTextview>(R.id.textCompanyName)
                .setTextColor(ContextCompat.getColor(holder.item.context, R.color.black))
        }
        // The listener is set again on every bind, so a recycled view never keeps an old row's
        // handler. The current-row flag compares against the position captured at bind time, while
        // the reported index is read from holder.adapterPosition when the click happens.
        holder.item.setOnClickListener {
            clickAnimation(holder.item)
            if (gameCurrentPosition == position) {
                gamePhaseSelectListener.onGamePhaseSelect(holder.adapterPosition, true)
            } else {
                gamePhaseSelectListener.onGamePhaseSelect(holder.adapterPosition, false)
            }
        }
    }
}
