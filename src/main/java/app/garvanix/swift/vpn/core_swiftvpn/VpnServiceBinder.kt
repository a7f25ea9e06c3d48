package app.garvanix.swift.vpn.core_swiftvpn

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Handler
import android.os.IBinder
import android.os.Looper

/** Binds to [OpenVpnService] and calls [onServiceUpdate] at once and, unless [singleUpdate], every second until [stopUpdates]. */
abstract class VpnServiceBinder(private val context: Context, private val singleUpdate: Boolean) {
    /** The bytes received and sent in the second before the last update. */
    class Stats(var rxBytes: Long = 0, var txBytes: Long = 0)

    lateinit var connection: OpenVpnService
        private set
    val stats = Stats()
    private val last = Stats()
    private val handler = Handler(Looper.getMainLooper())

    private val update = object : Runnable {
        override fun run() {
            stats.rxBytes = connection.rxTotal - last.rxBytes
            stats.txBytes = connection.txTotal - last.txBytes
            last.rxBytes += stats.rxBytes
            last.txBytes += stats.txBytes
            onServiceUpdate(connection)
            if (!singleUpdate) handler.postDelayed(this, 1000)
        }
    }

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, binder: IBinder) {
            connection = (binder as OpenVpnService.LocalBinder).service
            last.rxBytes = connection.rxTotal
            last.txBytes = connection.txTotal
            update.run()
        }

        override fun onServiceDisconnected(name: ComponentName) = stopUpdates()
    }

    init {
        context.bindService(Intent(context, OpenVpnService::class.java), serviceConnection, Context.BIND_AUTO_CREATE)
    }

    abstract fun onServiceUpdate(openVPNService: OpenVpnService)

    fun stopUpdates() = handler.removeCallbacks(update)

    fun unbind() = context.unbindService(serviceConnection)
}
