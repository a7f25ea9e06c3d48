package app.garvanix.swift.vpn

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.VpnService
import android.os.ParcelFileDescriptor
import app.garvanix.swift.vpn.core_swiftvpn.OpenVpnService
import com.sun.net.httpserver.HttpServer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.net.*
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit.MILLISECONDS
import kotlin.concurrent.thread

/** Stand-in for the device's VPN interface, which Robolectric lacks: /dev/null takes packets, sends none. */
@Implements(VpnService.Builder::class)
class EstablishShadow {
    @Implementation
    fun establish(): ParcelFileDescriptor = ParcelFileDescriptor.open(File("/dev/null"), ParcelFileDescriptor.MODE_READ_WRITE)
}

/** Stand-in VPN server on a loopback port: sends each client a tunnel address line, then echoes its bytes. */
class TunnelServer(port: Int) {
    private val listener = ServerSocket(port, 50, InetAddress.getLoopbackAddress())
    val clients = CopyOnWriteArrayList<Socket>()

    init {
        thread(isDaemon = true) {
            runCatching {
                while (true) listener.accept().also { clients += it }.let { client ->
                    thread(isDaemon = true) {
                        runCatching { client.use { it.getOutputStream().write("10.8.0.2\n".toByteArray()); it.getInputStream().copyTo(it.getOutputStream()) } }
                    }
                }
            }
        }
    }

    fun send(bytes: ByteArray) = clients.forEach { it.getOutputStream().write(bytes) }

    fun close() = (clients + listener).forEach { it.close() }
}

/** The host's part: the stand-in servers, and the service that Android would start and bind. */
object Host {
    lateinit var servers: List<TunnelServer>
    lateinit var service: OpenVpnService
    /** The "msg" of each form posted to the stand-in feedback server. */
    val feedback = CopyOnWriteArrayList<String>()
    private lateinit var feedbackServer: HttpServer
    private val app get() = RuntimeEnvironment.getApplication()

    fun start() {
        servers = Locations.serverConfigs.map { TunnelServer(it.substringAfterLast(':').toInt()) }
        feedbackServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), URI(Locations.feedbackUrl).port), 0)
        feedbackServer.createContext("/feedback") { exchange ->
            exchange.requestBody.readBytes().decodeToString().split('&').map { it.split('=', limit = 2) }
                .filter { it[0] == "msg" }.forEach { feedback += URLDecoder.decode(it[1], "UTF-8") }
            exchange.sendResponseHeaders(200, -1)
            exchange.close()
        }
        feedbackServer.start()
        service = Robolectric.buildService(OpenVpnService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, OpenVpnService::class.java), service.onBind(Intent()))
    }

    fun stop() {
        service.disconnect()
        servers.forEach { it.close() }
        feedbackServer.stop(0)
        feedback.clear()
    }

    fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup().also { ShadowLooper.idleMainLooper() }

    /** Draws [activity] for a second, frame by frame as the display would, so that animations run. */
    fun render(activity: Activity) {
        val window = activity.window.decorView
        val canvas = Canvas(Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888))
        repeat(20) { ShadowLooper.idleMainLooper(50, MILLISECONDS).also { window.draw(canvas) } }
    }

    /** Runs the main looper, handing the service each start that the app asks for, until [done]. */
    fun await(done: () -> Boolean) {
        repeat(250) {
            generateSequence { shadowOf(app).nextStartedService }.forEach { service.onStartCommand(it, 0, 0) }
            ShadowLooper.idleMainLooper(500, MILLISECONDS)
            if (done()) return
            Thread.sleep(20)
        }
        throw AssertionError("Timed out")
    }
}
