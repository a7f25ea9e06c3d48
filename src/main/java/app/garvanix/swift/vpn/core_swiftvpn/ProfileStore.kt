package app.garvanix.swift.vpn.core_swiftvpn

import java.util.UUID

class VpnProfile(val host: String, val port: Int) {
    private val id = UUID.randomUUID()
    fun uuid(): UUID = id
}

/** The profiles that the service can be started with, by UUID. */
object ProfileStore {
    val profiles = HashMap<String, VpnProfile>()

    /** Stores a new profile for a "host:port" config. */
    fun loadProfile(config: String): VpnProfile {
        val profile = VpnProfile(config.substringBeforeLast(':'), config.substringAfterLast(':').toInt())
        profiles[profile.uuid().toString()] = profile
        return profile
    }
}
