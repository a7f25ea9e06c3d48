package app.garvanix.swift.vpn

import android.app.Activity
import android.os.Bundle
import android.widget.TextView
import com.garvanix.swift.vpn.R

/** A screen of a title and a text; without a text resource, the text is the "country_name" extra. */
open class TextScreen(private val title: String, private val body: Int? = null) : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val shown = title + "\n\n" + (body?.let { getString(it) } ?: intent.getStringExtra("country_name"))
        setContentView(TextView(this).apply { text = shown; setPadding(48, 48, 48, 48) })
    }
}

class ConnectedReportGarvanix : TextScreen("Connected")

class DisconnectedReportGarvanix : TextScreen("Disconnected")

class PrivacyPolicyswiftvpn : TextScreen("Privacy policy", R.string.privacy_text)

class Termsconditionswiftvpn : TextScreen("Terms and conditions", R.string.terms_text)

class AboutusActivityGarvanix : TextScreen("About us", R.string.about_text)
