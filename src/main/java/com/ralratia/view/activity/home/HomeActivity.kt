/*
 * Runs the home screen: it shows the user's name and wallet balance, a sponsor banner or a
 * countdown to the next advertisement, the game entry, and an entry for registering or logging in
 * to the Quaveria wallet. onCreate wires click handlers and LiveData observers on masterViewModel,
 * and the shared profile object drives what is visible. A game tap may pass through an
 * advertisement dialog and the browser before reaching phase selection. Quaveria screens report
 * back through onActivityResult result codes, which feed the MyListener methods. Those methods
 * raise alert popups whose positive press can start another Quaveria screen, and that screen
 * reports back the same way.
 */
package com.ralratia.view.activity.home

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.ImageView
import com.quaveria.library.registration.login.MobileNumberVerification
import com.quaveria.library.registration.login.MyListener
import com.quaveria.library.registration.pojo.AlertMessage
import com.quaveria.library.registration.pojo.DeviceChangeResponse
import com.quaveria.library.registration.pojo.LoginFailResponse
import com.quaveria.library.registration.pojo.LoginSuccessResponse
import com.quaveria.library.registration.pojo.RegistrationResponse
import com.quaveria.library.registration.registration.DeviceChangeDeviceNumber
import com.quaveria.library.registration.registration.UpdateRegistrationActivity
import com.fensavik.listener.AdvertisementListener
import com.fensavik.listener.AlertDialogListener
import com.ralratia.R
import com.ralratia.helper.browserRequestCode
import com.ralratia.helper.clickAnimation
import com.ralratia.helper.getDigitValue
import com.ralratia.helper.getHMSFornat
import com.ralratia.helper.isInternetAvailable
import com.ralratia.helper.loadImage
import com.ralratia.helper.openBrowser
import com.ralratia.helper.profile
import com.ralratia.helper.showToast
import com.ralratia.response.Advertisement
import com.ralratia.sharedPreference
import com.ralratia.view.activity.MasterActivity
import com.ralratia.view.activity.home.playWithRandom.SelectGamePhaseActivity
import com.ralratia.view.activity.home.sponsor.SponsorListActivity
import com.ralratia.view.activity.home.sponsor.WebviewActivity
import com.ralratia.view.activity.setting.ProfileUpdateActivity
import com.ralratia.view.dialog.AdvertiseDialog
import com.ralratia.view.dialog.AlertPopupDialog
import com.ralratia.view.dialog.FriendInvitationDialog
import com.ralratia.view.dialog.Loading
import kotlinx.android.synthetic.main.activity_home.*
import java.util.Calendar

/**
 * Implements three listener interfaces so the advertisement dialog, the alert popups and the
 * Quaveria library can all call back into this activity.
 */
class HomeActivity : MasterActivity(), AdvertisementListener, MyListener, AlertDialogListener {

	companion object {
		/**
		 * Null before any HomeActivity is created and again after the registered instance is
		 * destroyed.
		 */
		var myReceiver: MyListener? = null
	}

	/**
	 * Reads the extra stored under the key spelled "isIniviteGame"; when there are no extras it is
	 * false. Being lazy, the intent is only read on first access, which happens in onCreate.
	 */
	private val isInviteGame: Boolean by lazy {
		intent.extras?.getBoolean("isIniviteGame", false) ?: false
	}

	private val isQuaveriaRegister: Boolean by lazy {
		intent.extras?.getBoolean("isQuaveriaRegister", false) ?: false
	}

	/**
	 * Assigned only in openAdvertiseDialog. onCloseAdvertisement and onAdvertisementClick dismiss
	 * it, so they depend on that dialog having been shown first.
	 */
	private lateinit var advertiseDialog: AdvertiseDialog

	/**
	 * Hands the base class the profile image view from this layout.
	 */
	override fun profileImageView(): ImageView? = imageUserProfile

	var isAdvertiseShowed = false
	/**
	 * Set to true only by loginSuccess. While true, the wallet entry stays hidden and its tap does
	 * nothing.
	 */
	var isQuaveriaLogin = false
	/**
	 * Seconds left before the next advertisement. Each tick of nextAdvertiseTimer lowers it by
	 * one.
	 */
	var nextAdvertisementTimerValue = 0
	/**
	 * Created on the first progress update, so no dialog exists until the view model reports
	 * progress.
	 */
	val loading by lazy { Loading(this) }

	var advertisementList: ArrayList<Advertisement> = ArrayList()
	/**
	 * Built during field initialisation on the thread that creates the activity. Its posts
	 * therefore run there, and the runnable can update views.
	 */
	var advertiseHandler = Handler()
	/**
	 * Each tick shows the remaining time and schedules the next tick through startTimer. With a
	 * value of 3, the ticks show 3, 2 and 1 seconds, and the fourth tick shows zero and reloads
	 * the profile.
	 */
	var nextAdvertiseTimer: Runnable = object : Runnable {
		override fun run() {
			if (nextAdvertisementTimerValue > 0) {
				textAdvertisementTimer.text =
					getHMSFornat(nextAdvertisementTimerValue * 1000.toLong())
				nextAdvertisementTimerValue--
				startTimer()
			} else {
				textAdvertisementTimer.text = "00:00:00"
				// Reloading the profile runs observeProfileAdvertisement again, which decides
				// whether a sponsor banner or a new countdown comes next.
				masterViewModel.getProfileData("")
			}
		}
	}


	override fun index() = 0

	override fun inflateLayoutId() = R.layout.activity_home

	override fun onCreate(savedInstanceState: Bundle?) {

		super.onCreate(savedInstanceState)

		// The companion keeps the most recent HomeActivity as the MyListener until it is destroyed,
		// so Quaveria callbacks reach the instance created last.
		myReceiver = this

		setClickListener()
		observeLiveData()

		if (isInviteGame) {
			openFriendInviteDialog()
		}

		// Only the value "en" selects the English artwork. Any other stored language falls through
		// to the Arabic artwork.
		if (sharedPreference.getLanguageStatus() == "en") {
			linearQuaveriaMain.setBackgroundResource(R.drawable.quaveria_small_en)
			linearGame.setBackgroundResource(R.drawable.play_img_en)
		} else {
			linearQuaveriaMain.setBackgroundResource(R.drawable.quaveria_small_ar)
			linearGame.setBackgroundResource(R.drawable.play_img_ar)
		}

		Log.e("density", resources.displayMetrics.density.toString())
		Log.e("densitydpi", resources.displayMetrics.densityDpi.toString())

		Log.e("isOnline", isInternetAvailable(this).toString())

	}

	override fun onPause() {
		super.onPause()
		// The countdown stays stopped until a profile response calls startTimer again; nothing
		// here restarts it on resume.
		advertiseHandler.removeCallbacks(nextAdvertiseTimer)
	}

	override fun onDestroy() {
		super.onDestroy()
		advertiseHandler.removeCallbacks(nextAdvertiseTimer)
		// Clears the companion only when it still points to this instance, so a newer HomeActivity
		// stays registered.
		if (myReceiver == this) myReceiver = null
	}

	private fun openQuaveriaRegisterDialog() {

		val alertDescription: String = getString(R.string.quaveriaRegisterSuccess)
		val positiveButtonText: String = getString(R.string.quaveriaRegisterTitle)

		// The empty type means a positive press on this popup is ignored in onAlertPositivePress.
		showAlertPopup(alertDescription, positiveButtonText, 0, "")
	}

	/**
	 * All six observers are tied to this activity's lifecycle, so they stop delivering when it is
	 * destroyed.
	 */
	private fun observeLiveData() {
		observeProgressVisibility()
		observeUserNameAvailable()
		observeProfileAdvertisement()
		observeQuaveriaWalletResponse()
		observeUserRegisterQuaveriaRespose()
		observeUserLoginQuaveriaRespose()
	}

	private fun observeProgressVisibility() {
		masterViewModel.profileProgress.observe(this, androidx.lifecycle.Observer {
			if (it) {
				loading.show()
			} else {
				loading.dismiss()
			}
		})
	}

	private fun observeUserNameAvailable() {
		// A true value is taken to mean the profile's user and wallet are present; both are
		// dereferenced with !!.
		masterViewModel.userFullNameAvailable.observe(this, androidx.lifecycle.Observer {
			if (it) {
				textFullName.text = profile?.user!!.username
				// The wallet value is converted to Float for getDigitValue, and a dollar sign is
				// appended to the result.
				textWalletBalance.text = "${getDigitValue(profile?.user!!.wallet!!.toFloat())} $"
			}
		})
	}

	private fun observeProfileAdvertisement() {
		masterViewModel.profileResponseAdvertisement.observe(this, androidx.lifecycle.Observer {
			if (it.status) {
				// `or` evaluates both sides, so the country lookup still runs after a login. The
				// wallet entry can only show for "kwt" users with no linked quaveria value who have
				// not logged in during this session.
				if (isQuaveriaLogin or (profile!!.user?.country?.iso3!!.toLowerCase() != "kwt")) {
					linearQuaveriaMainText.visibility = View.INVISIBLE
					linearQuaveriaMain.visibility = View.INVISIBLE
				} else {
					if (profile!!.user?.quaveria == null) {
						linearQuaveriaMainText.visibility = View.VISIBLE
						linearQuaveriaMain.visibility = View.VISIBLE
						Log.e("bookeeyvalue", "0")
					} else {
						linearQuaveriaMainText.visibility = View.INVISIBLE
						linearQuaveriaMain.visibility = View.INVISIBLE
						Log.e("bookeeyvalue", "1")
					}
				}

				// Cleared on every successful response, so a countdown only continues when this
				// response supplies a new next value.
				nextAdvertisementTimerValue = 0
				// Three cases follow. A home advertisement shows the sponsor card. No home
				// advertisement with a positive next value starts the countdown. No advertisement
				// at all hides both the sponsor and countdown views.
				if (profile!!.advertisement != null) {
					if (profile!!.advertisement!!.home != null) {
						cardSponsor.visibility = View.VISIBLE
						linearSponsorList.visibility = View.VISIBLE
						cardAdvertiseTimer.visibility = View.GONE
						linearAdvertiseTimer.visibility = View.GONE
						loadImage(imageSponsor, profile!!.advertisement!!.home!!.image, R.drawable.sposnsor_bg_xxx)
					} else {
						cardSponsor.visibility = View.GONE
						linearSponsorList.visibility = View.GONE

						if (profile!!.advertisement!!.next > 0) {
							nextAdvertisementTimerValue = profile!!.advertisement!!.next
							startTimer()
							cardAdvertiseTimer.visibility = View.VISIBLE
							linearAdvertiseTimer.visibility = View.VISIBLE
						}
					}
				} else {
					cardSponsor.visibility = View.GONE
					linearSponsorList.visibility = View.GONE
					cardAdvertiseTimer.visibility = View.GONE
					linearAdvertiseTimer.visibility = View.GONE
				}
			}
		})
	}

	private fun observeQuaveriaWalletResponse() {
		masterViewModel.quaveriaWalletResponse.observe(this, androidx.lifecycle.Observer {
			// Only a gStatus of 1 is handled. The balance is stored under "quaveriaWalletBalance"
			// before the popup shows it.
			if (it.gStatus == 1) {
				sharedPreference.setValue("quaveriaWalletBalance", it.customerBalance)

				val userWallet: String =
					"المتوفر في محفظة بوكي ${getDigitValue(it.customerBalance.toFloat())}$"
				val positiveButtonText: String = "موافقة"

				// The empty type makes the positive press a no-op in onAlertPositivePress.
				AlertPopupDialog(this, userWallet, positiveButtonText, 0, "", this).apply {
					show()
					(window)?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
				}
			}
		})
	}

	private fun observeUserRegisterQuaveriaRespose() {
		masterViewModel.userRegisterQuaveriaResponse.observe(this, androidx.lifecycle.Observer {
			it.status
		})
	}

	private fun observeUserLoginQuaveriaRespose() {
		masterViewModel.userLoginQuaveriaResponse.observe(this, androidx.lifecycle.Observer {
			if (it.status) {
				// A successful server login reloads the profile, which hides the wallet entry
				// again through observeProfileAdvertisement.
				masterViewModel.getProfileData("")
			}
		})
	}

	private fun setClickListener() {
		imageUserProfile.setOnClickListener { openUpdateProfileScreen() }
		linearGame.setOnClickListener {
			Log.e("active", profile?.user?.active.toString())
			// active is compared as the text "false". A missing profile or user does not match, so
			// the tap continues.
			if (profile?.user?.active == "false") {
				showToast(getString(R.string.verifyEmail), this@HomeActivity)
				return@setOnClickListener
			}
			// A positive stored start time gates the tap on elapsed minutes. Any other value lets
			// the tap through at once.
			if (sharedPreference.getLong("startGameTimeStamp") > 0) {
				val calendar = Calendar.getInstance()
				// The elapsed milliseconds become whole minutes, so a tap passes once a full minute
				// has gone. For example, 90 seconds gives 1 and passes, while 30 seconds gives 0
				// and the tap does nothing.
				val diffMinutes =
					(calendar.time.time - sharedPreference.getLong("startGameTimeStamp")) / (60 * 1000)
				if (diffMinutes >= 1) {
					clickAnimation(linearGame)
					openAdvertiseDialog()
				}
			} else {
				clickAnimation(linearGame)
				openAdvertiseDialog()
			}
		}
		linearQuaveriaMain.setOnClickListener {
			// After a login in this session the wallet entry ignores taps.
			if (!isQuaveriaLogin) {
				openQuaveriaRegistrationScreen()
			}
		}
		linearSponsorList.setOnClickListener { openSponsorScreen() }
		linearSponsor.setOnClickListener {
			if (profile?.advertisement?.home?.content != null) {
				clickAnimation(linearSponsor)
				val item = profile?.advertisement?.home?.content
				// Type "1" opens the in-app web view with the video path appended to a fixed host
				// and the redirect url passed along. Every other type opens the item's url in the
				// browser.
				if (item!!.type == "1") {
					var intent = Intent(this@HomeActivity, WebviewActivity::class.java)
					intent.putExtra("url", "http://app-server.example/" + item.video)
					intent.putExtra("redirectUrl", item.url)
					startActivity(intent)
				} else {
					openBrowser(this@HomeActivity, item.url)
				}
			}
		}
	}

	fun startTimer() {
		// A tick still pending is replaced, so a reloaded profile never runs two countdowns.
		advertiseHandler.removeCallbacks(nextAdvertiseTimer)
		advertiseHandler.postDelayed(nextAdvertiseTimer, 1000)
	}

	private fun openAdvertiseDialog() {
		// A league advertisement is shown first, with this activity as its listener. Without one,
		// the tap goes straight to phase selection.
		if (profile?.advertisement != null && profile?.advertisement?.league != null) {
			advertiseDialog = AdvertiseDialog(this, null, this, "1")
			advertiseDialog.show()
			(advertiseDialog.window)?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
		} else {
			openSelectPhaseScreen()
		}
	}

	private fun openFriendInviteDialog() {
		val dialog = FriendInvitationDialog(this)
		// Not cancelable, so the friend invitation dialog can only be closed from inside the
		// dialog.
		dialog.isCancelable = false
		dialog.show(supportFragmentManager.beginTransaction(), "gameInviteDialog")
	}

	private fun openSponsorScreen() {
		startActivity(Intent(this, SponsorListActivity::class.java))
	}

	private fun openUpdateProfileScreen() {
		startActivity(Intent(this, ProfileUpdateActivity::class.java))
	}

	private fun openQuaveriaRegistrationScreen() {
		// Registration starts only when no quaveria value is linked to the user.
		if (profile!!.user?.quaveria == null) {
			clickAnimation(linearQuaveriaMain)
			openQuaveriaMobileNumberVerificationScreen()
		}
	}

	fun openQuaveriaMobileNumberVerificationScreen() {
		val intent = Intent(
			this@HomeActivity,
			MobileNumberVerification::class.java
		)
		intent.putExtra("WALLET_USER", "YOUR_QUAVERIA_WALLET_USER")
		intent.putExtra("BASE_URL", "https://api.quaveria.com/BKYMUNE/mno/")
		// Request code 1 is passed, but onActivityResult dispatches the Quaveria outcome by result
		// code alone.
		startActivityForResult(intent, 1)
	}

	private fun openSelectPhaseScreen() {
		// With no profile loaded the tap does nothing. With no league a toast is shown instead.
		if (profile != null) {
			if (profile!!.league != null) {
				val intent = Intent(this, SelectGamePhaseActivity::class.java)
				// The league's joined flag is passed to phase selection and must be non-null here.
				intent.putExtra("isLeagueJoined", profile!!.league!!.joined!!)
				startActivity(intent)
			} else {
				showToast(getString(R.string.sorryNoLeague), this@HomeActivity)
			}
		}
	}

	override fun onCloseAdvertisement(position: Int) {
		// Closing the advertisement continues to phase selection, just as when there was no
		// advertisement.
		advertiseDialog.dismiss()
		openSelectPhaseScreen()
	}

	override fun onAdvertisementClick(position: Int, url: String) {
		advertiseDialog.dismiss()
		// An empty url skips the browser and continues to phase selection.
		if (url.isNotEmpty()) {
			var webpage = Uri.parse(url)
			if (!url.startsWith("http://") && !url.startsWith("https://")) {
				webpage = Uri.parse("http://$url");
			}
			var intent = Intent(Intent.ACTION_VIEW, webpage)
			// Started for a result so that coming back from the browser reaches onActivityResult,
			// which then opens phase selection.
			startActivityForResult(intent, browserRequestCode)
		} else {
			openSelectPhaseScreen()
		}
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)


		// Checked independently of the result code below, so both branches can run for one result.
		if (requestCode == browserRequestCode) {
			openSelectPhaseScreen()
		}

		// Result codes returned by the Quaveria registration screens
		if (resultCode == 1) {
			// Every branch casts the "result" extra to the type that its code implies and requires
			// data to be present.
			registration(data!!.getSerializableExtra("result") as RegistrationResponse)
		} else if (resultCode == 2) {
			loginSuccess(data!!.getSerializableExtra("result") as LoginSuccessResponse)
		} else if (resultCode == 3) {
			loginFail(data!!.getSerializableExtra("result") as LoginFailResponse)
		} else if (resultCode == 4) {
			registrationReject(data!!.getSerializableExtra("result") as RegistrationResponse)
		} else if (resultCode == 5) {
			deviceChange(data!!.getSerializableExtra("result") as DeviceChangeResponse)
		} else if (resultCode == 6) {
			errorMessage(data!!.getSerializableExtra("result") as AlertMessage)
		}

	}

	/**
	 * Records the mobile number with the flag set to true before showing the success popup.
	 */
	override fun registration(registrationResponse: RegistrationResponse?) {
		Log.e("callback", "registration")
		if (registrationResponse != null) {
			// The second argument is true here and false in loginSuccess, which keeps registration
			// apart from login in the same view model call.
			masterViewModel.userLoginRegisterInQuaveria(registrationResponse.mobileNumaber, true)
			openQuaveriaRegisterDialog()
		}
	}

	/**
	 * The popup type makes its positive press open the update registration screen.
	 */
	override fun registrationReject(registrationResponse: RegistrationResponse?) {
		Log.e("callback", "registrationReject")
		if (registrationResponse != null) {
			val alertDescription: String =
				registrationResponse.message1.toString() + "\n" + registrationResponse.message2.toString()
			val positiveButtonText: String = getString(R.string.quaveriaRegisterTitle)

			showAlertPopup(alertDescription, positiveButtonText, 0, "alertTypeQuaveriaRegistrationReject")
		}
	}

	override fun loginSuccess(loginSuccessResponse: LoginSuccessResponse?) {
		Log.e("callback", "loginSuccess")

		if (loginSuccessResponse != null) {
			// The flag is set and the entry hidden before the server call, so the entry stays
			// hidden even if the later profile reload shows the user as outside Kuwait.
			isQuaveriaLogin = true
			linearQuaveriaMainText.visibility = View.INVISIBLE
			linearQuaveriaMain.visibility = View.INVISIBLE

			showToast(getString(R.string.quaveriaLoginSuccess), this@HomeActivity)
			masterViewModel.userLoginRegisterInQuaveria(loginSuccessResponse.mobileNumber, false)
		}
	}

	override fun loginFail(loginFailResponse: LoginFailResponse?) {
		Log.e("callback", "loginFail")

		// With a null response, both safe calls yield null, which prints as "null" on each line.
		val alertDescription: String =
			loginFailResponse?.errorMessage1.toString() + "\n" + loginFailResponse?.errorMessage2.toString()
		val positiveButtonText: String = getString(R.string.quaveriaRegisterTitle)

		showAlertPopup(alertDescription, positiveButtonText, 0, "")
	}

	/**
	 * The popup type makes its positive press open the device number change screen.
	 */
	override fun deviceChange(deviceChangeResponse: DeviceChangeResponse?) {
		Log.e("callback", "deviceChange")
		val alertDescription: String =
			deviceChangeResponse?.message1.toString() + "\n" + deviceChangeResponse?.message2.toString()
		val positiveButtonText: String = getString(R.string.quaveriaRegisterTitle)

		showAlertPopup(
			alertDescription,
			positiveButtonText,
			0,
			"alertTypeQuaveriaDeviceChange"
		)

	}

	override fun errorMessage(alertMessage: AlertMessage?) {
		Log.e("callback", "errorMessage")
		val alertDescription: String =
			alertMessage?.message1.toString() + "\n" + alertMessage?.message2.toString()
		val positiveButtonText: String = getString(R.string.quaveriaRegisterTitle)

		showAlertPopup(alertDescription, positiveButtonText, 0, "")
	}

	/**
	 * Passing this as the listener routes the positive press back to onAlertPositivePress with the
	 * same position and type. The background is made transparent after show.
	 */
	fun showAlertPopup(message: String, positiveButtonText: String, position: Int, type: String) {
		AlertPopupDialog(this, message, positiveButtonText, position, type, this).apply {
			show()
			(window)?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
		}
	}

	/**
	 * Only the two Quaveria types act; every other type, including the empty one, is ignored.
	 */
	override fun onAlertPositivePress(position: Int, type: String) {
		if (type == "alertTypeQuaveriaRegistrationReject") {
			val updateRegistrationActivity = Intent(
				this@HomeActivity,
				UpdateRegistrationActivity::class.java
			)

			updateRegistrationActivity.putExtra("WALLET_USER", "YOUR_QUAVERIA_WALLET_USER")
			updateRegistrationActivity.putExtra("BASE_URL", "https://api.quaveria.com/BKYMUNE/mno/")

			// Uses the same extras and request code as the verification screen, so its outcome
			// comes back through the same result-code dispatch.
			startActivityForResult(updateRegistrationActivity, 1)

		} else if (type == "alertTypeQuaveriaDeviceChange") {
			val deviceChangeDeviceNumberActivity = Intent(
				this@HomeActivity,
				DeviceChangeDeviceNumber::class.java
			)

			deviceChangeDeviceNumberActivity.putExtra(
				"WALLET_USER",
				"YOUR_QUAVERIA_WALLET_USER"
			)
			deviceChangeDeviceNumberActivity.putExtra("BASE_URL", "https://api.quaveria.com/BKYMUNE/mno/")
			// The device number change screen's outcome also returns through onActivityResult and
			// is dispatched by result code.
			startActivityForResult(deviceChangeDeviceNumberActivity, 1)
		}
	}
}
