package com.ralratia.helper

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import java.util.Locale

/**
 * Gives an activity a base context whose resources follow the chosen language, on every Android version.
 */
class MyContextWrapper(base: Context) : ContextWrapper(base) {

    companion object {

        fun wrap(context: Context?, language: String): MyContextWrapper {
            val locale = Locale(language)
            Locale.setDefault(locale)
            val configuration = Configuration(context!!.resources.configuration)
            configuration.setLocale(locale)
            configuration.setLayoutDirection(locale)
            return MyContextWrapper(context.createConfigurationContext(configuration))
        }
    }
}
