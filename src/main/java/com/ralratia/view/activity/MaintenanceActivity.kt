/*
 * Shows a maintenance notice, in the stored language, whose text comes from the "message" intent
 * extra.
 */
package com.ralratia.view.activity

import android.content.Context
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.ralratia.R
import com.ralratia.sharedPreference
import com.ralratia.helper.MyContextWrapper

class MaintenanceActivity : AppCompatActivity() {

    /**
     * Falls back to an empty string when the intent has no extras or no "message" entry, so the
     * text view is left blank.
     */
    val message:String by lazy {
        intent.extras?.getString("message","") ?: ""
    }

    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(MyContextWrapper.wrap(newBase, sharedPreference.languageStatus))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_maintenance)

        val tvMessage: TextView = findViewById(R.id.textMessage)
        tvMessage.setText(message)

    }
}
