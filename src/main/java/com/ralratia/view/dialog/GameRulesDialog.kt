/*
 * Shows a league's rules before a game and lets the player accept them, or reject them by closing,
 * with the result sent to the host context as a GamePhaseSelectListener. The layout is filled in
 * the constructor. The accept tap checks the league fee against the user's diamonds. If the user
 * has too few, it raises an AlertPopupDialog with this dialog as its listener, and a positive
 * press there opens the diamond store.
 */
package com.ralratia.view.dialog

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import io.github.florent37.shapeofview.shapes.RoundRectView
import com.fensavik.listener.AlertDialogListener
import com.ralratia.R
import com.ralratia.helper.clickAnimation
import com.ralratia.helper.customWidget.AlmaraiBoldTextview
import com.ralratia.helper.customWidget.AlmaraiRegularTextview
import com.ralratia.helper.getHtmlString
import com.ralratia.helper.profile
import com.ralratia.listener.GamePhaseSelectListener
import com.ralratia.response.GameRulesResponse
import com.ralratia.sharedPreference
import com.ralratia.view.activity.wallet.DiamondActivity

class GameRulesDialog(
    context: Context,
    val data: GameRulesResponse.Data,
    val isViewAcceptVisible: Boolean
) :
    Dialog(context), AlertDialogListener {

    /**
     * The context must implement GamePhaseSelectListener, or this cast throws ClassCastException
     * while the dialog is being constructed.
     */
    val gamePhaseSelectListener: GamePhaseSelectListener = context as GamePhaseSelectListener

    /**
     * The layout is set before initializeData and setClickListener because both look up views in
     * it. Back and outside taps are disabled, so only the close icon, a successful accept, or the
     * store route dismiss the dialog.
     */
    init {
        setContentView(R.layout.layout_game_rules_dialog)
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        initializeData()
        setClickListener()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Stretches the window to full screen when the dialog is first created, which happens on
        // its first show.
        window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )
        window?.setGravity(Gravity.CENTER)
    }

    private fun initializeData() {
        // When acceptance is not offered, the dialog only displays the rules.
        if (!isViewAcceptVisible) {
            findViewById<RoundRectView>(R.id.viewAcceptRules).visibility = View.GONE
        }

        findViewById<AlmaraiRegularTextview>(R.id.textRulesDescription).text =
            getHtmlString(data.content)
        findViewById<AlmaraiBoldTextview>(R.id.textEntryFee).text = profile?.league?.fee ?: "0"

        // Stores the fee under "entryFees", falling back to "0" when the profile or league is
        // missing.
        sharedPreference.setValue("entryFees", profile?.league?.fee ?: "0")
    }

    private fun setClickListener() {
        findViewById<ImageView>(R.id.imageCloseDialog).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View?) {
                // A rejection is reported only when the accept button was on offer; in view-only
                // mode, closing just dismisses.
                if (isViewAcceptVisible) {
                    gamePhaseSelectListener.onGameRulesReject()
                }
                dismiss()
            }
        })

        findViewById<AlmaraiBoldTextview>(R.id.textAcceptRules).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View?) {
                val textAccpetRules = findViewById<AlmaraiBoldTextview>(R.id.textAcceptRules)
                clickAnimation(textAccpetRules)
                // Not enough diamonds for the league entry fee: offer the store instead
                if ((profile?.league?.fee ?: "0").toInt() > (profile?.user?.diamond ?: "0").toInt()) {
                    val dialog = AlertPopupDialog(
                        context,
                        context.getString(R.string.youDontHaveDiamond),
                        context.getString(R.string.store),
                        0,
                        "alertTypeInsufficientDiamond",
                        this@GameRulesDialog
                    )
                    dialog.show()
                    dialog.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
                } else {
                    // Reports the league id to the host before the dialog closes.
                    gamePhaseSelectListener.onGameRulesAccept(data.leagueId)
                    dismiss()
                }
            }
        })
    }

    /**
     * Called by the insufficient-diamond alert. Position and type are ignored, so any positive
     * press leads to the store.
     */
    override fun onAlertPositivePress(position: Int, type: String) {
        openDiamondScreen()
    }

    private fun openDiamondScreen()
    {
        // Dismisses the rules dialog after launching DiamondActivity, so no accept or reject
        // callback fires on this path.
        context.startActivity(Intent(context, DiamondActivity::class.java))
        dismiss()
    }
}
