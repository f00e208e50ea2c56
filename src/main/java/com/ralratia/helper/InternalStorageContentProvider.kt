package com.ralratia.helper

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import java.io.File

/**
 * Lets the camera write its photo into the app's files dir when external storage is not mounted.
 * getFile gives the same file, so the caller reads the photo back from there.
 */
class InternalStorageContentProvider : ContentProvider() {

    companion object {
        const val TEMP_PHOTO_FILE_NAME = "temp_photo.jpg"
        val CONTENT_URI: Uri = Uri.parse("content://com.ralratia.internal/$TEMP_PHOTO_FILE_NAME")
    }

    override fun onCreate() = true

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor? {
        val file = File(context!!.filesDir, TEMP_PHOTO_FILE_NAME)
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode))
    }

    override fun getType(uri: Uri): String? = "image/jpeg"

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0
}
