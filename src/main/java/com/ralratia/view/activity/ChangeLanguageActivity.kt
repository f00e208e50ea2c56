/*
 * Lets the user choose Arabic or English, saves the choice, then sends them on depending on
 * whether they are logged in. A logged-in user's current profile is resent through
 * AccountViewModel.updateProfile, and the updateProfileResponse observer then opens HomeActivity
 * or shows the returned message. Other users go straight to LoginActivity. While a request runs,
 * progressVisibility shows or hides the Loading dialog.
 */
package com.ralratia.view.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.quaveria.library.registration.pojo.CustomSharedPreferences
import com.ralratia.R
import com.ralratia.sharedPreference
import com.ralratia.helper.MyContextWrapper
import com.ralratia.helper.customWidget.AlmaraiRegularTextview
import com.ralratia.helper.profile
import com.ralratia.helper.showToast
import com.ralratia.view.activity.home.HomeActivity
import com.ralratia.view.activity.loginRegister.LoginActivity
import com.ralratia.view.dialog.Loading
import com.ralratia.viewModel.AccountViewModel

class ChangeLanguageActivity : AppCompatActivity() {

    val loading:Loading by lazy { Loading(this) }
    private lateinit var accountViewModel: AccountViewModel

    /**
     * sharedPreference.languageStatus is read only when the context attaches, so a language picked
     * on this screen does not re-wrap this activity's own context.
     */
    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(MyContextWrapper.wrap(newBase, sharedPreference.languageStatus))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_language)

        // The observers registered next read accountViewModel, so it must be assigned before
        // observeLiveData runs.
        accountViewModel = ViewModelProviders.of(this).get(AccountViewModel::class.java)

        setOnClickListener()
        observeLiveData()
    }

    private fun setOnClickListener() {
        findViewById<AlmaraiRegularTextview>(R.id.textArabic).setOnClickListener {
           setLanguage("ar")
        }
        findViewById<AlmaraiRegularTextview>(R.id.textEnglish).setOnClickListener {
            setLanguage("en")
        }
    }

    private fun observeLiveData() {
        observeProgressVisibility()
        observeProfileUpdateResponse()
    }

    private fun observeProgressVisibility() {
        accountViewModel.progressVisibility.observe(this, Observer {
            if(it)
                loading.show()
            else loading.dismiss()
        })
    }

    private fun observeProfileUpdateResponse() {
        accountViewModel.updateProfileResponse.observe(this, Observer {

            // On a failed update the user stays here and sees the message, and the language choice
            // is already saved.
            if(it.status){
                openHomescreen()
            }
            else showToast(it.message,this)
        })
    }

    private fun setLanguage(languageCode:String) {
        // All three writes happen before any navigation or network call, so they persist even if
        // the profile update later fails.
        sharedPreference.setValue("isUserLanguageSet",true)
        sharedPreference.setValue("langStatus",languageCode)
        CustomSharedPreferences.saveStringData(this,languageCode,CustomSharedPreferences.SP_KEY.LANGUAGE)

        openLoginRegisterSelectActivity()
    }

    private fun openLoginRegisterSelectActivity() {
        if(sharedPreference.getBoolean("isLogin")){
            //update user profile
            val fullname = profile?.user?.fullname ?: ""
            val countryId = profile?.user?.country?.id ?: ""
            val mobileCodeId = profile?.mobilecodeid ?: ""
            val mobile = profile?.mobile ?: ""
            val email = profile?.user?.email ?: ""
            val dob = profile?.user?.birth_date ?: ""
            val gender = profile?.user?.gender ?: ""

            accountViewModel.updateProfile(null, fullname, countryId, mobileCodeId, mobile, email,dob, gender)
        }
        else {
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
            // Passing 0 for both animations turns off the transition animation.
            overridePendingTransition(0, 0)
        }
    }

    private fun openHomescreen() {
        //open home activity
        val intent = Intent(this, HomeActivity::class.java)
        // CLEAR_TASK with NEW_TASK removes this activity and the rest of its task, so Back cannot
        // return here without calling finish().
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        overridePendingTransition(0, 0)
    }
}
