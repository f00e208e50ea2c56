/*
 * Lets the user change their password. The submit button passes the old, new and confirmation
 * fields to a ChangePasswordViewModel, and the activity reacts only through three LiveData streams
 * it observes. The progress flag shows or dismisses a Loading dialog. The error stream toasts a
 * string resource. The response either saves the returned tokens and leaves the screen, or toasts
 * the server message. onCreate must set the layout and fetch the view model before wiring
 * listeners and observers.
 */
package com.ralratia.view.activity.setting

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.ralratia.R
import com.ralratia.sharedPreference
import com.ralratia.helper.MyContextWrapper
import com.ralratia.helper.clickAnimation
import com.ralratia.helper.getEditText
import com.ralratia.helper.showToast
import com.ralratia.view.dialog.Loading
import com.ralratia.viewModel.ChangePasswordViewModel
import kotlinx.android.synthetic.main.activity_change_password.*

class ChangePasswordActivity :  AppCompatActivity() {


    // Wraps the base context with the language saved in preferences
    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(MyContextWrapper.wrap(newBase, sharedPreference.languageStatus))
    }


    // Built on first access, by whichever of show or dismiss the progress observer calls first.
    val loading : Loading by lazy {  Loading(this@ChangePasswordActivity)  }

    // Assigned in onCreate. Reading it earlier throws, so the observe methods must only run after
    // that assignment.
    private lateinit var changePasswordViewModel : ChangePasswordViewModel

    private fun observeErrorMessage(){

        changePasswordViewModel.errorMessage.observe(this@ChangePasswordActivity , Observer {

            // The stream carries a string resource id, resolved here through this activity's
            // language-wrapped resources.
            showToast(getString(it),this@ChangePasswordActivity)

        })

    }

    private fun observeProgressVisibility(){

        changePasswordViewModel.progressVisibility.observe(this, Observer {

            if (it){
                loading.show()
            }else{
                loading.dismiss()
            }

        })

    }

    private fun observeChangePasswordResponse(){

        changePasswordViewModel.changePasswordResponse.observe(this@ChangePasswordActivity , Observer {


            // On success, store the new credentials before leaving the screen
            if (it.status){
                sharedPreference.setValue("accessToken",it.data.credentials.access)
                sharedPreference.setValue("refreshToken",it.data.credentials.refresh)
                onBackPressed()
            }else{
                showToast(it.message,this)
            }


        })

    }

    private fun setClickListener(){

        imageBack.setOnClickListener {

            onBackPressed()

        }

        textSubmit.setOnClickListener{

            clickAnimation(textSubmit)


            // No check is made here; all three values go to the view model exactly as typed.
            changePasswordViewModel.changePassword(getEditText(editOldPassword),getEditText(editNewPassword),getEditText(editConfirmPassword))

        }



    }

    private fun observeLiveData(){
        observeProgressVisibility()
        observeErrorMessage()
        observeChangePasswordResponse()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)

        // Scoped to this activity, so the same instance and its LiveData outlive a configuration
        // change such as rotation.
        changePasswordViewModel = ViewModelProviders.of(this).get(ChangePasswordViewModel::class.java)

        setClickListener()
        observeLiveData()
    }
}
