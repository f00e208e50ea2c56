/*
 * Handles login, registration, password recovery and phone verification. Input checks run first
 * and report problems by setting the inherited errorMessage to a string resource and stopping;
 * only input that passes reaches a repository. Login and registration both deliver into
 * loginRegisterResponse, and both OTP paths deliver into verifyMobileNumberResponse.
 * verifyCredential signs in with Firebase first and calls the backend only when that sign-in
 * succeeds.
 */
package com.ralratia.viewModel

import androidx.lifecycle.MutableLiveData
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.PhoneAuthCredential
import com.ralratia.R
import com.ralratia.helper.hasData
import com.ralratia.helper.isValidEmail
import com.ralratia.repository.ForgotPasswordRepository
import com.ralratia.repository.LoginRepository
import com.ralratia.repository.RegisterRepository
import com.ralratia.response.GeneralResponse
import com.ralratia.response.LoginRegisterResponse
import com.ralratia.response.VerifiyOtpResponse

class LoginRegisterViewModel : BaseViewModel() {

    /**
     * Shared by registerUser and login, so an observer gets the result of whichever ran last.
     */
    var loginRegisterResponse = MutableLiveData<LoginRegisterResponse>()
    var verifyMobileNumberResponse = MutableLiveData<VerifiyOtpResponse>()
    var resendOtpResponse = MutableLiveData<GeneralResponse>()

    /**
     * confirmPassword and the two checkbox flags are used only for validation and are not sent to
     * the repository.
     */
    fun registerUser(
        userName: String,
        password: String,
        confirmPassword: String,
        fullname: String,
        countryId: String,
        countryMobileId: String,
        mobile: String,
        email: String,
        birthDay: String,
        gender: String,
        isChecked: Boolean,
        isCheckedQuaveria: Boolean
    ) {
        if (checkRegisterValidation(
                userName,
                password,
                confirmPassword,
                fullname,
                countryId,
                countryMobileId,
                mobile,
                email,
                birthDay,
                gender,
                isChecked, isCheckedQuaveria
            )
        ) {
            RegisterRepository().callRegisterAPI(
                progressVisibility,
                loginRegisterResponse,
                userName,
                password,
                fullname,
                countryId,
                countryMobileId,
                mobile,
                email,
                birthDay,
                gender
            )
        }
    }

    /**
     * Checks run in order, so with both fields empty only the username message is shown.
     */
    fun login(userName: String, password: String) {
        if (userName.isEmpty()) {
            errorMessage.value = R.string.enterUsername
            return
        }

        if (password.isEmpty()) {
            errorMessage.value = R.string.enterPassword
            return
        }

        LoginRepository().callLoginAPI(progressVisibility, loginRegisterResponse, userName, password)
    }

    fun forgotPassword(email: String) {
        if (email.isEmpty()) {
            errorMessage.value = R.string.enterUsername
            return
        }

        // The result goes into the inherited generalResponse, not into a field declared in this
        // class.
        ForgotPasswordRepository().callForgotPasswordAPI(progressVisibility, generalResponse, email)
    }

    /**
     * Checks run in a fixed order; the first failure sets errorMessage and returns false, so each
     * attempt shows only one message.
     */
    private fun checkRegisterValidation(
        userName: String,
        password: String,
        confirmPassword: String,
        name: String,
        nationality: String,
        selectedCountryCode: String,
        mobileNumber: String,
        emailAddress: String,
        year: String,
        gender: String,
        checked: Boolean,
        checkedQuaveria: Boolean
    ): Boolean {

        if (userName.isEmpty()) {
            errorMessage.value = R.string.enterUsername
            return false
        }
        if (password.isEmpty() || confirmPassword.isEmpty()) {
            errorMessage.value = R.string.enterPassword
            return false
        }

        if (password != confirmPassword) {
            errorMessage.value = R.string.passwordMismatch
            return false
        }

        if (name.isEmpty()) {
            errorMessage.value = R.string.enterFullname
            return false
        }
        if (nationality.isEmpty()) {
            errorMessage.value = R.string.selectCountry
            return false
        }
        // isEmpty short-circuits the OR, so isValidEmail only ever sees non-empty input.
        if (emailAddress.isEmpty() || !isValidEmail(emailAddress)) {
            errorMessage.value = R.string.enterValidEmailAddress
            return false
        }
        if (year.isEmpty()) {
            errorMessage.value = R.string.enterBirthday
            return false
        }
        if (gender.isEmpty()) {
            errorMessage.value = R.string.selectYourGender
            return false
        }
        if (!checked) {
            errorMessage.value = R.string.pleaseAcceptTerms
            return false
        }
        // Either box left unchecked produces the same pleaseAcceptTerms message.
        if (!checkedQuaveria) {
            errorMessage.value = R.string.pleaseAcceptTerms
            return false
        }
        return true
    }


    /**
     * Only the typed otp is sent, and only when hasData accepts it; otherwise nothing happens and
     * no error is shown.
     */
    fun verifyOtp(verificationCode: String, otp: String) {
        if (hasData(otp)) {
            LoginRepository().callVerifyOtpAPI(progressVisibility, verifyMobileNumberResponse, otp)
        }
    }

    /**
     * Progress is turned on before the asynchronous Firebase sign-in and off in its listener; the
     * backend call then manages progress itself. A failed sign-in sets no error message.
     */
    fun verifyCredential(credential: PhoneAuthCredential, verificationCode: String) {
        progressVisibility.value = true
        val firebaseAuth = FirebaseAuth.getInstance()
        firebaseAuth.signInWithCredential(credential).addOnCompleteListener { task ->
            progressVisibility.value = false
            if (task.isSuccessful) {
                LoginRepository().callVerifyOtpAPI(
                    progressVisibility,
                    verifyMobileNumberResponse,
                    verificationCode
                )
            }
            // Runs whether or not the sign-in succeeded, so no Firebase session is kept after
            // verification.
            firebaseAuth.signOut()
        }
    }

    /**
     * The resend result goes into its own field, separate from the verification result.
     */
    fun resendOtp() {
        LoginRepository().callResendOtpAPI(progressVisibility, resendOtpResponse)
    }

}
