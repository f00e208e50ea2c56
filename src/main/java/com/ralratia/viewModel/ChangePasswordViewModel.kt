/*
 * Checks the three password fields locally and calls the change-password repository only when they
 * pass. Failures are reported as resource ids in errorMessage.
 */
package com.ralratia.viewModel

import androidx.lifecycle.MutableLiveData
import com.ralratia.R
import com.ralratia.repository.ChangePasswordRepository
import com.ralratia.response.LoginRegisterResponse

class ChangePasswordViewModel : BaseViewModel(){
    var changePasswordResponse = MutableLiveData<LoginRegisterResponse>()

    fun changePassword(oldPassword : String, newPassword : String, confirmPassword : String) {
        if(checkValidationChangePassword(oldPassword, newPassword, confirmPassword)) {
            ChangePasswordRepository().callChangePasswordAPI(
                progressVisibility, changePasswordResponse,
                oldPassword, newPassword, confirmPassword)
        }
    }

    /**
     * The order of checks matters: empty fields first, then mismatch, then reuse. For example, old
     * "a", new "b", confirm "c" yields passwordMismatch. Old "a", new "a", confirm "a" gets past
     * the mismatch test and fails as oldpasswordMatch.
     */
    fun checkValidationChangePassword(oldPassword: String, newPassword : String, confirmPassword: String) : Boolean {
        return if(oldPassword.isEmpty() or newPassword.isEmpty() or confirmPassword.isEmpty()) {
            errorMessage.value = R.string.enterAllDetail
            false
        } else if(newPassword != confirmPassword) {
            errorMessage.value = R.string.passwordMismatch
            false
        } else if(oldPassword == newPassword) {
            errorMessage.value = R.string.oldpasswordMatch
            false
        } else {
            true
        }
    }
}
