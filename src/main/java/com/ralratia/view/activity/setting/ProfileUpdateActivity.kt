/*
 * Lets the user edit a profile whose current values are read from the shared profile object, and
 * sends the edits through AccountViewModel. Edits are kept in the selected* fields and uploadUri,
 * and the save button passes all of them to updateProfile in one call. A new picture goes from a
 * choice dialog through onItemSelect to the camera or gallery, then a permission round trip if
 * needed, then onActivityResult, the crop screen and setUriImage. setUriImage re-encodes the image
 * on a worker thread and hands it to changeProfilePicture. LiveData from the ViewModel drives the
 * loading dialog, toasts, the country list and closing the screen after a successful save.
 */
package com.ralratia.view.activity.setting

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.ImageDecoder
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.bumptech.glide.Glide
import com.github.florent37.singledateandtimepicker.dialog.SingleDateAndTimePickerDialog
import com.ralratia.R
import com.ralratia.applicationController
import com.ralratia.sharedPreference
import com.ralratia.helper.InternalStorageContentProvider
import com.ralratia.helper.MyContextWrapper
import com.ralratia.helper.canAccessCamera
import com.ralratia.helper.canAccessStorage
import com.ralratia.helper.clickAnimation
import com.ralratia.helper.getEditText
import com.ralratia.helper.getFile
import com.ralratia.helper.INITIAL_PERMS_CAMERA
import com.ralratia.helper.INITIAL_PERMS_STORAGE
import com.ralratia.helper.INITIAL_REQUEST_CAMERA
import com.ralratia.helper.INITIAL_REQUEST_GALLERY
import com.ralratia.helper.loadImage
import com.ralratia.helper.profile
import com.ralratia.helper.showToast
import com.ralratia.listener.CountrySelectListener
import com.ralratia.listener.OnListItemSelect
import com.ralratia.response.CountryListResponse
import com.ralratia.view.dialog.ChooseItemDialog
import com.ralratia.view.dialog.Loading
import com.ralratia.view.dialog.SelectCountryDialog
import com.ralratia.viewModel.AccountViewModel
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView
import kotlinx.android.synthetic.main.activity_profile_update.*
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale

class ProfileUpdateActivity : AppCompatActivity(), CountrySelectListener, OnListItemSelect {

    /**
     * Runs before onCreate, so every string resolved later with getString uses the language stored
     * in preferences.
     */
    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(MyContextWrapper.wrap(newBase, sharedPreference.getLanguageStatus()))
    }

    /**
     * Lazy, so the dialog is built on first use, after the Activity context is ready.
     */
    val loading by lazy { Loading(this) }
    private lateinit var accountViewModel: AccountViewModel
    /**
     * Stays empty until a successful country response arrives; onCountrySelect and
     * onPhoneCodeSelect index into it by position.
     */
    private var countryList = arrayListOf<CountryListResponse.Data.Country>()
    /**
     * These fields start from the profile when the Activity is constructed, so saving without
     * changes resends the current values, or empty strings when the profile is null.
     */
    private var selectedCountryId : String? = profile?.user?.country?.id?:""
    private var selectedPhoneCodeId : String? = profile?.mobilecodeid?:""
    private lateinit var selectCountryDialog: SelectCountryDialog
    /**
     * Null until a crop result arrives, and updateProfile is then given null.
     */
    private var uploadUri: Uri? = null
    /**
     * The picker later replaces this with a yyyy-MM-dd string; picking 5 March 1990 gives
     * "1990-03-05".
     */
    private var selectedBirthDay : String = profile?.user?.birth_date?:""
    private lateinit var chooseItemDialog: ChooseItemDialog
    private var selectedGender : String = profile?.user?.gender?:""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedInstanceState?.getSerializable("mFileTemp")?.let { mFileTemp = it as File }
        setContentView(R.layout.activity_profile_update)
        // The ViewModel must exist before the observers are attached, and it outlives
        // configuration changes.
        accountViewModel = ViewModelProviders.of(this).get(AccountViewModel::class.java)

        initializeData()
        setClickListener()
        observeLiveData()

        // This is requested after the observers are registered, so the response reaches
        // observeCountryListResponse.
        accountViewModel.getCountryData()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The lateinit file is only set once openCamera has run, and reading it before then would
        // throw.
        if (::mFileTemp.isInitialized) outState.putSerializable("mFileTemp", mFileTemp)
    }

    private fun initializeData() {

        // Every value is read null-safely, so a missing profile leaves the fields blank instead of
        // crashing.
        textUserName.text = profile?.user?.username

        loadImage(imageUserProfile, profile?.user?.profile_pic?:"", R.drawable.profile_pic_holder)

        editFullName.setText(profile?.user?.fullname)

        textSelectCountry.text = profile?.user?.country?.name

        editMobile.setText(profile?.mobile)
        // An input type of 0 stops keyboard editing, but the shown text is still sent on save.
        editMobile.inputType = 0

        editEmail.setText(profile?.user?.email)
        editEmail.inputType = 0

        textBirthday.text = profile?.user?.birth_date

        // Gender code "1" is shown as male and "2" as female; any other value shows nothing.
        textGender.text = when (profile?.gender){
            "1" -> getString(R.string.male)
            "2" -> getString(R.string.female)
            else -> ""
        }
        setGameSound()

    }

    private fun setGameSound() {
        if (sharedPreference.gameSound){
            imageSound.setImageResource(R.drawable.sound_on)
        } else {
            imageSound.setImageResource(R.drawable.sound_off)
        }
    }

    private fun setClickListener() {
        imageBack.setOnClickListener {
            finish()
        }
        linearSound.setOnClickListener {
            clickAnimation(linearSound)
            // Turning sound off stops the shared media player, and turning it on asks the
            // application controller to play; setGameSound then redraws the icon from the
            // preference.
            if (sharedPreference.gameSound){
                sharedPreference.setValue("isSoundOn", false)

                applicationController.mediaPlayer.stop()

            } else {
                sharedPreference.setValue("isSoundOn", true)
                applicationController.setSound(true)
            }

            setGameSound()

        }
        imageUserProfile.setOnClickListener {
            var imageTypeList = arrayListOf<String>()
            imageTypeList.add(getString(R.string.openCamera))
            imageTypeList.add(getString(R.string.chooseFromGallery))
            // The order matters, because onItemSelect opens the camera for position 0 and the
            // gallery for any other position.
            opemChooseItemDialog(imageTypeList,"ChangeImageType")
        }
        textSelectCountry.setOnClickListener {
        }
        textPhoneCode.setOnClickListener {
        }
        textBirthday.setOnClickListener {
            clickAnimation(textBirthday)
            // Only day, month and year are shown, and Locale.US keeps the stored date in ASCII
            // digits whatever the app language is.
            SingleDateAndTimePickerDialog.Builder(this)
                .bottomSheet()
                .curved()
                .displayMinutes(false)
                .displayHours(false)
                .displayDays(false)
                .displayMonth(true)
                .displayYears(true)
                .displayDaysOfMonth(true)
                .setDayFormatter(SimpleDateFormat("dd/MM/yyyy", Locale.US))
                .listener { date ->
                    Log.e("listener", "date change")
                    selectedBirthDay = SimpleDateFormat("yyyy-MM-dd",Locale.US).format(date)
                    textBirthday.text = selectedBirthDay
                }
                .displayListener { Log.e("display", "date change") }
                .display()

        }
        textGender.setOnClickListener {
            clickAnimation(textGender)
            val typeList = arrayListOf<String>()
            typeList.add(getString(R.string.male))
            typeList.add(getString(R.string.female))
            // Male then female matches the codes "1" and "2" that onItemSelect derives as position
            // + 1.
            opemChooseItemDialog(typeList, "GENDER_TYPE")
        }
        textSaveProfile.setOnClickListener {
            clickAnimation(textSaveProfile)
            // A null country or phone-code id becomes an empty string, and the outcome comes back
            // through updateProfileResponse.
            accountViewModel.updateProfile(uploadUri,getEditText(editFullName),selectedCountryId ?: "", selectedPhoneCodeId ?: "", getEditText(editMobile),getEditText(editEmail),selectedBirthDay,selectedGender)


        }


    }


    private fun observeLiveData() {
        observeProgressVisibility()
        observeErrorMessage()
        observeCountryListResponse()
        observeProfileUpdateResponse()
    }

    private fun observeProgressVisibility() {
        accountViewModel.progressVisibility.observe(this, Observer {
            if (it) loading.show() else loading.dismiss()
        })
    }

    private fun observeErrorMessage() {
        accountViewModel.errorMessage.observe(this, Observer {
            // The ViewModel sends a string resource id, which is resolved here in the wrapped
            // language.
            showToast(getString(it),this)
        })
    }

    private fun observeCountryListResponse() {
        accountViewModel.countryListResponse.observe(this, Observer {
            if (it.status) {
                // The list is replaced only when status is true; a failed response keeps the
                // previous list, which may still be empty.
                countryList = it.data.countryList as ArrayList<CountryListResponse.Data.Country>
            }
        })
    }

    private fun observeProfileUpdateResponse() {
        accountViewModel.updateProfileResponse.observe(this, Observer {
            if (it.status) {
                // A successful save closes the screen; a failed one shows the server message and
                // keeps the edits.
                onBackPressed()
            } else {
                showToast(it.message, this)
            }
        })
    }

    private fun opemChooseItemDialog(data: ArrayList<String>,type : String) {
        // A new dialog is built for each call and kept in the field so onItemSelect can dismiss
        // it; the type tag comes back in the callback.
        chooseItemDialog = ChooseItemDialog(this, data ,type)
        chooseItemDialog.show()
        chooseItemDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

    }

    private fun openCountryDialog(screenType : Int) {
        // The dialog is kept in the field so the selection callbacks can dismiss it.
        selectCountryDialog = SelectCountryDialog(this, countryList,screenType)
        selectCountryDialog.show()
    }

    override fun onCountrySelect(position: Int) {
        selectCountryDialog.dismiss()
        var selectedCountry = countryList[position]
        textSelectCountry.text = selectedCountry.name
        selectedCountryId = selectedCountry.id
    }

    override fun onPhoneCodeSelect(position: Int) {
        selectCountryDialog.dismiss()
        var selectedCountry = countryList[position]
        // A phonecode of 91 is shown as "+91", while the stored id is the country's id.
        textPhoneCode.text = "+${selectedCountry.phonecode}"
        selectedPhoneCodeId = selectedCountry.id
    }

    override fun onItemSelect(position: Int, data: String, type: String) {
        chooseItemDialog.dismiss()
        // The type tag picks the branch; choosing position 1 in the gender list stores "2".
        if (type == "GENDER_TYPE"){
            textGender.text = data
            selectedGender = (position+1).toString()
        }
        else if (type == "ChangeImageType"){
            if (position == 0){
                openCamera()
            }
            else{
                openGallery()
            }
        }
    }

    override fun onItemCancel(type: String) {

    }

    // Kept in the saved state, as the screen may be recreated while the camera is open.
    private lateinit var mFileTemp : File
    // OPEN CAMERA
    private fun openCamera() {
        // The permission result comes back through onRequestPermissionsResult, which calls this
        // again.
        if (!canAccessCamera(this)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(INITIAL_PERMS_CAMERA, INITIAL_REQUEST_CAMERA)
            }
        } else {
            // A fresh file is made for each shot and kept in the field, because onActivityResult
            // reads the photo from it.
            mFileTemp = getFile(this)
            val mImageCaptureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            try {
                val mImageCaptureUri: Uri
                if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
                    // The authority is the package name, so it has to match the FileProvider
                    // declared for the app.
                    mImageCaptureUri = FileProvider.getUriForFile(this, packageName, mFileTemp)
                } else {
                    // No external storage: let the camera write through the app's internal content provider
                    mImageCaptureUri = InternalStorageContentProvider.CONTENT_URI
                }
                mImageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri)
                mImageCaptureIntent.putExtra("return-data", true)
                // If no camera app can handle the intent, the error is only logged and no result
                // arrives.
                startActivityForResult(mImageCaptureIntent, INITIAL_REQUEST_CAMERA)

            } catch (e: ActivityNotFoundException) {
                Log.d("cannot take picture", "cannot take picture", e)
            }

        }
    }


    //OPEN GALLERY
    private fun openGallery() {

        if (!canAccessStorage(this)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(INITIAL_PERMS_STORAGE, INITIAL_REQUEST_GALLERY)
            } else {
                openGallery()
            }
        } else {

            // The picked image comes back as a content URI in the result data under
            // INITIAL_REQUEST_GALLERY.
            val intent = Intent(Intent.ACTION_PICK)
            intent.type = "image/*"
            startActivityForResult(intent, INITIAL_REQUEST_GALLERY)
        }
    }

    // CROPING ACTIVITY
    private fun openCropActivity(imageUri: Uri) {
        // A 1:1 ratio makes the crop square, and its result comes back under
        // CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        CropImage.activity(imageUri)
            .setCropShape(CropImageView.CropShape.RECTANGLE)
            .setAspectRatio(1, 1)
            .setGuidelines(CropImageView.Guidelines.OFF)
            .start(this)
    }


    /**
     * A denial ends here; once every permission is granted this re-enters the matching open
     * function, which checks access again before launching the picker.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty result array, as when the request is interrupted, is handled the same way as a
        // denial.
        if (grantResults.isEmpty() || grantResults.any { it != PackageManager.PERMISSION_GRANTED }) return
        if (requestCode == INITIAL_REQUEST_GALLERY) {
            openGallery()
        } else if (requestCode == INITIAL_REQUEST_CAMERA) {
            openCamera()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        System.out.println("result Code" + resultCode)
        System.out.println("requestCode" + requestCode)


        // A cancel at the camera, gallery or crop step leaves the current picture unchanged,
        // because only RESULT_OK is handled.
        if (resultCode == Activity.RESULT_OK) {


            if (requestCode == INITIAL_REQUEST_GALLERY) {

                try {
                    Log.d("req", "" + requestCode.toString())
                    // A missing URI throws inside the try block, so nothing is cropped.
                    openCropActivity(data?.getData() ?: throw NullPointerException())

                } catch (e: Exception) {
                    e.stackTrace
                }

            }
            if (requestCode == INITIAL_REQUEST_CAMERA) {

                try {
                    Log.d("req", "" + requestCode.toString())
                    // The camera wrote to mFileTemp, which onCreate restores if the Activity was
                    // recreated in the meantime.
                    openCropActivity(Uri.fromFile(mFileTemp))

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                val result = CropImage.getActivityResult(data)
                Log.e("result", result.uri.toString())
                setUriImage(result.uri)
            }
        }
    }

    private fun setUriImage(uri: Uri?) {
        // Storing the URI here means a later save also sends the new image, and Glide shows the
        // preview at once.
        uploadUri = uri
        Glide.with(this).load(uploadUri).placeholder(R.drawable.white_btn).into(imageUserProfile)

        // Decoding and writing run off the main thread, and the ViewModel call is posted back with
        // runOnUiThread.
        val thread = Thread {

            var bitmap: Bitmap
            // ImageDecoder is used from API 28, and older versions fall back to MediaStore.
            bitmap = if (Build.VERSION.SDK_INT >= 28) {
                val source = ImageDecoder.createSource(contentResolver, uploadUri ?: throw NullPointerException())
                ImageDecoder.decodeBitmap(source)
            } else {
                MediaStore.Images.Media.getBitmap(contentResolver, uploadUri ?: throw NullPointerException())
            }

            // The crop is square, so the square targets keep its proportions: 1080×1080 becomes
            // 600×600, 150×150 becomes 200×200 and 400×400 is left as it is.
            if (bitmap.width > 600) {
                bitmap = Bitmap.createScaledBitmap(bitmap, 600, 600, false)
            } else if (bitmap.width < 200) {
                bitmap = Bitmap.createScaledBitmap(bitmap, 200, 200, false)
            }


            var file = getFile(this)

            try {
                val fOut = FileOutputStream(file!!)
                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut)
                fOut.close()
            } catch (e: Exception) {
                e.printStackTrace()
                // Nothing is uploaded from a file that was not fully written.
                return@Thread
            }

            runOnUiThread {
                // The cropped URI and the re-encoded file are both passed to the ViewModel.
                accountViewModel.changeProfilePicture(uploadUri,file)
            }
        }
        thread.start()

    }

}
