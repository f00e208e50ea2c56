/*
 * Shows a user's reward coupons with their code, expiry date, promo description and logo. Each
 * bind parses expiry_dt and writes it as day, full English month name and year after the localized
 * "valid until" text. Tapping the code copies it to the system clipboard and shows a toast.
 */
package com.ralratia.view.adapter

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ralratia.R
import com.ralratia.helper.customWidget.AlmaraiRegularTextview
import com.ralratia.helper.loadImage
import com.ralratia.helper.showToast
import com.ralratia.response.RewardListResponse
import java.text.SimpleDateFormat
import java.util.Locale

class RewardAdapter : RecyclerView.Adapter<RewardAdapter.ViewHolder>() {
    /**
     * Rewards to display. The caller fills this list, and the adapter indexes it by adapter
     * position.
     */
    var rewardList = ArrayList<RewardListResponse.Data.UserReward>()

    class ViewHolder(val item: View) : RecyclerView.ViewHolder(item)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_custom_reward_view, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return rewardList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = rewardList[holder.adapterPosition]
        holder.item.findViewById<AlmaraiRegularTextview>(R.id.textCouponCode).text =
            data.couponCode
        // expiry_dt is parsed as date and time with no zone or fraction. Locale.ENGLISH keeps
        // parsing the same on any device locale, and a string that does not begin with this
        // pattern makes parse throw a ParseException.
        val originalFormatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH)
        val date = originalFormatter.parse(data.expiry_dt)
        // Each part is formatted on its own. "dd" keeps the leading zero on single-digit days and
        // "MMMM" spells the month out in English, so the text reads day, month name, then the
        // four-digit year.
        val year = SimpleDateFormat("yyyy", Locale.ENGLISH).format(date!!)
        val month = SimpleDateFormat("MMMM", Locale.ENGLISH).format(date)
        val day = SimpleDateFormat("dd", Locale.ENGLISH).format(date)

        holder.item.findViewById<AlmaraiRegularTextview>(R.id.textValidDate).text =
            holder.item.context.getString(R.string.validUntil) + " : $day $month $year"
        // Logs the three parts at error level under the tag "date" on every bind.
        Log.e("date", "$year $month $day")

        holder.item.findViewById<AlmaraiRegularTextview>(R.id.textCouponDescription).text =
            data.promocode.description
        loadImage(
            holder.item.findViewById(R.id.imageLogo),
            data.promocode.image,
            R.drawable.reward_image_bg
        )

        // Only the coupon code view copies. Taps on the rest of the row do nothing.
        holder.item.findViewById<AlmaraiRegularTextview>(R.id.textCouponCode)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    val clipboard: ClipboardManager =
                        holder.item.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    // The first argument is the clip's description. The copied text itself is
                    // couponCode.
                    val clip = ClipData.newPlainText("label", data.couponCode)
                    clipboard.setPrimaryClip(clip)
                    showToast("code copied", holder.item.context)
                }
            })
    }
}
