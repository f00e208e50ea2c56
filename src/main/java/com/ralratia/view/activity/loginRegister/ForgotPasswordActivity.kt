/*
 * Sends a password-reset request for the typed email and shows the view model's LiveData on
 * screen. onCreate registers the observers first and the submit listener second. Submitting passes
 * the editEmail text to forgotPassword. A successful generalResponse closes the screen with no
 * animation, and a failed one shows the server's message as a toast.
 */
package com.ralratia.view.activity.loginRegister

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.ralratia.R
import com.ralratia.helper.MyContextWrapper
import com.ralratia.helper.clickAnimation
import com.ralratia.helper.getEditText
import com.ralratia.helper.showToast
import com.ralratia.sharedPreference
import com.ralratia.view.dialog.Loading
import com.ralratia.viewModel.LoginRegisterViewModel
import kotlinx.android.synthetic.main.activity_forgot_password.*

class ForgotPasswordActivity : AppCompatActivity() {

    // Lazy, so the dialog is only built the first time progressVisibility needs it, after the
    // activity already exists.
    val loading by lazy { Loading(this) }
    private lateinit var loginRegisterViewModel: LoginRegisterViewModel

    override fun attachBaseContext(newBase: Context?) {
        // Wraps the base context with the stored language so that resources resolve in that locale
        // from the start.
        super.attachBaseContext(MyContextWrapper.wrap(newBase, sharedPreference.languageStatus))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_password)
        // Scoped to this activity, so the same view model survives configuration changes. The
        // observers use this activity as lifecycle owner, so they stop when it is destroyed.
        loginRegisterViewModel = ViewModelProviders.of(this).get(LoginRegisterViewModel::class.java)
        observeLiveData()
        setClickListener()
    }

    private fun setClickListener() {

        textSubmit.setOnClickListener {
            clickAnimation(textSubmit)
            loginRegisterViewModel.forgotPassword(getEditText(editEmail))
        }
    }

    private fun observeLiveData() {
        observeProgressVisibility()
        observeErrorMessage()
        observeForgotPasswordResponse()
    }

    private fun observeProgressVisibility() {
        loginRegisterViewModel.progressVisibility.observe(this, Observer {
            if (it)
                loading.show()
            else
                loading.dismiss()
        })
    }

    private fun observeErrorMessage() {
        loginRegisterViewModel.errorMessage.observe(this, Observer {
            // errorMessage carries a string resource id, which getString resolves to text.
            showToast(getString(it), this)

        })
    }

    private fun observeForgotPasswordResponse() {
        loginRegisterViewModel.generalResponse.observe(this, Observer {
            if (it.status) {
                finish()
                // Passing 0 for both animations closes the screen with no transition.
                overridePendingTransition(0, 0)
            } else {
                showToast(it.message, this)
            }
        })
    }
}
