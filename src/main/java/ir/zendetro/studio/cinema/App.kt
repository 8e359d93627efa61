/*
 * Keeps the running Application in a static field so any code can reach the private cinema
 * preferences; instance is set in onCreate, so calls before that fail.
 */
package ir.zendetro.studio.cinema

import android.app.Application
import android.content.SharedPreferences
import com.google.firebase.FirebaseApp

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        FirebaseApp.initializeApp(this)
    }

    class Prefs(private val prefs: SharedPreferences) {
        fun preferences() = prefs
        /**
         * The value comes before the key.
         */
        fun putBoolean(value: Boolean, key: String) = prefs.edit().putBoolean(key, value).apply()
    }

    companion object {
        lateinit var instance: App

        @JvmStatic
        fun getPreferences(): SharedPreferences = instance.getSharedPreferences("cinema", MODE_PRIVATE)

        @JvmStatic
        fun prefs() = Prefs(getPreferences())
    }
}
