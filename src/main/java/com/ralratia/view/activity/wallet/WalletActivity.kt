package com.ralratia.view.activity.wallet

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.gson.Gson
import com.fensavik.listener.AlertDialogListener
import com.ralratia.R
import com.ralratia.helper.MyContextWrapper
import com.ralratia.helper.clickAnimation
import com.ralratia.helper.getDigitValue
import com.ralratia.helper.profile
import com.ralratia.helper.showAlert
import com.ralratia.helper.showToast
import com.ralratia.helper.customWidget.AlmaraiBoldTextview
import com.ralratia.sharedPreference
import com.ralratia.view.dialog.Loading
import com.ralratia.viewModel.WalletViewModel

class WalletActivity : AppCompatActivity(), AlertDialogListener {

    private lateinit var walletViewModel: WalletViewModel
    val loading: Loading by lazy { Loading(this) }
    /**
     * Amount carried across the withdraw steps. It is 0 until onAlertPositivePress sets it, and is
     * read by the limit prompt and the reward-withdraw call.
     */
    var transpherAmount:Float = 0f

    override fun attachBaseContext(newBase: Context?) {
        // The locale is applied here, before onCreate inflates the layout, so strings and
        // resources load in the language from languageStatus.
        super.attachBaseContext(MyContextWrapper.wrap(newBase, sharedPreference.languageStatus))
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wallet)

        walletViewModel = ViewModelProviders.of(this).get(WalletViewModel::class.java)
        setClickListener()
        observeLiveData()
    }

    override fun onResume() {
        super.onResume()
        // Fetched on every resume, so the balance refreshes after returning from the transfer
        // screens. The views fill only once a response with status true arrives.
        walletViewModel.getProfileData("")
    }

    private fun initializeData() {
        findViewById<AlmaraiBoldTextview>(R.id.textRedeem).text = getDigitValue(profile!!.user.wallet.toFloat()) + " $"
        findViewById<AlmaraiBoldTextview>(R.id.textPaypalAmount).text = getDigitValue(profile!!.user.wallet.toFloat()) + " $"
        if (sharedPreference.languageStatus == "en") {
            findViewById<LinearLayout>(R.id.linearWalletBackground).setBackgroundResource(R.drawable.quaveria_large_en)
            findViewById<LinearLayout>(R.id.linearReward).setBackgroundResource(R.drawable.prize_img_en)
        } else {
            findViewById<LinearLayout>(R.id.linearWalletBackground).setBackgroundResource(R.drawable.quaveria_large_ar)
            findViewById<LinearLayout>(R.id.linearReward).setBackgroundResource(R.drawable.prize_img_ar)
        }
        // Quaveria withdrawal is shown for Kuwait users, PayPal for everyone else
        when (profile!!.user.country.iso3!!.toLowerCase()) {
            "kwt" -> findViewById<LinearLayout>(R.id.linearBookeyBalance).visibility = View.VISIBLE
            else -> findViewById<LinearLayout>(R.id.linearPaypal).visibility = View.VISIBLE
        }
    }

    private fun setClickListener() {
        findViewById<ImageView>(R.id.imageBack).setOnClickListener { onBackPressed() }
        findViewById<LinearLayout>(R.id.linearBookeyBalance).setOnClickListener {
            clickAnimation(findViewById<LinearLayout>(R.id.linearBookeyBalance))
            // Only "kwt" users act here. An unregistered Quaveria account gets a toast. A zero or
            // negative balance does nothing, with no message.
            when (profile!!.user.country.iso3!!.toLowerCase()) {
                "kwt" ->
                    if (profile!!.user.quaveria == null)
                        showToast(getString(R.string.registerInQuaveriaFirst), this)
                    else
                        when {
                            profile!!.user.wallet.toFloat() > 0 -> openWalletAmountScreen()
                        }

            }
        }
        findViewById<LinearLayout>(R.id.linearPaypal).setOnClickListener {
            when {
                // The PayPal screen opens only for a positive balance. Otherwise the tap is
                // silently ignored.
                profile!!.user.wallet.toFloat() > 0 -> openPaypalAmountScreen()
            }
        }
        findViewById<LinearLayout>(R.id.linearRewardClick).setOnClickListener {
            clickAnimation(findViewById<LinearLayout>(R.id.linearRewardClick))
            openMyRewardsScreen()
        }
    }

    private fun observeLiveData() {
        observeProgressVisibility()
        observeProfileResponse()
        observeQuaveriaPaymentUrlGenerateResponse()
        observeQuaveriaSendMoneyResponse()
        observeQuaveriaSendMoneyConfirmResponse()
        observeQuaveriaMoneyWithdrawResponseResponse()
        observeCheckWithdrawLimitResponse()
    }


    private fun observeProgressVisibility() {
        walletViewModel.progressVisibility.observe(this, Observer {
            if (it) loading.show() else loading.dismiss()
        })
    }

    private fun observeProfileResponse() {
        walletViewModel.profileResponse.observe(this, Observer {
            when {
                it.status -> {
                    // The new profile is stored under "profileData" before initializeData reads
                    // profile.
                    sharedPreference.setValue("profileData", Gson().toJson(it.data))
                    initializeData()
                }
            }
        })
    }

    private fun observeQuaveriaPaymentUrlGenerateResponse() {
        walletViewModel.quaveriaPaymentUrlGenerateResponse.observe(this, Observer {
            when {
                it.gStatus == 1 -> {
                    val intent = Intent(this, PaymentActivity::class.java)
                    intent.putExtra("paymentUrl", it.quaveriaUrl)
                    intent.putExtra("successUrl", "https://payments.example/admin/payment/success")
                    intent.putExtra("failureUrl", "https://payments.example/admin/payment/failed")
                    // Request code 100 identifies this payment flow. PaymentActivity gets the
                    // success and failure URLs to recognise how the page ends.
                    startActivityForResult(intent, 100)
                }
            }
        })
    }

    private fun observeQuaveriaSendMoneyResponse() {
        walletViewModel.quaveriaSendMoneyResponse.observe(this, Observer {
            when {
                // Any non-zero gStatus is treated as an error. A zero status shows nothing here.
                it.gStatus != 0 -> showToast(it.gErrorDescription, this)
            }
        })
    }

    private fun observeQuaveriaSendMoneyConfirmResponse() {
        walletViewModel.quaveriaSendMoneyConfirmResponse.observe(this, Observer {
            when {
                // The backend reward withdrawal runs only after Quaveria confirms the transfer with
                // gStatus 0.
                it.gStatus == 0 -> {
                    showToast("تم تحويل الأموال إلى محفظة بوكيي", this)
                    walletViewModel.quaveriaRewardWithdrawAPI(transpherAmount)
                }
            }
        })
    }


    private fun observeQuaveriaMoneyWithdrawResponseResponse() {
        walletViewModel.quaveriaMoneyWithdrawResponse.observe(this, Observer {
            when {
                // On success the profile is fetched again so the shown balance drops.
                it.status -> walletViewModel.getProfileData("")
                else -> showToast(it.message, this)
            }
        })
    }

    private fun observeCheckWithdrawLimitResponse() {
        walletViewModel.checkWithdrawLimitResponse.observe(this, Observer {
            when {
                // A status of true means the user is asked to confirm against the daily limit.
                it.status -> showAlert("Withdraw Limit", "Your maximum limit per day is ${profile!!.manageWalletLimit.dayLimit}. Do you wish to transfer $${transpherAmount.toString()}?", R.string.yes, R.string.no, 0,"alertTypeWithdrawLimit",this, this, null)
                else -> showToast(it.message, this)
            }
        })
    }


    private fun openMyRewardsScreen() {
        startActivity(Intent(this, MyRewardActivity::class.java))
    }

    private fun openWalletAmountScreen() {
        startActivity(Intent(this, WalletTransferAmountActivity::class.java))
    }

    private fun openPaypalAmountScreen() {
        startActivity(Intent(this, PaypalMoneyTranspherActivity::class.java))
    }

    override fun onAlertPositivePress(position: Int, type: String) {
        if(type =="alertTypeWithdrawLimit")
        {
            // Caps the transfer at the daily limit. For example, wallet 80 and dayLimit 50 give
            // 50, while wallet 30 gives 30.
            transpherAmount = if(profile!!.user.wallet.toFloat() <= profile!!.manageWalletLimit.dayLimit.toFloat()) profile!!.user.wallet.toFloat() else profile!!.manageWalletLimit.dayLimit.toFloat()
        }
    }

}
