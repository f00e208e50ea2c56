/*
 * Logs in with a username and password, then asks for a token refresh before choosing the next
 * screen. onCreate clears the stored access and refresh tokens, so each visit starts without
 * credentials. A successful loginRegisterResponse saves both tokens and calls getRefreshToken.
 * refreshTokenResponse then overwrites the access token and opens OTP verification or home,
 * depending on getLoginUser. The invite-game flag from the launching intent is passed on to the
 * home and register screens.
 */
package com.ralratia.view.activity.loginRegister

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.ralratia.R
import com.ralratia.helper.MyContextWrapper
import com.ralratia.helper.clickAnimation
import com.ralratia.helper.getEditText
import com.ralratia.helper.getLoginUser
import com.ralratia.helper.setApplicationLanguage
import com.ralratia.helper.showToast
import com.ralratia.response.CountryListResponse
import com.ralratia.sharedPreference
import com.ralratia.view.activity.home.HomeActivity
import com.ralratia.view.dialog.Loading
import com.ralratia.viewModel.LoginRegisterViewModel
import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : AppCompatActivity() {

    val loading by lazy { Loading(this) }
    private var countryList = arrayListOf<CountryListResponse.Data.Country>()
    // Read lazily because the intent is not available when the activity is constructed. It falls
    // back to false when the extras or the key are missing. The same key string is reused when the
    // flag is passed on.
    private val isInviteGame : Boolean by lazy { intent.extras?.getBoolean("isIniviteGame",false) ?: false }
    private lateinit var loginRegisterViewModel: LoginRegisterViewModel

    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(MyContextWrapper.wrap(newBase, sharedPreference.languageStatus))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        loginRegisterViewModel = ViewModelProviders.of(this).get(LoginRegisterViewModel::class.java)
        setApplicationLanguage(this)
        // Clears any earlier session's tokens, so the only credentials present afterwards are the
        // ones observeRegisterResponse saves.
        sharedPreference.setValue("accessToken", "")
        sharedPreference.setValue("refreshToken", "")
        setClickListener()
        observeLiveData()
    }

    private fun setClickListener() {
        textForgotPassword.setOnClickListener {
            openForgotPasswordScreen()
        }
        textSignUpHere.setOnClickListener {
            openRegisterScreen()
        }
        textSubmit.setOnClickListener {
            clickAnimation(textSubmit)
            loginRegisterViewModel.login(getEditText(editUserName), getEditText(editPassword))
        }
    }

    private fun observeLiveData() {
        observeProgressVisibility()
        observeErrorMessage()
        observeRegisterResponse()
        observeCountryListResponse()
        observeRefreshTokenResponse()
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
            showToast(getString(it), this)

        })
    }

    private fun observeCountryListResponse() {
        loginRegisterViewModel.countryListResponse.observe(this, Observer {
            if (it.status) {
                countryList = it.data.countryList as ArrayList<CountryListResponse.Data.Country>
            }
        })
    }

    private fun observeRegisterResponse() {
        loginRegisterViewModel.loginRegisterResponse.observe(this, Observer {
            if (it.status) {
                // Both tokens are saved before the refresh is requested. The refresh reply later
                // replaces only the access token, so this refresh token stays stored.
                sharedPreference.setValue("accessToken", it.data.credentials.access)
                sharedPreference.setValue("refreshToken", it.data.credentials.refresh)
                loginRegisterViewModel.getRefreshToken()
            } else {
                showToast(it.message, this)
            }
        })
    }

    private fun observeRefreshTokenResponse() {
        loginRegisterViewModel.refreshTokenResponse.observe(this, Observer {
            // Only the access token is overwritten here. The phone check compares with the string
            // "0". If getLoginUser returns null, the safe call gives null, which is not "0", so
            // home opens.
            sharedPreference.setValue("accessToken", it.access)
            // An unverified phone number is verified by OTP before home opens.
            if (getLoginUser()?.isPhoneVerify == "0") openOtpValidationScreen(getLoginUser()!!.mobile) else openHomeScreen()
        })
    }

    private fun openHomeScreen() {
        // isLogin is set only on this path, so the OTP route does not set it here.
        sharedPreference.setValue("isLogin", true)
        val intent = Intent(this, HomeActivity::class.java)
        // NEW_TASK with CLEAR_TASK empties the back stack, so pressing back on home does not
        // return to login.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.putExtra("isIniviteGame",isInviteGame)
        startActivity(intent)
        finish()
    }

    // Unlike openHomeScreen, this does not finish, so the login screen stays below the OTP screen
    // on the back stack.
    fun openOtpValidationScreen(mobile:String) {
        val intent = Intent(this, VerifyOtpActivity::class.java)
        intent.putExtra("isFromLoginScreen", true)
        intent.putExtra("mobileNumber", mobile)
        startActivity(intent)
    }

    private fun openRegisterScreen() {
        val intent = Intent(this, RegisterActivity::class.java)
        // The invite flag goes along to registration, so a user who signs up instead of logging in
        // keeps it.
        intent.putExtra("isIniviteGame",isInviteGame)
        startActivity(intent)
    }

    private fun openForgotPasswordScreen() {
        startActivity(Intent(this, ForgotPasswordActivity::class.java))
    }
}
