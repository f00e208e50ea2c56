/*
 * Collects a password for a mobile number handed over by the previous screen and logs the customer
 * in with two server steps through QuaveriaViewModel. Pressing submit builds a customer-login
 * request; its result arrives on quaveriaLoginResponse, and a success there starts
 * userLoginRegisterInQuaveria, whose result on userRegisterQuaveriaResponse opens HomeActivity.
 * progressVisibility from the same view model shows or hides one shared Loading dialog. The view
 * model has to be assigned in onCreate before the click listener and observers that use it are set
 * up.
 */
package com.ralratia.view.activity.home.quaveria

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.ralratia.R
import com.ralratia.sharedPreference
import com.ralratia.helper.getEditText
import com.ralratia.helper.showToast
import com.ralratia.response.QuaveriaLoginResponse
import com.ralratia.response.CustomerLoginRequest
import com.ralratia.response.GeneralResponse
import com.ralratia.view.activity.home.HomeActivity
import com.ralratia.view.dialog.Loading
import com.ralratia.viewModel.QuaveriaViewModel
import kotlinx.android.synthetic.main.activity_quaveria_login_password.*

class QuaveriaLoginPasswordActivity : AppCompatActivity() {
    // The dialog is only created the first time progressVisibility reports a value.
    val loading by lazy { Loading(this) }

    private lateinit var quaveriaViewModel: QuaveriaViewModel

    // Read once from the launching intent's "mobileNumber" extra. It is an empty string when there
    // are no extras or no such key. The same value is sent in both the login step and the register
    // step.
    val mobileNumber: String by lazy {
        intent.extras?.getString("mobileNumber", "") ?: ""
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quaveria_login_password)
        // The view model is scoped to this activity, so it survives configuration changes, and on
        // re-observe LiveData delivers its latest value again.
        quaveriaViewModel = ViewModelProviders.of(this).get(QuaveriaViewModel::class.java)
        setClickListener()
        observeLiveData()
    }

    private fun setClickListener() {
        btnSubmit.setOnClickListener {
            // Only an empty password is rejected here; there is no length or format check.
            if (getEditText(editPassword).isEmpty()) {
                showToast("Please enter password", this@QuaveriaLoginPasswordActivity)
            } else {
                // Only the device id from shared preferences, the typed password, the mobile
                // number and the OS release vary here; the other fields are fixed values. The
                // "LOGIN_CUSTOMER" trans type pairs with the "LOGIN_CUSTOMER_RESPONSE" check in
                // observeQuaveriaLoginResponse.
                val request = CustomerLoginRequest()
                request.deviceIdNumber = sharedPreference.deviceId
                request.ipAddress = ""
                request.login_pin = getEditText(editPassword)
                request.mobileNumber = mobileNumber
                request.deviceType = 5
                request.lat = "0.00"
                request.lon = "0.00"
                request.gcmRegistrationId = ""
                request.walletUser = "WALLET_USER_PLACEHOLDER"
                request.walletApplicationVersion = "8.8"
                request.deviceOsVersionDetails1 = android.os.Build.VERSION.RELEASE
                request.deviceOsVersionDetails2 = "Android"
                request.g_transType = "LOGIN_CUSTOMER"
                quaveriaViewModel.quaveriaLogin(request)
            }
        }
    }

    // Each observer is tied to this activity's lifecycle, so callbacks stop once it is destroyed.
    private fun observeLiveData() {
        observeProgressVisibility()
        observeQuaveriaLoginResponse()
        observeUserRegisterQuaveriaRespose()
    }

    private fun observeProgressVisibility() {
        quaveriaViewModel.progressVisibility.observe(this, object : Observer<Boolean> {
            override fun onChanged(it: Boolean) {
                if (it) {
                    loading.show()
                } else {
                    loading.dismiss()
                }
            }

        })
    }

    private fun observeQuaveriaLoginResponse() {
        quaveriaViewModel.quaveriaLoginResponse.observe(this, object : Observer<QuaveriaLoginResponse> {
            override fun onChanged(it: QuaveriaLoginResponse) {
                // A successful login is handled by the user register observer
                if (!(it.gStatus == 0 && it.gResponseTransType == "LOGIN_CUSTOMER_RESPONSE")) {
                    // Both conditions must hold for success. A gStatus of 0 with any other
                    // response type still shows the server's description here.
                    showToast(it.gStatusDescription, this@QuaveriaLoginPasswordActivity)
                } else quaveriaViewModel.userLoginRegisterInQuaveria(mobileNumber, true)

            }

        })
    }

    private fun observeUserRegisterQuaveriaRespose() {
        quaveriaViewModel.userRegisterQuaveriaResponse.observe(this, object : Observer<GeneralResponse> {
            override fun onChanged(it: GeneralResponse) {
                // A false status shows nothing and leaves the user on this screen.
                if (it.status) {
                    showToast("Login Success", this@QuaveriaLoginPasswordActivity)
                    val intent = Intent(this@QuaveriaLoginPasswordActivity, HomeActivity::class.java)
                    // Clearing the task means Back from HomeActivity cannot return to the Quaveria
                    // login screens.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(intent)
                    // Passing 0 for both animations opens HomeActivity without a transition.
                    overridePendingTransition(0, 0)
                }
            }

        })
    }
}
