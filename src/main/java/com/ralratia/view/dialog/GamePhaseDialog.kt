/*
 * Shows one milestone of a game in a full-screen, centered dialog: its reward or coupon, whether
 * it is already completed, and an optional start button. The layout is filled and wired in the
 * constructor. Starting the game reports the milestone position to the context as a
 * GamePhaseSelectListener and then closes the dialog. A coupon link, when present, opens in the
 * browser.
 */
package com.ralratia.view.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.ralratia.R
import com.ralratia.helper.clickAnimation
import com.ralratia.helper.customWidget.AlmaraiBoldTextview
import com.ralratia.helper.customWidget.AlmaraiExtraBoldTextview
import com.ralratia.helper.customWidget.AlmaraiRegularTextview
import com.ralratia.helper.loadImage
import com.ralratia.helper.openBrowser
import com.ralratia.listener.GamePhaseSelectListener
import com.ralratia.response.MileStoneListResponse

class GamePhaseDialog(
    context: Context,
    val milestone: MileStoneListResponse.Data.Milestonelist,
    val position: Int,
    val isPlayGame: Boolean,
    val gameCurrentPosition: Int
) : Dialog(context) {

    /**
     * The context must implement GamePhaseSelectListener, or construction throws a
     * ClassCastException.
     */
    val gamePhaseSelectListener: GamePhaseSelectListener = context as GamePhaseSelectListener

    init {
        setContentView(R.layout.layout_game_phase_dialog)
        // Touches outside the dialog do not close it, but the back button still does.
        setCanceledOnTouchOutside(false)
        setCancelable(true)
        setData()
        setClickListener()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Sizing the window in onCreate makes the layout fill the screen at show time.
        window?.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        window?.setGravity(Gravity.CENTER)
    }

    private fun setData() {
        // With no coupon image, an empty string and R.drawable.reward are passed, so the reward
        // drawable serves as the fallback.
        loadImage(findViewById<ImageView>(R.id.imageSponsor), milestone.coupon?.image ?: "", R.drawable.reward)
        // Type "0" shows the reward with " $", and type "2" shows it with the diamond string. Both
        // hide the coupon fields. For example, reward 5 with type "2" gives youWillWin, then 5,
        // then the diamond text.
        if (milestone.type == "0") {
            findViewById<AlmaraiRegularTextview>(R.id.textDescription).text = context.getString(R.string.youWillWin) + " " + milestone.reward + " $"
            findViewById<AlmaraiBoldTextview>(R.id.textValidUntilCoupon).visibility = View.GONE
            findViewById<AlmaraiBoldTextview>(R.id.textUrlRedirect).visibility = View.GONE
        } else if (milestone.type == "2") {
            findViewById<AlmaraiRegularTextview>(R.id.textDescription).text = context.getString(R.string.youWillWin) + " " + milestone.reward + " " + context.getString(R.string.diamond)
            findViewById<AlmaraiBoldTextview>(R.id.textValidUntilCoupon).visibility = View.GONE
            findViewById<AlmaraiBoldTextview>(R.id.textUrlRedirect).visibility = View.GONE
        } else {
            // Any other type is treated as a coupon. The milestone name becomes the title, and the
            // promocode description becomes the text.
            findViewById<AlmaraiExtraBoldTextview>(R.id.textMileStoneTitle).text = milestone.name
            findViewById<AlmaraiRegularTextview>(R.id.textDescription).text = milestone.coupon?.promocode?.description
            // The link is shown only for a non-empty coupon URL. A null URL counts as empty.
            if ((milestone.coupon?.url ?: "").isNotEmpty()) {
                findViewById<AlmaraiBoldTextview>(R.id.textUrlRedirect).visibility = View.VISIBLE
            }
        }
        // When no game can be played here, the start button and the validity line are hidden for
        // every type.
        if (!isPlayGame) {
            findViewById<AlmaraiBoldTextview>(R.id.textStartGame).visibility = View.GONE
            findViewById<AlmaraiBoldTextview>(R.id.textValidUntilCoupon).visibility = View.GONE
        }
        // Milestones before the current game position are marked completed. Position 2 with
        // current 3 shows the label, and position 3 with current 3 does not.
        if (position < gameCurrentPosition) {
            findViewById<AlmaraiRegularTextview>(R.id.textGameCompleted).visibility = View.VISIBLE
        }
    }

    private fun setClickListener() {
        findViewById<ImageView>(R.id.imageCloseDialog).setOnClickListener { dismiss() }
        findViewById<AlmaraiBoldTextview>(R.id.textStartGame).setOnClickListener {
            clickAnimation(findViewById<AlmaraiBoldTextview>(R.id.textStartGame))
            // The listener gets this milestone's position, and the dialog closes right after.
            gamePhaseSelectListener.onCreateGame(position)
            dismiss()
        }
        findViewById<AlmaraiBoldTextview>(R.id.textUrlRedirect).setOnClickListener {
            openBrowser(it.context, milestone.coupon?.url ?: "")
        }
    }

}
