package app.garvanix.swift.vpn

import com.garvanix.swift.vpn.R

/** The locations, in one order for names, flags and servers. Entry 0, the automatic choice, picks any server. */
object Locations {
    val countryNames: Array<String>? = arrayOf("Fastest location", "United States", "Germany", "Japan")
    val countryFlags = intArrayOf(R.drawable.flag_auto, R.drawable.flag_us, R.drawable.flag_de, R.drawable.flag_jp)

    // The provider's hosts are unknown: the servers are on this machine's loopback, a port each.
    val serverConfigs = listOf("127.0.0.1:47101", "127.0.0.1:47102", "127.0.0.1:47103", "127.0.0.1:47104")
    const val feedbackUrl = "http://127.0.0.1:47100/feedback"
}
