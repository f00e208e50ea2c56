// The Robolectric runner of the tests and of the start: it starts the stand-in servers once per JVM,
// and its sandbox leaves org.apache.http (the wallet library's httpclient, which android-all shadows
// in part) and the stand-ins with their MockWebServer classes (one copy, shared by all tests, which may
// put subclasses of their own in StandIn.game / StandIn.wallet) to the class path.
package com.ralratia.standin

import com.ralratia.standin.server.StandIn
import android.provider.Settings
import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.internal.bytecode.InstrumentationConfiguration
import org.robolectric.internal.bytecode.Sandbox
import org.robolectric.shadows.ShadowMediaPlayer
import java.lang.reflect.Method

class AppTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {

    init {
        StandIn.start()
    }

    override fun createClassLoaderConfig(method: FrameworkMethod): InstrumentationConfiguration =
        InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
            .doNotAcquirePackage("org.apache.http.")
            // equals() ignores the package list, not the class list: without a class entry a sandbox
            // cached by an earlier plain-runner class is reused
            .doNotAcquireClass("org.apache.http.conn.ssl.SSLSocketFactory")
            .doNotAcquirePackage("com.ralratia.standin.server.")
            .doNotAcquirePackage("okhttp3.mockwebserver.")
            .build()

    override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
        super.beforeTest(sandbox, method, bootstrappedMethod)
        sandbox.bootstrappedClass<Any>(Host::class.java).getMethod("setUp").invoke(null)
    }
}

/** What tells this host from a device, made up in each test's sandbox. */
object Host {
    @JvmStatic
    fun setUp() {
        // it decodes no sound: every sound lasts a second
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        // every device has an id
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "5d0c6a1e2f3b4c7d")
    }
}
