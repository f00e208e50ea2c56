/*
 * Runs the settings screen. It toggles game sound, opens the profile, password, document, contact,
 * language and share screens, and asks for confirmation before logging out. On each resume it
 * requests profile data from AccountViewModel, and the observer registered in onCreate writes each
 * successful response into shared preferences as JSON under "profileData". The popup and list
 * dialogs call back into this activity through AlertDialogListener and OnListItemSelect, and the
 * activity decides what to do by matching the type string the dialog was created with.
 */
package com.ralratia.view.activity.setting

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.gson.Gson
import com.fensavik.listener.AlertDialogListener
import com.ralratia.R
import com.ralratia.applicationController
import com.ralratia.helper.MyContextWrapper
import com.ralratia.helper.clickAnimation
import com.ralratia.helper.customWidget.MediumTextview
import com.ralratia.helper.setApplicationLanguage
import com.ralratia.listener.OnListItemSelect
import com.ralratia.sharedPreference
import com.ralratia.view.activity.ChangeLanguageActivity
import com.ralratia.view.activity.home.HomeActivity
import com.ralratia.view.activity.loginRegister.LoginActivity
import com.ralratia.view.dialog.AlertPopupDialog
import com.ralratia.view.dialog.ChooseItemDialog
import com.ralratia.viewModel.AccountViewModel

import java.util.ArrayList

class SettingActivity : AppCompatActivity(), AlertDialogListener, OnListItemSelect
{
    private lateinit var accountViewModel: AccountViewModel
    private lateinit var chooseItemDialog: ChooseItemDialog

    // Wraps the base context with the stored language status before any layout is inflated, so
    // resources resolve in that language; a new language only takes effect when the activity is
    // recreated.
    override fun attachBaseContext(newBase: Context?)
    {
        super.attachBaseContext(MyContextWrapper.wrap(newBase, sharedPreference.languageStatus))
    }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)

        // Scoped to this activity, so the view model outlives configuration changes; it must be
        // assigned here because onResume calls it right after onCreate.
        accountViewModel = ViewModelProviders.of(this).get(AccountViewModel::class.java)

        // The observer is registered once here, so every later fetch from onResume delivers into
        // the same observer.
        setClickListener()
        observeLiveData()
    }

    override fun onResume()
    {
        super.onResume()
        // Re-fetches on every resume, including returns from the screens opened below, so the
        // cached profile JSON is refreshed each time.
        accountViewModel.getProfileData("")
        setGameSound()
    }

    // Sets the icon and label from the stored sound flag; it runs on resume and after each toggle,
    // so the UI always shows the current stored value.
    private fun setGameSound()
    {
        if (sharedPreference.gameSound)
        {
            findViewById<ImageView>(R.id.imageSound).setImageResource(R.drawable.sound_on)
            findViewById<MediumTextview>(R.id.textSound).text = getString(R.string.soundOn)
        }
        else
        {
            findViewById<ImageView>(R.id.imageSound).setImageResource(R.drawable.sound_off)
            findViewById<MediumTextview>(R.id.textSound).text = getString(R.string.soundOff)
        }
    }

    private fun setClickListener()
    {
        findViewById<ImageView>(R.id.imageBack).setOnClickListener {
            onBackPressed()
        }
        findViewById<LinearLayout>(R.id.linearSound).setOnClickListener {
            clickAnimation(findViewById<LinearLayout>(R.id.linearSound))
            // Inverts the current flag. Turning sound off stores false and stops the shared media
            // player; turning it on stores true and asks applicationController to start sound.
            // setGameSound then re-reads the flag to redraw the row.
            if (sharedPreference.gameSound)
            {
                sharedPreference.setValue("isSoundOn", false)
                applicationController.mediaPlayer.stop()
            }
            else
            {
                sharedPreference.setValue("isSoundOn", true)
                applicationController.setSound(true)
            }
            setGameSound()
        }
        findViewById<LinearLayout>(R.id.linearUpdateProfile).setOnClickListener {
            clickAnimation(findViewById<LinearLayout>(R.id.linearUpdateProfile))
            openUpdateProfileScreen()
        }
        findViewById<MediumTextview>(R.id.textChangePassword).setOnClickListener {
            clickAnimation(findViewById<MediumTextview>(R.id.textChangePassword))
            openChangePasswordActivity()
        }
        findViewById<MediumTextview>(R.id.textTermsConditions).setOnClickListener {
            clickAnimation(findViewById<MediumTextview>(R.id.textTermsConditions))
            openDocumentScreen()
        }
        findViewById<MediumTextview>(R.id.textContactUs).setOnClickListener {
            clickAnimation(findViewById<MediumTextview>(R.id.textContactUs))
            openContactUsScreen()
        }
        findViewById<MediumTextview>(R.id.textShareApp).setOnClickListener {
            clickAnimation(findViewById<MediumTextview>(R.id.textShareApp))
            // Builds a plain-text ACTION_SEND carrying the store link and lets the user pick the
            // target app from a chooser.
            val shareIntent = Intent()
            shareIntent.type = "text/plain"
            shareIntent.action = Intent.ACTION_SEND
            val shareMessage = "https://play.google.com/store/apps/details?id=com.ralratia"
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage)
            shareIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            startActivityForResult(Intent.createChooser(shareIntent, null), 100)
        }
        findViewById<MediumTextview>(R.id.textChangeLanguage).setOnClickListener {
            openChangeLanguageScreen()
        }
        findViewById<MediumTextview>(R.id.textLogout).setOnClickListener {
            clickAnimation(findViewById<MediumTextview>(R.id.textLogout))
            // Position 0 and type "alertTypeLogout" are passed to the popup, and its positive
            // press returns that type to onAlertPositivePress, where it selects the logout branch.
            val customAlertDialog = AlertPopupDialog(this@SettingActivity, getString(R.string.areYouSureLogout), getString(
                R.string.yes), 0, "alertTypeLogout", this)
            customAlertDialog.show()
            // The background is cleared after show, so only the dialog's own layout is visible.
            customAlertDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    private fun observeLiveData()
    {
        observeProfileResponse()
    }

    private fun observeProfileResponse()
    {
        // The observer is tied to this activity's lifecycle. Only responses with status true are
        // cached; failed responses are ignored and the previous "profileData" stays.
        accountViewModel.profileResponse.observe(this, Observer { response ->
            if (response.status)
            {
                val gson = Gson()
                val json = gson.toJson(response.data)
                sharedPreference.setValue("profileData", json)
            }
        })
    }

    private fun openUpdateProfileScreen()
    {
        startActivity(Intent(this, ProfileUpdateActivity::class.java))
    }

    private fun openDocumentScreen()
    {
        startActivity(Intent(this, DocumentActivity::class.java))
    }

    private fun openChangePasswordActivity()
    {
        startActivity(Intent(this, ChangePasswordActivity::class.java))
    }

    private fun openContactUsScreen()
    {
        startActivity(Intent(this, ContactUsActivity::class.java))
    }

    private fun openChangeLanguageScreen()
    {
        startActivity(Intent(this, ChangeLanguageActivity::class.java))
    }

    private fun openChooseItemDialog(data: ArrayList<String>, type: String)
    {
        // Kept in a field so onItemSelect can dismiss the same dialog instance.
        chooseItemDialog = ChooseItemDialog(this, data, type)
        chooseItemDialog.show()
        chooseItemDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onAlertPositivePress(position: Int, type: String)
    {
        if (type == "alertTypeLogout")
        {
            // Sends logout with the stored refresh token without waiting for it, clears the login
            // flag, then starts login with NEW_TASK|CLEAR_TASK so back cannot return to this
            // screen. The zero transition suppresses the animation.
            accountViewModel.logout(sharedPreference.getString("refreshToken"))
            sharedPreference.setValue("isLogin", false)
            val intent = Intent(this, LoginActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
            overridePendingTransition(0, 0)
        }
    }

    override fun onItemSelect(position: Int, data: String, type: String)
    {
        chooseItemDialog.dismiss()
        // Position 0 stores "en" and any other position stores "ar"; for example, position 1 gives
        // "ar". Home is then started on a cleared task, so every screen is rebuilt in the new
        // language.
        if (type == "CHANGE_LANGUAGE")
        {
            if (position == 0)
            {
                sharedPreference.setValue("langStatus", "en")
            }
            else
            {
                sharedPreference.setValue("langStatus", "ar")
            }

            setApplicationLanguage(this)
            val intent = Intent(this, HomeActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
            overridePendingTransition(0, 0)
        }
    }

    // Cancelling the list dialog needs no action here.
    override fun onItemCancel(type: String)
    {
    }
}
