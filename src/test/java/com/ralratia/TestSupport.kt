package com.ralratia

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralratia.helper.AppSharedPreference
import com.ralratia.standin.server.GameServer
import com.ralratia.standin.server.StandIn
import com.ralratia.standin.server.WalletServer
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * Fresh stand-in servers for a test, and empty preferences: `sharedPreference` is read once per JVM,
 * so it keeps the first test's preference file, which the controller of each test then shares.
 */
fun resetServers() {
    StandIn.game = GameServer()
    StandIn.wallet = WalletServer()
    StandIn.requests.clear()
    (AppSharedPreference::class.java.getDeclaredField("preferences").apply { isAccessible = true }
        .get(sharedPreference) as SharedPreferences).edit().clear().commit()
    ApplicationController.appSharedPreference = sharedPreference
}

/**
 * Registers [username] on the game server and stores the session as the login screen does, with the
 * language chosen. Returns the server's user.
 */
fun signIn(username: String = "player", country: String = "6"): GameServer.User {
    val body = JSONObject().put("username", username).put("password", "secret1").put("fullname", "Test Player")
        .put("email", "$username@mail.example").put("gender", "1").put("birth_date", "2000-01-01")
        .put("country", country).put("mobilecodeid", country).put("language", "0")
    val answer = OkHttpClient().newCall(Request.Builder().url("http://game.example/api/user/register/")
        .post(RequestBody.create(MediaType.parse("application/json"), body.toString())).build()).execute().body()!!.string()
    val data = JSONObject(answer).getJSONObject("data")
    val credentials = data.getJSONObject("credentials")
    sharedPreference.setValue("isUserLanguageSet", true)
    sharedPreference.setValue("langStatus", "en")
    sharedPreference.setValue("isLogin", true)
    sharedPreference.setValue("accessToken", credentials.getString("access"))
    sharedPreference.setValue("refreshToken", credentials.getString("refresh"))
    sharedPreference.setValue("loginUserData", data.toString())
    return StandIn.game.users.first { it.username == username }
}

/** Runs the main looper (without moving its clock) until [done], as the app's answers arrive. */
fun waitFor(seconds: Int = 10, done: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000L
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
    }
}

/** Moves the main looper's clock on by [millis]. */
fun passTime(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

/** The next activity the app started, or null. */
fun nextStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

/** Waits for the app to start an activity and returns its Intent. */
fun awaitStarted(seconds: Int = 10): Intent {
    var intent: Intent? = null
    waitFor(seconds) { nextStarted()?.also { intent = it } != null }
    return intent!!
}

/** Creates, starts and resumes [type] with [intent]'s extras. */
fun <T : Activity> launch(type: Class<T>, intent: Intent = Intent()): T =
    Robolectric.buildActivity(type, Intent(intent).setClass(RuntimeEnvironment.getApplication(), type)).setup().get()

/** The next activity the app started of [type], created, started and resumed. */
fun <T : Activity> open(type: Class<T>): T =
    launch(type, generateSequence { nextStarted() }.first { it.component?.className == type.name })

/** The app's string [id]. */
fun string(id: Int): String = RuntimeEnvironment.getApplication().getString(id)

fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

fun Activity.click(id: Int) = findViewById<View>(id).performClick()

fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

/** Row [i] of the list, once it is laid out. */
fun RecyclerView.row(i: Int): View {
    waitFor { findViewHolderForAdapterPosition(i) != null }
    return findViewHolderForAdapterPosition(i)!!.itemView
}

/** The text of the latest toast. */
fun lastToast(): String? = ShadowToast.getTextOfLatestToast()

/** Every visible text of the screen, for asserting what the user sees. */
fun texts(view: View): List<String> = when {
    !view.isShown -> emptyList()
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    view is TextView -> listOf(view.text.toString())
    else -> emptyList()
}
