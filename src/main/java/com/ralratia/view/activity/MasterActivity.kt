/*
 * Each subclass supplies its layout and header image; onCreate sets the language, inflates, wires
 * the settings and wallet clicks and subscribes to MasterViewModel, and onResume requests the
 * profile. A good reply is saved as profileData, the image is loaded and two LiveData are set for
 * the subclass; a maintenance flag swaps in MaintenanceActivity, and forceLogout restarts at
 * LoginActivity in a cleared task.
 */
package com.ralratia.view.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.gson.Gson
import com.ralratia.R
import com.ralratia.helper.MyContextWrapper
import com.ralratia.helper.profile
import com.ralratia.helper.loadImage
import com.ralratia.helper.setApplicationLanguage
import com.ralratia.sharedPreference
import com.ralratia.view.activity.loginRegister.LoginActivity
import com.ralratia.view.activity.setting.SettingActivity
import com.ralratia.view.activity.wallet.WalletActivity
import com.ralratia.viewModel.MasterViewModel

/**
 * Base of the screens with the profile header. It inflates the subclass layout, keeps the stored
 * profile fresh on every resume and tells the subclass through masterViewModel.
 */
abstract class MasterActivity : AppCompatActivity() {

    lateinit var masterViewModel: MasterViewModel

    abstract fun index(): Int

    abstract fun inflateLayoutId(): Int

    /**
     * Nullable; the result goes straight to loadImage on each successful profile reply.
     */
    abstract fun profileImageView(): ImageView?

    override fun attachBaseContext(newBase: Context?) {
        // The base context is wrapped with the stored languageStatus before any resources are
        // read, so the activity's strings follow it.
        super.attachBaseContext(MyContextWrapper.wrap(newBase, sharedPreference.languageStatus))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setApplicationLanguage(this)
        // setContentView must come before the findViewById calls below; their ?. lets a layout
        // without imageSetting or textWalletBalance skip that click.
        setContentView(inflateLayoutId())
        masterViewModel = ViewModelProviders.of(this).get(MasterViewModel::class.java)

        findViewById<ImageView>(R.id.imageSetting)?.setOnClickListener {
            startActivity(Intent(this, SettingActivity::class.java))
        }
        // The header's wallet figure opens the wallet
        findViewById<View>(R.id.textWalletBalance)?.setOnClickListener {
            startActivity(Intent(this, WalletActivity::class.java))
        }
        observeProfileResponse()
        observeForceLogout()

        // The balance is fetched only at creation, and only when profile, its user and a linked
        // quaveria are all non-null.
        profile?.user?.quaveria?.let { masterViewModel.getQuaveriaWalletBalance(it.number) }
    }

    override fun onResume() {
        super.onResume()
        // Runs right after onCreate as well as on each return, so every showing of the screen
        // makes one profile request.
        masterViewModel.getProfileData("")
    }

    private fun observeProfileResponse() {
        masterViewModel.profileResponse.observe(this, Observer {
            // Checked before status, so maintenance wins even when status is true.
            if (it.isServerMaintenance == "1") {
                startActivity(Intent(this, MaintenanceActivity::class.java).putExtra("message", it.message))
                finish()
            } else if (it.status) {
                // Stored before the subclass is told, as it reads the profile from the preference.
                sharedPreference.setValue("profileData", Gson().toJson(it.data))
                loadImage(profileImageView(), it.data.user.profile_pic, R.drawable.profile_pic_holder)
                masterViewModel.userFullNameAvailable.value = true
                masterViewModel.profileResponseAdvertisement.value = it
            }
        })
    }

    private fun observeForceLogout() {
        masterViewModel.forceLogout.observe(this, Observer {
            if (it) {
                sharedPreference.setValue("isLogin", false)
                val intent = Intent(this, LoginActivity::class.java)
                // NEW_TASK with CLEAR_TASK removes every activity in the task, so back from login
                // cannot reach a signed-in screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
                // 0, 0 removes the switch animation.
                overridePendingTransition(0, 0)
            }
        })
    }
}
