/*
 * Shows a splash screen, reads game invite ids from the path of the launching link, and after a
 * countdown opens the language, home or login screen. The view model's progress flag drives the
 * progress bar, and its splash response loads an image with Glide. Once that image is ready, the
 * progress bar hides and a new 3-second timer starts. When the timer finishes, it clears the login
 * flag if the stored access token's app_version claim is not 10, then picks the next screen from
 * stored flags. The invite ids are written to shared preferences before home or login opens.
 */
package com.ralratia.view.activity

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.auth0.android.jwt.JWT
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.ralratia.R
import com.ralratia.applicationController
import com.ralratia.helper.MyContextWrapper
import com.ralratia.helper.setApplicationLanguage
import com.ralratia.helper.setViewVisibility
import com.ralratia.sharedPreference
import com.ralratia.view.activity.home.HomeActivity
import com.ralratia.view.activity.loginRegister.LoginActivity
import com.ralratia.viewModel.SplashViewModel
import kotlinx.android.synthetic.main.activity_splash.*

class SplashActivity : AppCompatActivity() {

    lateinit var splashViewModel: SplashViewModel
    var gameId: String = ""
    private var opponentUserId: String = ""
    // Cancelled when the screen is destroyed, so a splash left early starts no next screen.
    private var nextScreenTimer: CountDownTimer? = null


    // Wraps the base context with the stored language before any view is inflated, so resources
    // resolve in the chosen locale.
    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(
            MyContextWrapper.wrap(
                newBase,
                sharedPreference.languageStatus
            )
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        splashViewModel = ViewModelProviders.of(this).get(SplashViewModel::class.java)

        setApplicationLanguage(this)
        applicationController.setSound(true)

        observeLiveData()
        try {
            val data = intent.data
            var path: String? = null
            var segments: Array<String>? = null
            if (data != null) {
                path = data.path
            }
            Log.d("share_data", path + "")

            // Shared link path segments: /<gameId>/<opponentUserId>
            if (path != null) {
                // For "/abc/42", split gives ["", "abc", "42"], so index 1 is the game id and
                // index 2 is the opponent; dropLastWhile removes the empty entries a trailing
                // slash would add.
                segments = path.split("/").dropLastWhile { it.isEmpty() }.toTypedArray()
            }
            // With no link data, segments is null and both ids stay "". For "/abc", the get(2)
            // below throws, the catch swallows it, and gameId is "abc" while opponentUserId stays
            // "".
            gameId = segments?.get(1) ?: ""
            opponentUserId = segments?.get(2) ?: ""

            Log.e("id", "Game is = " + gameId + " , opponent user id=" + opponentUserId)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        Log.e("versionCode", 10.toString())

        // Runs for 3000 ms with 1000 ms ticks, but onTick is empty, so only onFinish matters.
        nextScreenTimer = NextScreenTimer(3000, 1000).start()
    }

    override fun onDestroy() {
        super.onDestroy()
        nextScreenTimer?.cancel()
    }


    private fun observeLiveData() {
        observeProgressVisibility()
        observeSplashImageResponse()
    }


    private fun observeProgressVisibility() {
        // The progress bar follows the view model's flag, which the image-ready listener below
        // sets to false.
        splashViewModel.progressVisibility.observe(this, Observer {
            setViewVisibility(it, progressBar)

        })

    }

    inner class NextScreenTimer(startTime: Long, interval: Long) : CountDownTimer(startTime, interval) {
        override fun onFinish() {
            // An empty token skips the version check, so the stored login flag is left as it is.
            if (sharedPreference.getString("accessToken").isNotEmpty()) {
                val jwt = JWT(sharedPreference.getString("accessToken"))
                Log.e("issuer", jwt.getClaim("app_version").asInt().toString())

                // If the token has no app_version claim, asInt gives null, which is not 10, so
                // login is cleared as well.
                val version = jwt.getClaim("app_version").asInt()
                if (version != 10) {
                    sharedPreference.setValue("isLogin", false)
                }
            }

            // Users who have not picked a language go to the language screen first, and this path
            // does not store the invite ids.
            if (sharedPreference.getBoolean("isUserLanguageSet")) {
                openLoginRegisterSelectActivity()
            } else {
                openLanguageScreen()
            }

        }

        override fun onTick(millisUntilFinished: Long) {
        }

    }

    private fun observeSplashImageResponse() {
        splashViewModel.splashResponse.observe(this, Observer {
            // A response with status false loads no image, and the progress bar keeps its state.
            if (it.status) {
                val imageUrl = it.data.splash
                Glide.with(imageSpalsh.context).load(imageUrl)
                    .listener(object : RequestListener<Drawable?> {
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable?>?,
                            isFirstResource: Boolean
                        ): Boolean {
                            // Returning false lets Glide report the failure to the target as
                            // usual; on failure neither the progress flag nor the timer is
                            // touched.
                            return false
                        }

                        override fun onResourceReady(
                            resource: Drawable?,
                            model: Any?,
                            target: Target<Drawable?>?,
                            dataSource: DataSource?,
                            isFirstResource: Boolean
                        ): Boolean {
                            // Hides progress and starts another 3-second countdown, so the next
                            // screen opens 3 s after the image shows.
                            splashViewModel.progressVisibility.value = false
                            nextScreenTimer = NextScreenTimer(3000, 1000).start()
                            return false
                        }

                    }).into(imageSpalsh)
            }

        })

    }
    private fun getSplashImage() {
        splashViewModel.getSplashImage()
    }

    private fun openLoginRegisterSelectActivity() {

        // Both paths store the invite ids: the login path passes the flag on to home.
        sharedPreference.setValue("gameId", gameId)
        sharedPreference.setValue("opponentUserId", opponentUserId)
        if (sharedPreference.getBoolean("isLogin")) {

            val intent = Intent(this, HomeActivity::class.java)
            // Launched from "/abc/42", the extra is true; launched with no link, gameId is "" and
            // the extra is false.
            if (gameId.isNotEmpty()) {
                intent.putExtra("isIniviteGame", true)
            } else {
                intent.putExtra("isIniviteGame", false)
            }
            startActivity(intent)
            finish()
            // Passing 0 for both animations makes the switch with no transition.
            overridePendingTransition(0, 0)
        } else {

            val intent = Intent(this, LoginActivity::class.java)
            if (gameId.isNotEmpty()) {
                intent.putExtra("isIniviteGame", true)
            } else {
                intent.putExtra("isIniviteGame", false)
            }
            startActivity(intent)
            finish()
            overridePendingTransition(0, 0)

        }

    }

    fun openLanguageScreen() {
        startActivity(Intent(this, ChangeLanguageActivity::class.java))
        finish()
        overridePendingTransition(0, 0)
    }
}
