/*
 * Checks the maintenance path: a signed-in user opens HomeActivity while the home endpoint reports
 * isServerMaintenance, and Home must finish and start MaintenanceActivity, which then shows the
 * server's message.
 */
package com.ralratia.view.activity

import android.widget.TextView
import com.ralratia.R
import com.ralratia.awaitStarted
import com.ralratia.launch
import com.ralratia.resetServers
import com.ralratia.signIn
import com.ralratia.standin.AppTestRunner
import com.ralratia.standin.server.GameServer
import com.ralratia.standin.server.StandIn
import com.ralratia.view.activity.home.HomeActivity
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AppTestRunner::class)
class MaintenanceTest {

    @Before fun setUp() = resetServers()

    @Test
    fun homeShowsTheMaintenanceNotice() {
        signIn()
        StandIn.game = object : GameServer() {
            // Only home requests carrying a query string are intercepted, answered with ok false,
            // isServerMaintenance "1" and a message; every other path keeps the default GameServer
            // answer.
            override fun answer(request: StandIn.Request): MockResponse = if (!request.path.startsWith("/api/home/?")) super.answer(request)
            else MockResponse().setHeader("Content-Type", "application/json")
                .setBody("""{"ok":false,"isServerMaintenance":"1","message":"Back at 6 pm"}""")
        }
        val home = launch(HomeActivity::class.java)
        val notice = awaitStarted()
        assertEquals(MaintenanceActivity::class.java.name, notice.component!!.className)
        assertTrue(home.isFinishing)
        // Relaunching with the very intent Home built shows the message reaching textMessage
        // through that intent.
        assertEquals("Back at 6 pm", launch(MaintenanceActivity::class.java, notice).findViewById<TextView>(R.id.textMessage).text.toString())
    }
}
