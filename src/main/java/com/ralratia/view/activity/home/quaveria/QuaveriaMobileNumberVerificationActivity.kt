/*
 * Asks for a mobile number, checks it with the server through QuaveriaViewModel, and routes to
 * registration or password login based on the returned status. A valid submit calls
 * mobileNumberVerification. The result comes back on quaveriaMobileNumberVerificationResponse, and
 * progressVisibility drives the Loading dialog in the meantime. The number passed to the next
 * screen is read from the edit field again when the response arrives, not kept from the submit.
 */
package com.ralratia.view.activity.home.quaveria

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.ralratia.R
import com.ralratia.helper.getEditText
import com.ralratia.helper.showToast
import com.ralratia.response.QuaveriaMobileNumberVerificationResponse
import com.ralratia.view.activity.home.QuaveriaRegistrationActivity
import com.ralratia.view.dialog.Loading
import com.ralratia.viewModel.QuaveriaViewModel
import kotlinx.android.synthetic.main.activity_quaveria_mobile_number_verification.*

class QuaveriaMobileNumberVerificationActivity : AppCompatActivity() {
    val loading by lazy { Loading(this) }

    private lateinit var quaveriaViewModel: QuaveriaViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quaveria_mobile_number_verification)
        quaveriaViewModel = ViewModelProviders.of(this).get(QuaveriaViewModel::class.java)
        setClickListener()
        observeLiveData()
    }

    private fun setClickListener() {
        btnSubmit.setOnClickListener {
            // Only the character count is checked: "1234567" is rejected and "12345678" is
            // accepted, whatever the characters are.
            if (getEditText(editMobileNumber).length != 8) {
                showToast("Enter 8 digit mobile number", this@QuaveriaMobileNumberVerificationActivity);
            } else {
                quaveriaViewModel.mobileNumberVerification(getEditText(editMobileNumber))
            }
        }
    }

    private fun observeLiveData() {
        observeProgressVisibility()
        observeQuaveriaMobileNumberVerificationResponse()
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

    private fun observeQuaveriaMobileNumberVerificationResponse() {

        quaveriaViewModel.quaveriaMobileNumberVerificationResponse.observe(this, object : Observer<QuaveriaMobileNumberVerificationResponse> {
            override fun onChanged(it: QuaveriaMobileNumberVerificationResponse) {
                // 83 leads to registration, 206 to login, anything else is shown as an error
                if (it.gStatus == 83) {
                    // The field is read at response time, so an edit made while the request was
                    // pending is the number that gets forwarded.
                    openQuaveriaRegistrationScreen(getEditText(editMobileNumber))
                } else if (it.gStatus == 206) {
                    openQuaveriaLoginScreen(getEditText(editMobileNumber))
                } else {
                    // This screen shows gErrorDescription, while the login screen shows
                    // gStatusDescription.
                    showToast(it.gErrorDescription, this@QuaveriaMobileNumberVerificationActivity)
                }
            }

        })
    }

    // The number goes under the same "mobileNumber" extra key used for the login screen.
    private fun openQuaveriaRegistrationScreen(mobileNumber: String) {
        val intent = Intent(this@QuaveriaMobileNumberVerificationActivity, QuaveriaRegistrationActivity::class.java)
        intent.putExtra("mobileNumber", mobileNumber)
        // This activity is not finished, so Back from the next screen returns here with the number
        // still entered.
        startActivity(intent)
    }

    private fun openQuaveriaLoginScreen(mobileNumber: String) {
        val intent = Intent(this@QuaveriaMobileNumberVerificationActivity, QuaveriaLoginPasswordActivity::class.java)
        // The "mobileNumber" key must match the one QuaveriaLoginPasswordActivity reads, or it will
        // get an empty number.
        intent.putExtra("mobileNumber", mobileNumber)
        startActivity(intent)
    }
}
