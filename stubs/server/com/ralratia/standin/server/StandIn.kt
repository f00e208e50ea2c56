// Stands in for the servers the app calls, which can't be reached here: the game server and its
// sockets, the image host and the wallet and payment service (the video host answers 404: the player
// here fetches nothing). Two MockWebServers on 127.0.0.1, port 80 (http, ws) and 443 (https, wss),
// answer by the Host header; the build's hosts file points the app's host names at 127.0.0.1 and its
// trust store trusts the certificate.
package com.ralratia.standin.server

import com.google.gson.Gson
import okhttp3.HttpUrl
import okhttp3.Protocol
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.conscrypt.Conscrypt
import java.io.ByteArrayOutputStream
import java.io.FileInputStream
import java.net.BindException
import java.net.InetAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.util.TreeMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.logging.Level
import java.util.logging.Logger
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

object StandIn {

    /** A request as received ([secure]: over TLS). [fields] are its JSON or form fields (values as text), a form's `d` JSON included. */
    class Request(val host: String, val method: String, val path: String, val headers: Map<String, String>, val body: String, val secure: Boolean = false) {
        val fields: Map<String, String> by lazy {
            val type = headers["Content-Type"].orEmpty()
            val pairs = when {
                type.contains("json") -> map(body).mapValues { text(it.value) }
                type.contains("form-urlencoded") -> body.split('&').filter { it.isNotEmpty() }.associate {
                    URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
                }
                else -> emptyMap()
            }
            pairs + (pairs["d"] ?: pairs["data"])?.let { d -> runCatching { map(d).mapValues { text(it.value) } }.getOrNull() }.orEmpty()
        }

        fun query(name: String): String = HttpUrl.get("http://$host$path").queryParameter(name).orEmpty()

        override fun toString() = "$method $host$path $body"
    }

    val gson = Gson()

    fun map(json: String): Map<String, Any?> = gson.fromJson<Map<String, Any?>>(json, Map::class.java) ?: emptyMap()

    // JSON numbers come back as doubles: 5.0 is "5"
    private fun text(value: Any?): String = when (value) {
        null -> ""
        is Double -> if (value % 1 == 0.0) value.toLong().toString() else value.toString()
        is String -> value
        else -> gson.toJson(value)
    }

    /** A JSON answer with [body]. */
    fun json(body: Any): MockResponse = MockResponse().setHeader("Content-Type", "application/json").setBody(gson.toJson(body))

    /** Answers a WebSocket upgrade with [listener]. */
    fun socket(listener: WebSocketListener): MockResponse = MockResponse().withWebSocketUpgrade(listener)

    /** Every request received, in order; tests read it (and may clear it). */
    val requests: MutableList<Request> = CopyOnWriteArrayList()

    /** The stand-ins' state; a test may put a fresh one (or a subclass of its own) in place. */
    @JvmStatic var game = GameServer()
    @JvmStatic var wallet = WalletServer()

    private var servers: List<MockWebServer> = emptyList()
    private val quiet = Logger.getLogger(MockWebServer::class.java.name) // a line per request otherwise

    /** Starts both servers once per JVM (the test runner calls it). */
    @JvmStatic @Synchronized fun start() {
        if (servers.isNotEmpty()) return
        quiet.level = Level.WARNING
        val password = "changeit".toCharArray()
        val keys = KeyStore.getInstance("PKCS12")
        FileInputStream(System.getProperty("stand-in.keystore")).use { keys.load(it, password) }
        // Conscrypt throughout: Robolectric puts Conscrypt first among the providers, and the JDK's TLS
        // started before that would stay broken in this JVM
        val provider = Conscrypt.newProvider()
        val keyManagers = KeyManagerFactory.getInstance("PKIX", provider).apply { init(keys, password) }.keyManagers
        val tls = SSLContext.getInstance("TLS", provider).apply { init(keyManagers, null, null) }
        servers = listOf(serve(80) {}, serve(443) {
            it.useHttps(tls.socketFactory, false)
            it.setProtocols(listOf(Protocol.HTTP_1_1)) // so that every request carries a Host header
        })
    }

    // Another JVM on this machine (a build beside this one) may hold the port: wait for it, up to five minutes.
    private fun serve(port: Int, setUp: (MockWebServer) -> Unit): MockWebServer {
        for (second in 0..300) {
            val server = MockWebServer().also(setUp)
            server.dispatcher = router
            try {
                server.start(InetAddress.getByName("127.0.0.1"), port)
                return server
            } catch (e: BindException) {
                if (second == 300) throw e
                Thread.sleep(1000)
            }
        }
        error("unreachable")
    }

    @JvmStatic @Synchronized fun stop() {
        servers.forEach { it.shutdown() }
        servers = emptyList()
    }

    private val router = object : Dispatcher() {
        override fun dispatch(recorded: RecordedRequest): MockResponse {
            val request = Request(
                recorded.getHeader("Host").orEmpty().substringBefore(':'), recorded.method.orEmpty(),
                recorded.path.orEmpty(), recorded.headers.names().associateWithTo(TreeMap(String.CASE_INSENSITIVE_ORDER)) { recorded.getHeader(it).orEmpty() },
                recorded.body.clone().readUtf8(), recorded.handshake != null
            )
            requests.add(request)
            return try {
                when (request.host) {
                    "game.example" -> game.answer(request)
                    "quiz-server.example" -> game.answerSocket(request)
                    "images.example" -> MockResponse().setHeader("Content-Type", "image/png").setBody(okio.Buffer().write(PNG))
                    "api.quaveria.com", "www.quaveria.com", "apps.quaveria.com" -> wallet.answer(request)
                    else -> MockResponse().setResponseCode(404)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                MockResponse().setResponseCode(500)
            }
        }
    }

    /** A 2x2 grey PNG, what the image host answers. */
    val PNG: ByteArray by lazy {
        fun chunk(out: ByteArrayOutputStream, type: String, data: ByteArray) {
            val crc = CRC32().apply { update(type.toByteArray()); update(data) }
            out.write(int(data.size)); out.write(type.toByteArray()); out.write(data); out.write(int(crc.value.toInt()))
        }
        val pixels = ByteArrayOutputStream()
        DeflaterOutputStream(pixels).use { z -> repeat(2) { z.write(byteArrayOf(0, 0x88.toByte(), 0x88.toByte())) } }
        ByteArrayOutputStream().also {
            it.write(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10))
            chunk(it, "IHDR", int(2) + int(2) + byteArrayOf(8, 0, 0, 0, 0))
            chunk(it, "IDAT", pixels.toByteArray())
            chunk(it, "IEND", ByteArray(0))
        }.toByteArray()
    }

    private fun int(v: Int) = byteArrayOf((v ushr 24).toByte(), (v ushr 16).toByte(), (v ushr 8).toByte(), v.toByte())
}
