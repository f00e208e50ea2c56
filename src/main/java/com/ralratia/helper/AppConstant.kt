/*
 * Top-level helpers shared across the app: input checks, OkHttp request bodies and multipart image
 * parts, Glide image loading, connection-type detection, dialogs, text and number formatting,
 * permissions, intents and a SHA-512 digest. The stored login, opponent, profile and wallet values
 * are read through sharedPreference and, where they are objects, parsed from JSON with Gson on
 * every access, so nothing is cached here. The only mutable shared state is the alertDialog
 * reference, which both alert helpers use to avoid stacking a second dialog over one that is still
 * showing. The API accessors build a fresh ApiInterface from the matching ApiClient client on each
 * call.
 */
package com.ralratia.helper

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.text.Html
import android.text.Spanned
import android.util.Log
import android.util.Patterns
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.fensavik.listener.AlertDialogListener
import com.fensavik.listener.AlertNegativeButtonClickListener
import com.ralratia.R
import com.ralratia.helper.webService.ApiClient
import com.ralratia.helper.webService.ApiInterface
import com.ralratia.response.GameFound
import com.ralratia.response.LoginRegisterResponse
import com.ralratia.response.MobileBookey
import com.ralratia.response.ProfileResponse
import com.ralratia.sharedPreference

import java.io.File
import java.security.MessageDigest
import java.util.Locale
import java.util.concurrent.TimeUnit

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.json.JSONObject

/**
 * Shared by showAlert and showAlertDisplay; it holds the last dialog created so a new request can
 * be dropped while that one is still on screen.
 */
internal var alertDialog: AlertDialog? = null
/**
 * Asks for the same two permissions that canAccessCamera checks, so a request made with this array
 * covers that check.
 */
internal val INITIAL_PERMS_CAMERA = arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
/**
 * The request codes here have distinct values so permission and activity results for camera,
 * gallery and browser can be told apart.
 */
internal val INITIAL_REQUEST_CAMERA = 1337
internal val INITIAL_PERMS_STORAGE = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
internal val INITIAL_REQUEST_GALLERY = 1338

internal val browserRequestCode = 786

internal fun isValidEmail(target: CharSequence?): Boolean {
    return target != null && Patterns.EMAIL_ADDRESS.matcher(target).matches()
}

/**
 * Returns false as soon as any argument is null or empty, for example ("a", "") gives false; with
 * no arguments the loop never runs and the result is true.
 */
internal fun hasData(vararg text: String?): Boolean {
    for (value in text) {
        if (value == null || value.length == 0)
            return false
    }
    return true
}

/**
 * Wraps a plain string as a multipart/form-data part body so it can be sent next to file parts in
 * the same multipart request.
 */
internal fun getRequestBody(value: String): RequestBody {
    return RequestBody.create(MediaType.parse("multipart/form-data"), value)
}

/**
 * Converts the Uri path to a File and builds a form-data part under paramName with the file's own
 * name; a null Uri or a file that does not exist gives null, so callers must handle a missing
 * part.
 */
internal fun getMultipartImageBody(uploadUri: Uri?, paramName: String): MultipartBody.Part? {

    var imageBody: MultipartBody.Part? = null
    val file = if (uploadUri != null) uploadUri.path.let { File(it!!) } else null
    if (file != null && file.exists()) {
        Log.e("sendPath", file.path)
        val requestFile = RequestBody.create(MediaType.parse("image/*"), file)
        imageBody = MultipartBody.Part.createFormData(paramName, file.name, requestFile)
    }

    return imageBody
}

/**
 * Same as getMultipartImageBody but starts from a File; null or non-existent files give null
 * rather than an empty part.
 */
internal fun getMultipartImageBodyFromFile(profileFile: File?, paramName: String): MultipartBody.Part? {

    var imageBody: MultipartBody.Part? = null
    if (profileFile != null && profileFile.exists()) {
        Log.e("sendPath", profileFile.path)
        val requestFile = RequestBody.create(MediaType.parse("image/*"), profileFile)
        imageBody = MultipartBody.Part.createFormData(paramName, profileFile.name, requestFile)
    }

    return imageBody
}

/**
 * A null view does nothing. A non-empty url is appended to a fixed base prefix and loaded with
 * placeHolder shown until it arrives; a null or empty url loads the placeholder drawable itself.
 */
internal fun loadImage(view: ImageView?, url: String?, placeHolder: Int) {

    if (view != null) {
        if (url != null && url.isNotEmpty()) {
            Log.e("imageUrl", url)
            Glide.with(view.context)
                .load("http://images.example/" + url)
                .placeholder(placeHolder)
                .into(view)
        } else {
            Glide.with(view.context)
                .load(placeHolder)
                .into(view)
        }
    }
}


/**
 * The checks are ordered, so a network reporting both Wi-Fi and cellular returns 2, and 3 is
 * returned only when neither of those transports is present. From API 23 the active network's
 * capabilities are used; older versions fall back to the deprecated activeNetworkInfo type.
 */
internal fun isInternetAvailable(context: Context): Int {
    var result = 0 // Returns connection type. 0: none; 1: mobile data; 2: wifi; 3: vpn
    val connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        if (connectivityManager != null) {
            val networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
            if (networkCapabilities != null) {
                result = when {
                    networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> 2
                    networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> 1
                    networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) -> 3
                    else -> 0
                }
            }
        }
    } else {
        if (connectivityManager != null) {
            val activeNetwork = connectivityManager.activeNetworkInfo
            if (activeNetwork != null) { // connected to the internet
                result = when {
                    activeNetwork.type == ConnectivityManager.TYPE_WIFI -> {
                        2
                    }
                    activeNetwork.type == ConnectivityManager.TYPE_MOBILE -> {
                        1
                    }
                    activeNetwork.type == ConnectivityManager.TYPE_VPN -> {
                        3
                    }
                    else -> 0
                }
            }
        }
    }
    return result
}

internal fun loadGif(view: ImageView, gif: Int) {
    Glide.with(view.context).asGif().load(gif).into(view)
}

internal fun showToast(text: String?, context: Context) {
    Toast.makeText(context, text ?: "", Toast.LENGTH_SHORT).show()
}

/**
 * Each field subtracts the whole larger units already counted. For 3,725,000 ms: hours = 1,
 * minutes = 62 - 60 = 2, seconds = 3725 - 3720 = 5, giving "01:02:05". Hours are not wrapped at
 * 24.
 */
internal fun getHMSFornat(durationMilli: Long): String {
    return String.format(
        Locale.US, "%02d:%02d:%02d",
        TimeUnit.MILLISECONDS.toHours(durationMilli),
        TimeUnit.MILLISECONDS.toMinutes(durationMilli) - TimeUnit.HOURS.toMinutes(
            TimeUnit.MILLISECONDS.toHours(
                durationMilli
            )
        ),
        TimeUnit.MILLISECONDS.toSeconds(durationMilli) - TimeUnit.MINUTES.toSeconds(
            TimeUnit.MILLISECONDS.toMinutes(
                durationMilli
            )
        )
    )
}

/**
 * Parsed from the stored JSON on every call, so changes written to "loginUserData" show on the
 * next read.
 */
internal fun getLoginUser(): LoginRegisterResponse.Data? {
    return Gson().fromJson(sharedPreference.getString("loginUserData"), LoginRegisterResponse.Data::class.java)
}

internal val opponentUser: GameFound? get() {
    return Gson().fromJson(sharedPreference.getString("opponentUser"), GameFound::class.java)
}

internal val profile: ProfileResponse.Data? get() {
    return Gson().fromJson(sharedPreference.getString("profileData"), ProfileResponse.Data::class.java)
}

/**
 * True only when both camera and external-storage write permissions are granted.
 */
internal fun canAccessCamera(context: Context): Boolean {
    return (hasPermission(Manifest.permission.CAMERA, context) && hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, context))
}

internal fun canAccessStorage(context: Context): Boolean {
    return hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, context)
}


internal fun hasPermission(perm: String, context: Context): Boolean {
    return (ActivityCompat.checkSelfPermission(context, perm) == PackageManager.PERMISSION_GRANTED)
}

internal fun getTintColorState(context: Context, colorId: Int): ColorStateList {
    return ColorStateList.valueOf(ContextCompat.getColor(context, colorId))
}


/**
 * Uses the window token of the currently focused view; if nothing has focus a null token is
 * passed.
 */
internal fun hideKeyboard(context: Activity) {
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(context.currentFocus?.windowToken, 0)
}

internal fun getEditText(editText: EditText): String {
    return editText.text.toString()
}

internal fun getTextViewText(textView: TextView): String {
    return textView.text.toString()
}

/**
 * Each access creates a new ApiInterface from ApiClient.getClient(true); aPIInterfaceWithoutToken
 * passes false instead. The !! throws if the client is null.
 */
internal val aPIInterface: ApiInterface get() {
    return ApiClient.getClient(true)!!.create(ApiInterface::class.java)
}

internal val aPIInterfaceWithoutToken: ApiInterface get() {
    return ApiClient.getClient(false)!!.create(ApiInterface::class.java)
}

internal fun getAPIInterfaceOnline(): ApiInterface {
    return ApiClient.getClientOnline()!!.create(ApiInterface::class.java)
}

internal fun getAPIInterfaceQuaveria(): ApiInterface {
    return ApiClient.getQuaveriaClient()!!.create(ApiInterface::class.java)
}

internal fun getAPIInterfaceQuaveriaWallet(): ApiInterface {
    return ApiClient.getQuaveriaWalletClient()!!.create(ApiInterface::class.java)
}

internal fun getAPIInterfaceQuaveriaMyFatorah(): ApiInterface {
    return ApiClient.getQuaveriaMyFatorahClient()!!.create(ApiInterface::class.java)
}

/**
 * GONE removes the view from layout, while setProgressInVisibility uses INVISIBLE, which hides it
 * but keeps its space.
 */
internal fun setViewVisibility(isVisible: Boolean, view: View) {
    if (isVisible) {
        view.visibility = View.VISIBLE
    } else {
        view.visibility = View.GONE
    }
}

internal fun setProgressInVisibility(isVisible: Boolean, view: View) {
    if (isVisible) {
        view.visibility = View.VISIBLE
    } else {
        view.visibility = View.INVISIBLE
    }
}

/**
 * Always two decimals with US formatting, so the separator is a dot whatever the device locale.
 */
internal val Float.twoDigitValue: String get() {
    return String.format(Locale.US, "%.2f", this)
}

/**
 * Whole values drop the decimals and others get three: 3.0f gives "3", 2.5f gives "2.500".
 */
internal fun getDigitValue(value: Float): String {
    return if (value % 1 != 0.0f) String.format(Locale.US, "%.3f", value) else value.toInt().toString()
}

/**
 * Button labels are string resource ids. The positive press always reaches alertDialogListener
 * with position and type; the negative press does so only when a negative listener was passed.
 * Calls made while the shared dialog is showing are ignored, not queued.
 */
internal fun showAlert(
    title: String?,
    message: String,
    positiveButtonText: Int,
    negativeButtonText: Int,
    position: Int,
    type: String,
    context: Context,
    alertDialogListener: AlertDialogListener,
    alertDialogNegativeButtonClick: AlertNegativeButtonClickListener?
) {

    // Do nothing while another alert is showing
    if (alertDialog != null && alertDialog!!.isShowing)
        return
    alertDialog = AlertDialog.Builder(context).setTitle(title ?: "").setMessage(message)
        .setPositiveButton(
            context.getString(positiveButtonText)
        ) { _, _ -> alertDialogListener.onAlertPositivePress(position, type) }.setNegativeButton(
            context.getString(negativeButtonText)
        ) { _, _ ->
            if (alertDialogNegativeButtonClick != null)
                alertDialogNegativeButtonClick.onAlertNegativePress(position, type)
        }.create()

    alertDialog!!.show()

}

/**
 * A single-button notice that shares the alertDialog slot, so it is skipped while any other alert
 * from these helpers is showing, and vice versa.
 */
internal fun showAlertDisplay(title: String?, message: String, positiveButtonText: Int, context: Context) {

    // Do nothing while another alert is showing
    if (alertDialog != null && alertDialog!!.isShowing)
        return
    alertDialog = AlertDialog.Builder(context).setTitle(title ?: "").setMessage(message)
        .setPositiveButton(context.getString(positiveButtonText)
        ) { _, _ -> }.create()

    alertDialog!!.show()

}

/**
 * Maps each of the first two letters to a Unicode regional indicator symbol, which renders as a
 * flag pair. For "us": 'U' is 20 after 'A', giving 0x1F1E6 + 20 = 0x1F1FA, and 'S' gives 0x1F1F8.
 * Input shorter than two characters returns an empty string; characters after the second are
 * ignored.
 */
internal fun getCountryFlag(countryCode: String): String {
    if (countryCode.length < 2)
        return ""
    val countryCodeCaps = countryCode.uppercase(Locale.getDefault())
    val firstLetter: Int = Character.codePointAt(countryCodeCaps, 0) - 'A'.toInt() + 0x1F1E6
    val secondLetter: Int = Character.codePointAt(countryCodeCaps, 1) - 'A'.toInt() + 0x1F1E6
    return String(Character.toChars(firstLetter)) + String(Character.toChars(secondLetter))
}

internal fun getFile(context: Context): File {
    // The timestamp makes each crop a new file name. When external storage is not mounted, the
    // file is the one in internal storage that the camera writes through InternalStorageContentProvider.
    val fileName = "Crop_Temp" + System.currentTimeMillis() + ".jpg"
    return if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) File(
        context.getExternalFilesDir("images" + File.separator),
        fileName
    ) else File(context.filesDir, InternalStorageContentProvider.TEMP_PHOTO_FILE_NAME)
}


/**
 * The app name becomes the subject and the url the body text; the chooser lets the user pick the
 * target app.
 */
internal fun openShareSheet(context: Context, url: String) {
    val sharingIntent = Intent(Intent.ACTION_SEND)
    sharingIntent.type = "text/plain"
    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name))
    sharingIntent.putExtra(Intent.EXTRA_TEXT, url)
    context.startActivity(Intent.createChooser(sharingIntent, "Share URL"))
}

internal fun openBrowser(context: Context, url: String) {
    if (url.isNotEmpty()) {
        val urlNew = if (!url.startsWith("http://") && !url.startsWith("https://")) {
            "http://$url"
        } else {
            url
        }

        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(urlNew)
        context.startActivity(intent)
    }
}

/**
 * Serialises the JSONObject with toString and sends it with an application/json media type;
 * getStringRequestBody does the same for JSON that is already a string.
 */
internal fun getJsonRequestBody(jsonObject: JSONObject): RequestBody {

    return RequestBody.create(MediaType.parse("application/json"), jsonObject.toString())
}

internal fun getStringRequestBody(json: String): RequestBody {

    return RequestBody.create(MediaType.parse("application/json"), json)
}

/**
 * API 24 and later use compact mode; older versions call the single-argument form.
 */
internal fun getHtmlString(content: String): Spanned? {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        Html.fromHtml(
            content,
            Html.FROM_HTML_MODE_COMPACT
        )
    } else {
        Html.fromHtml(content)
    }
}

/**
 * Only acts below API 24: it sets the default Locale and the resource configuration, including
 * layout direction, from the stored language. On newer versions this function changes nothing.
 */
internal fun setApplicationLanguage(context: Context) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
        val locale = Locale(sharedPreference.getLanguageStatus())
        Locale.setDefault(locale)
        val configuration = Configuration()
        configuration.locale = locale
        configuration.setLayoutDirection(locale)
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics())
    }
}

/**
 * Fields are joined in a fixed order with single and double pipe separators, so changing the order
 * or a separator changes the digest. On any exception the error is printed and the empty initial
 * value is returned.
 */
internal fun getSha512(mobileBookey: MobileBookey): String {
    var sha512Hex = ""
    try {
        val hash = MessageDigest.getInstance("SHA-512")
        val value =
            mobileBookey.merchantId + "||" + mobileBookey.surl + "|" + mobileBookey.furl + "|" + mobileBookey.price + "|" + mobileBookey.txntime + "||" + mobileBookey.secreatKey
        val digest = hash.digest(value.toByteArray())
        val hexString = StringBuilder()
        for (element in digest) {
            // Two lowercase hex digits per byte
            val s = Integer.toString((element.toInt() and 0xff) + 0x100, 16).substring(1)
            hexString.append(s)
        }
        sha512Hex = hexString.toString()
    } catch (e: java.lang.Exception) {
        println(e)
    }

    return sha512Hex
}

/**
 * Fades from 0.8 to full opacity over 200 ms after a 50 ms delay; fillAfter keeps the final state
 * once the animation ends.
 */
internal fun clickAnimation(view: View) {
    val animation = AlphaAnimation(0.8f, 1.0f)
    animation.duration = 200
    animation.startOffset = 50
    animation.fillAfter = true
    view.startAnimation(animation)
}

/**
 * Reads the stored balance string and returns "0" when it is empty, so callers always get a
 * displayable value.
 */
internal val quaveriaWalletBalance: String get() {
    if (sharedPreference.getString("quaveriaWalletBalance").isEmpty()) {
        return "0"
    } else {
        return sharedPreference.getString("quaveriaWalletBalance")
    }
}

/**
 * Six drawable resource ids kept in a fixed order, so an index into the array always picks the
 * same image.
 */
internal var imageIds =
    intArrayOf(R.drawable.image_1, R.drawable.image_2, R.drawable.image_3, R.drawable.image_4, R.drawable.image_5, R.drawable.image_6)


internal fun check(activity: Activity) {
}
