/*
 * Validates the profile and contact-us forms and, only when every check passes, forwards the
 * values to a new repository instance. Each call also passes the shared progressVisibility and a
 * LiveData for that action. A failed check puts a string resource id into the inherited
 * errorMessage and makes no call. Picture changes skip validation entirely. The view observes the
 * three response fields, which this class hands to repository calls but never assigns itself.
 */
package com.ralratia.viewModel

import android.net.Uri
import androidx.lifecycle.MutableLiveData
import com.ralratia.R
import com.ralratia.helper.isValidEmail
import com.ralratia.repository.ProfileRepository
import com.ralratia.repository.SettingRepository
import com.ralratia.response.GeneralResponse
import java.io.File

class AccountViewModel : BaseViewModel() {

    /**
     * Each response LiveData belongs to one action, so the view can tell a profile update, a
     * picture upload and a contact message apart.
     */
    val updateProfileResponse = MutableLiveData<GeneralResponse>()
    val updateProfilePictureResponse =
        MutableLiveData<GeneralResponse>()
    val contactUsResponse = MutableLiveData<GeneralResponse>()

    fun updateProfile(
        profileUri: Uri?,
        fullname: String,
        countryId: String,
        phoneCodeId: String,
        mobile: String,
        email: String,
        birthDay: String,
        gender: String
    ) {
        if (checkRegisterValidation(
                fullname,
                countryId,
                phoneCodeId,
                mobile,
                email,
                birthDay,
                gender
            )
        ) {
            // Reached only when checkRegisterValidation returned true. profileUri may be null and
            // is forwarded as is, alongside the eight strings in declared order.
            ProfileRepository().callUpdateProfileAPI(
                progressVisibility,
                updateProfileResponse,
                profileUri,
                fullname,
                countryId,
                phoneCodeId,
                mobile,
                email,
                birthDay,
                gender
            )

        }
    }

    fun sendContactUs(name: String, email: String, title: String, message: String) {
        if (checkContactUsValidation(name, email, title, message)) {
            SettingRepository().callSendContactUsAPI(
                progressVisibility,
                contactUsResponse,
                name,
                email,
                title,
                message
            )
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so only one message is shown.
     * With an empty fullname and a bad email, the user sees enterFullname. Because `or` does not
     * short-circuit, isValidEmail is called even when email is empty.
     */
    private fun checkRegisterValidation(
        fullname: String,
        countryId: String,
        countryMobileId: String,
        mobile: String,
        email: String,
        birthDay: String,
        gender: String
    ): Boolean {
        if (fullname.isEmpty()) {
            errorMessage.value = R.string.enterFullname
            return false
        } else if (email.isEmpty() or !isValidEmail(email)) {
            errorMessage.value = R.string.enterValidEmailAddress
            return false
        } else if (birthDay.isEmpty()) {
            errorMessage.value = R.string.enterBirthday
            return false
        } else if (gender.isEmpty()) {
            errorMessage.value = R.string.selectYourGender
            return false
        }

        return true
    }

    /**
     * This follows the same first-failure rule as the profile check, in the order title, email,
     * message. With a valid email but an empty title and message, only enterTitle is reported.
     */
    private fun checkContactUsValidation(
        fullname: String,
        email: String,
        title: String,
        message: String
    ): Boolean {
        if (title.isEmpty()) {
            errorMessage.value = R.string.enterTitle
            return false
        } else if (email.isEmpty() or !isValidEmail(email)) {
            errorMessage.value = R.string.enterValidEmailAddress
            return false
        } else if (message.isEmpty()) {
            errorMessage.value = R.string.enterMessage
            return false
        }

        return true
    }

    /**
     * There is no validation step here: the call goes straight to the repository. uploadUri may be
     * null, while sendFile must be a non-null File.
     */
    fun changeProfilePicture(
        uploadUri: Uri?,
        sendFile: File
    ) {
        ProfileRepository().callUpdateProfilePictureAPI(
            progressVisibility,
            updateProfilePictureResponse,
            uploadUri,
            sendFile
        )
    }
}
