/*
 * Verifies a phone number with a one-time password. The typed code and the stored verificationCode
 * go to LoginRegisterViewModel, and the screen reacts to that view model's LiveData streams for
 * the loading dialog, error toasts, verify results and resend results. A successful verification
 * records the login in shared preferences and opens HomeActivity on a fresh task. When the screen
 * is opened from the login screen, it asks for an OTP resend as soon as it is created.
 */
package com.ralratia.view.activity.loginRegister

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.firebase.FirebaseException
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthProvider
import com.ralratia.R
import com.ralratia.sharedPreference
import com.ralratia.helper.MyContextWrapper
import com.ralratia.helper.clickAnimation
import com.ralratia.helper.customWidget.LightBukraEditText
import com.ralratia.helper.customWidget.LightTextview
import com.ralratia.helper.getEditText
import com.ralratia.helper.showToast
import com.ralratia.view.activity.home.HomeActivity
import com.ralratia.view.dialog.Loading
import com.ralratia.viewModel.LoginRegisterViewModel
import java.util.concurrent.TimeUnit

class VerifyOtpActivity : AppCompatActivity() {

    private lateinit var loginRegisterViewModel: LoginRegisterViewModel
    /**
     * Lazy, so the dialog is built on the first show or dismiss, when the activity is already set
     * up.
     */
    val loading by lazy { Loading(this@VerifyOtpActivity) }

    /**
     * A missing extras bundle or a missing "mobileNumber" key both give an empty string.
     */
    val mobile: String by lazy {
        intent.extras?.getString("mobileNumber", "") ?: ""
    }

    /**
     * Missing extras or key give false, so no automatic resend happens in onCreate.
     */
    val isFromLoginScreen: Boolean by lazy {
        intent.extras?.getBoolean("isFromLoginScreen", false) ?: false
    }

    /**
     * Empty until onCodeSent stores the received ID, and passed unchanged to verifyOtp.
     */
    var verificationCode: String = ""
    /**
     * Set only by the resend button, so a successful resend triggered from onCreate shows no
     * toast, and one the user asks for does.
     */
    var isResendOtp: Boolean = false

    override fun attachBaseContext(newBase: Context?) {
        // The base context is wrapped with the saved language before any resources load, so
        // layouts and getString use that locale.
        super.attachBaseContext(MyContextWrapper.wrap(newBase, sharedPreference.getLanguageStatus()))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verify_otp)

        // Scoped to this activity, so the same view model and its LiveData survive a configuration
        // change.
        loginRegisterViewModel = ViewModelProviders.of(this).get(LoginRegisterViewModel::class.java)

        Log.e("mobile", "+$mobile")

        setClickListener()
        observeLiveData()

        if (isFromLoginScreen) {
            // isResendOtp is still false here, so a successful response to this call stays silent.
            loginRegisterViewModel.resendOtp()
        }
    }

    private fun setClickListener() {
        findViewById<LightTextview>(R.id.textSubmit).setOnClickListener {
            clickAnimation(findViewById<LightTextview>(R.id.textSubmit))
            // Sends the stored verification ID together with the text currently in the OTP field.
            loginRegisterViewModel.verifyOtp(verificationCode, getEditText(findViewById<LightBukraEditText>(R.id.editOtp)))
        }

        findViewById<LightTextview>(R.id.textResendOtp).setOnClickListener {
            isResendOtp = true
            loginRegisterViewModel.resendOtp()
        }
    }

    private fun observeLiveData() {
        observeProgressVisibility()
        observeErrorMessage()
        observeVerifyMobileNumberRespose()
        observeResendOtpRespose()
    }

    private fun observeProgressVisibility() {
        // true shows the loading dialog and false dismisses it; both reuse the one lazy instance.
        loginRegisterViewModel.progressVisibility.observe(this, Observer {
            if (it) {
                loading.show()
            } else {
                loading.dismiss()
            }
        })
    }

    private fun observeErrorMessage() {
        loginRegisterViewModel.errorMessage.observe(this, Observer {
            // The view model emits string resource IDs, which are resolved here in the wrapped
            // locale.
            showToast(getString(it), this@VerifyOtpActivity)
        })
    }

    private fun observeVerifyMobileNumberRespose() {
        loginRegisterViewModel.verifyMobileNumberResponse.observe(this, Observer {
            // Only a true status moves on to the home screen; otherwise the server's message is
            // shown and the user stays here.
            if (it.status) {
                openHomeScreen()
            } else {
                showToast(it.message, this@VerifyOtpActivity)
            }
        })
    }

    private fun observeResendOtpRespose() {
        loginRegisterViewModel.resendOtpResponse.observe(this, Observer {
            if (it.status) {
                if (isResendOtp) {
                    showToast("تم إعادة إرسال OTP", this@VerifyOtpActivity)
                }
            } else {
                showToast(it.message, this@VerifyOtpActivity)
            }
        })
    }


    /*--------------------------------------------------send otp and verify otp ---------------------------------------------------------*/
    private fun sendOtp() {
        verificationCode = ""
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                "+$mobile", 120, TimeUnit.SECONDS, this@VerifyOtpActivity, otpCallBack
        )
    }

    private val otpCallBack = object : PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
        override fun onVerificationCompleted(credential: PhoneAuthCredential) {
            Log.e("otpCallBack", "onVerificationCompleted")
            loginRegisterViewModel.verifyCredential(credential, verificationCode)
        }

        override fun onVerificationFailed(exception: FirebaseException) {
            exception.printStackTrace()
            Log.e("otpCallBack", "onVerificationFailed")
        }

        override fun onCodeAutoRetrievalTimeOut(verificationId: String) {
            super.onCodeAutoRetrievalTimeOut(verificationId)
            Log.e("otpCallBack", "onCodeAutoRetrievalTimeOut - $verificationId")
        }

        override fun onCodeSent(code: String, token: PhoneAuthProvider.ForceResendingToken) {
            super.onCodeSent(code, token)
            Log.e("otpCallBack", "onCodeSent - $code")
            verificationCode = code
        }
    }

    private fun openHomeScreen() {
        // The login flag is saved before navigating, so it is already set when HomeActivity
        // starts.
        sharedPreference.setValue("isLogin", true)

        val intent = Intent(this@VerifyOtpActivity, HomeActivity::class.java)
        // NEW_TASK with CLEAR_TASK removes this screen and any earlier login screens, so Back
        // cannot return to them.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        finish()
    }
}
