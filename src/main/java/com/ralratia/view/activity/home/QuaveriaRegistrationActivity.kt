/*
 * Collects a user's registration details and two identity images, front and back, then sends them
 * through QuaveriaViewModel. Each image goes through the same chain: openImageDialog records the
 * side in imageTypeFront, onItemSelect opens the camera or gallery, and a permission request may
 * come first and re-enter that open method. onActivityResult then hands the picture to the
 * cropper, and the cropped file replaces frontFile or backFile. On submit, both files are
 * compressed and Base64-encoded. LiveData observers drive the loading dialog, move to HomeActivity
 * on success, or show the error text.
 */
package com.ralratia.view.activity.home

import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Base64
import android.util.Log
import android.view.KeyEvent

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.ralratia.R
import com.ralratia.helper.INITIAL_PERMS_CAMERA
import com.ralratia.helper.INITIAL_PERMS_STORAGE
import com.ralratia.helper.INITIAL_REQUEST_CAMERA
import com.ralratia.helper.INITIAL_REQUEST_GALLERY
import com.ralratia.helper.InternalStorageContentProvider
import com.ralratia.helper.canAccessCamera
import com.ralratia.helper.canAccessStorage
import com.ralratia.helper.getEditText
import com.ralratia.helper.getFile
import com.ralratia.helper.isValidEmail
import com.ralratia.helper.showToast
import com.ralratia.listener.OnListItemSelect
import com.ralratia.view.dialog.ChooseItemDialog
import com.ralratia.view.dialog.Loading
import com.ralratia.viewModel.QuaveriaViewModel
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView

import id.zelory.compressor.Compressor

import kotlinx.android.synthetic.main.activity_quaveria_registration.*

import java.io.ByteArrayOutputStream
import java.io.File

/**
 * Also receives the choice from ChooseItemDialog through OnListItemSelect, matched by the type tag
 * it opened the dialog with.
 */
class QuaveriaRegistrationActivity : AppCompatActivity(), OnListItemSelect {
    private lateinit var chooseItemDialog: ChooseItemDialog
    private lateinit var quaveriaViewModel: QuaveriaViewModel
    /**
     * Created on first use, so the dialog is only built when progressVisibility first turns true.
     */
    val loading: Loading by lazy { Loading(this) }
    /**
     * Read from the launching intent; a missing extra or missing extras bundle both give an empty
     * string.
     */
    val mobileNumber: String by lazy { intent.extras?.getString("mobileNumber", "") ?: "" }
    /**
     * Either file is null until its side has an image, and is set to null again when a capture
     * fails or is cancelled.
     */
    var frontFile: File? = null
    var backFile: File? = null
    /**
     * Set before the source dialog opens and read again when camera and crop results return, so
     * one flow fills either the front or the back file. It and both files are kept in the saved
     * state, as the screen may be recreated while the camera or cropper is open.
     */
    var imageTypeFront: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restored before the layout and observers are set up; on a first launch the bundle is
        // null and the defaults stay.
        savedInstanceState?.let {
            imageTypeFront = it.getBoolean("imageTypeFront", true)
            frontFile = it.getSerializable("frontFile") as File?
            backFile = it.getSerializable("backFile") as File?
        }
        setContentView(R.layout.activity_quaveria_registration)
        quaveriaViewModel = ViewModelProviders.of(this).get(QuaveriaViewModel::class.java)
        editMobile.setText(mobileNumber)
        // Shown read-only, but the submit checks still require it to be 8 characters, so a
        // passed-in number of another length blocks submission.
        editMobile.isEnabled = false
        setClickListener()
        observeLiveData()
        civilIDInfoPopup()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("imageTypeFront", imageTypeFront)
        outState.putSerializable("frontFile", frontFile)
        outState.putSerializable("backFile", backFile)
    }

    private fun setClickListener() {
        linearFrontImage.setOnClickListener {
            openImageDialog(true)
        }
        linearBackImage.setOnClickListener {
            openImageDialog(false)
        }
        textSubmit.setOnClickListener {
            // Branches are tested top to bottom and only the first failing one shows a toast, so
            // an 11-character civil ID reports the civil ID even when the email is also invalid.
            when {
                getEditText(editFirstName).isEmpty() -> showToast("Enter Firstname", this)
                getEditText(editLastName).isEmpty() -> showToast("Enter lastname", this)
                getEditText(editCivilId).length != 12 -> showToast("Enter 12 digit civil id", this)
                !isValidEmail(getEditText(editEmailId)) -> showToast("Enter email id", this)
                getEditText(editMobile).length != 8 -> showToast("Enter 8 digit mobile number", this)
                frontFile == null -> showToast("Select front image", this)
                backFile == null -> showToast("Select back image", this)
                !checkTermsCondition.isChecked -> showToast("Please accept terms and conditions", this)
                else -> {
                    // The loading dialog is requested before the two images are compressed and
                    // encoded in this click handler.
                    quaveriaViewModel.progressVisibility.value = true
                    // Reached only when both files are non-null, because the earlier branches
                    // catch either null.
                    val front64 = generateBase64(frontFile!!)
                    val back64 = generateBase64(backFile!!)
                    quaveriaViewModel.callBookeyRegistrationAPI(
                        getEditText(editFirstName),
                        getEditText(editLastName),
                        getEditText(editCivilId),
                        getEditText(editEmailId),
                        getEditText(editMobile),
                        front64, back64
                    )
                }
            }
        }
    }

    /**
     * Shows an information dialog on every creation of the screen that can only be closed with its
     * positive button.
     */
    private fun civilIDInfoPopup() {
        val dialogBuilder = AlertDialog.Builder(this, R.style.MyDialogTheme)
        dialogBuilder.setMessage(resources.getString(R.string.registration_alert))
            .setCancelable(false)
            .setPositiveButton(resources.getString(R.string.registration_alert_ok)) { dialog, _ ->
                dialog.cancel()
            }
        // Returning true for the back key consumes it, so back cannot dismiss the dialog; all
        // other keys go on as usual.
        dialogBuilder.setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {

                return@setOnKeyListener true
            }
            return@setOnKeyListener false // pass on to be processed as normal
        }
        val alert = dialogBuilder.create()
        dialogBuilder.setCancelable(false)
        alert.setTitle(android.text.Html.fromHtml("<font color='#000000'>Info</font>"))
        alert.setCanceledOnTouchOutside(false)
        alert.show()
        // The button only exists after show(), so its colour is set last.
        alert.getButton(AlertDialog.BUTTON_POSITIVE)
            .setTextColor(resources.getColor(R.color.black))
    }

    private fun observeLiveData() {
        observeProgressVisibility()
        observeBookeyRegistrationResponse()
        observeUserRegisterQuaveriaRespose()
    }

    private fun observeProgressVisibility() {
        quaveriaViewModel.progressVisibility.observe(this, Observer {
            if (it) {
                loading.show()
            } else {
                loading.dismiss()
            }
        })
    }

    private fun observeBookeyRegistrationResponse() {
        quaveriaViewModel.quaveriaRegistrationResponse.observe(this, Observer { response ->
            if (response.gStatus == 0) {
                // A gStatus of 0 is treated as success; any other value shows gErrorDescription
                // instead.
                val intent = Intent(this, HomeActivity::class.java)
                intent.putExtra("isQuaveriaRegister", true)
                // Clearing the task removes this screen and anything behind it, so back from
                // HomeActivity does not return here.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or 
                                Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
                overridePendingTransition(0, 0)
            } else {
                showToast(response.gErrorDescription, this)
            }
        })
    }

    private fun observeUserRegisterQuaveriaRespose() {
        quaveriaViewModel.userRegisterQuaveriaResponse.observe(this, Observer { response ->
            if (response.status) {
                // Closes this screen only when the response status is true; false leaves it open.
                finish()
            }
        })
    }

    /**
     * Compressor shrinks the file into a bitmap, which is re-encoded as JPEG at quality 70 and
     * then Base64-encoded with NO_WRAP, giving one string with no line breaks.
     */
    fun generateBase64(file: File): String {
        val compressedImageFile = Compressor(this).compressToBitmap(file)
        val baos = ByteArrayOutputStream()
        compressedImageFile.compress(Bitmap.CompressFormat.JPEG, 70, baos)
        val imageBytes = baos.toByteArray()
        return Base64.encodeToString(imageBytes, Base64.NO_WRAP)
    }

    private fun openImageDialog(type: Boolean) {
        // Stored now because the camera, gallery and crop results arrive later and must know which
        // side they fill.
        imageTypeFront = type
        val data = ArrayList<String>()
        data.add(getString(R.string.openCamera))
        data.add(getString(R.string.chooseFromGallery))
        // The list order matters: onItemSelect treats position 0 as camera and any other position
        // as gallery.
        opemChooseItemDialog(data, "ChangeImageType")
    }

    private fun opemChooseItemDialog(data: ArrayList<String>, type: String) {
        chooseItemDialog = ChooseItemDialog(this, data, type)
        chooseItemDialog.show()
        // A transparent window background shows only the dialog's own layout.
        chooseItemDialog.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
    }

    private fun openCamera() {
        // Without permission it only requests it, and onRequestPermissionsResult calls this method
        // again; below Android M no request is made.
        if (!canAccessCamera(this)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(INITIAL_PERMS_CAMERA, INITIAL_REQUEST_CAMERA)
            }
        } else {
            // A new file from getFile is made for the current side before capture, replacing any
            // earlier file for that side.
            if (imageTypeFront) {
                frontFile = getFile(this)
            } else {
                backFile = getFile(this)
            }
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            try {
                // With external storage mounted, the camera writes to the side's file through
                // FileProvider using packageName as authority; otherwise it is given
                // InternalStorageContentProvider.CONTENT_URI.
                intent.putExtra(
                    MediaStore.EXTRA_OUTPUT,
                    if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) FileProvider.getUriForFile(
                        this,
                        packageName,
                        if (imageTypeFront) frontFile!! else backFile!!
                    )
                    else InternalStorageContentProvider.CONTENT_URI
                )
                intent.putExtra("return-data", true)
                startActivityForResult(intent, INITIAL_REQUEST_CAMERA)
            } catch (e: ActivityNotFoundException) {
                Log.d("cannot take picture", "cannot take picture", e)
                // No photo is taken, so the side keeps no file.
                if (imageTypeFront) frontFile = null else backFile = null
            }
        }
    }

    private fun openGallery() {
        // Same permission flow as the camera: without access the request is made and the result
        // handler calls this method again.
        if (!canAccessStorage(this)) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                requestPermissions(INITIAL_PERMS_STORAGE, INITIAL_REQUEST_GALLERY)
            } else {
                openGallery()
            }
        } else {
            // ACTION_PICK with an image type lets the user choose one image, returned as a content
            // URI under INITIAL_REQUEST_GALLERY.
            val photoPickerIntent = Intent(Intent.ACTION_PICK)
            photoPickerIntent.type = "image/*"
            startActivityForResult(photoPickerIntent, INITIAL_REQUEST_GALLERY)
        }
    }

    /**
     * Opens a rectangular cropper without guidelines; its result comes back to onActivityResult
     * under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    private fun openCropActivity(selectedImageUri: Uri) {
        CropImage.activity(selectedImageUri)
            .setCropShape(CropImageView.CropShape.RECTANGLE)
            .setGuidelines(CropImageView.Guidelines.OFF)
            .start(this)
    }

    override fun onItemSelect(position: Int, data: String, type: String) {
        // The dialog is closed before the camera or gallery starts so it is not left over them.
        chooseItemDialog.dismiss()
        when (type) {
            "ChangeImageType" ->
                if (position == 0) {
                    openCamera()
                } else {
                    openGallery()
                }
        }
    }

    override fun onItemCancel(type: String) {
        
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // A denial ends here; once every permission is granted the same open method runs again,
        // which re-checks the permission before going on.
        if (grantResults.isEmpty() || grantResults.any { it != PackageManager.PERMISSION_GRANTED }) return
        if (requestCode == INITIAL_REQUEST_GALLERY) {
            openGallery()
        } else if (requestCode == INITIAL_REQUEST_CAMERA) {
            openCamera()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        println("resultCode - $resultCode")
        println("requestCode - $requestCode")
        // Camera and gallery results both lead into the cropper, and only the crop result is
        // stored, so a picture not yet cropped never reaches frontFile or backFile.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == INITIAL_REQUEST_GALLERY) {
                try {
                    Log.d("req", "" + requestCode)
                    val selectedImage: Uri? = data?.data
                    // A null result URI throws here and is caught, so the flow stops without
                    // changing either file.
                    openCropActivity(selectedImage!!)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            if (requestCode == INITIAL_REQUEST_CAMERA) {
                try {
                    Log.d("req", "" + requestCode)
                    // The camera wrote into the file made in openCamera, so that file's URI is
                    // what gets cropped.
                    val selectedImage: Uri =
                        Uri.fromFile(if (imageTypeFront) frontFile else backFile)
                    openCropActivity(selectedImage)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                // The cropper's output URI replaces the side's file, so the submitted image is the
                // cropped one.
                val result = CropImage.getActivityResult(data)
                Log.e("result", result.uri.toString())
                setUriImage(result.uri)
            }
        } else if (requestCode == INITIAL_REQUEST_CAMERA) {
            // A cancelled capture leaves the file empty, so that side has no image.
            if (imageTypeFront) frontFile = null else backFile = null
        }
    }

    /**
     * Uses imageTypeFront as set when the dialog opened and builds a File from the URI's path.
     */
    private fun setUriImage(uri: Uri?) {
        if (imageTypeFront) {
            frontFile = File(uri!!.path)
        } else {
            backFile = File(uri!!.path)
        }
    }
}
