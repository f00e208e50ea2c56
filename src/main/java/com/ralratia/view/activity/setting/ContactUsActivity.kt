/*
 * Sends a contact message through AccountViewModel, built from the loaded profile's name plus the
 * email, title and message fields. The activity observes three LiveData streams. Progress toggles
 * a Loading dialog, and errors show a string resource as a toast. A successful contact response
 * leaves the screen, while a failed one toasts its message. The view model must be fetched in
 * onCreate before any observer is registered.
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
import com.ralratia.helper.profile
import com.ralratia.helper.showToast
import com.ralratia.view.dialog.Loading
import com.ralratia.viewModel.AccountViewModel
import kotlinx.android.synthetic.main.activity_contact_us.*

class ContactUsActivity : AppCompatActivity() {

    // Wraps the base context with the language saved in preferences
    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(MyContextWrapper.wrap(newBase, sharedPreference.languageStatus))
    }

    // Created lazily on its first show or dismiss call.
    val loading : Loading by lazy {  Loading(this)  }

    private lateinit var accountViewModel : AccountViewModel

    private fun observeErrorMessage(){

        accountViewModel.errorMessage.observe(this, Observer {

            showToast(getString(it),this)

        })

    }

    private fun observeProgressVisibility(){

        accountViewModel.progressVisibility.observe(this, Observer {

            if (it){
                loading.show()
            }else{
                loading.dismiss()
            }

        })

    }

    private fun observeContactUsResponse(){

        accountViewModel.contactUsResponse.observe(this, Observer {


            // Success leaves without any confirmation toast. Failure keeps the screen open with
            // its typed text.
            if (it.status){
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

        textSubmit.setOnClickListener {
            clickAnimation(textSubmit)

            // Falls back to an empty name when no profile is loaded
            accountViewModel.sendContactUs(profile?.fullname ?: "",getEditText(editEmail),getEditText(editTitle),getEditText(editMessage))
        }

    }

    private fun observeLiveData(){
        observeProgressVisibility()
        observeErrorMessage()
        observeContactUsResponse()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_us)

        // Scoped to this activity, so the instance survives rotation. An observer registered again
        // after rotation receives the last posted value, including an earlier response.
        accountViewModel = ViewModelProviders.of(this).get(AccountViewModel::class.java)

        setClickListener()
        observeLiveData()

    }
}
