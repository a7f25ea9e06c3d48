/*
 * Runs the VPN home screen: picking a server location, starting and stopping the tunnel through
 * OpenVpnService, showing the state and traffic counters, plus a navigation drawer, an exit
 * dialog, a rating form and Play in-app updates. A connect request goes from startVpn through the
 * system VPN permission step into onActivityResult, which loads the chosen server config into
 * ProfileStore and starts the service with the profile's UUID. Each time the activity resumes it
 * creates a VpnServiceBinder whose onServiceUpdate callback feeds updateState, and onPause stops
 * and unbinds it. The callbacks share state through connectRequested, awaitingService, lastState
 * and selectedIndex, which decide whether a state change redraws the screen and which server is
 * used.
 */
package app.garvanix.swift.vpn

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentSender
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.VpnService
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.garvanix.swift.vpn.core_swiftvpn.OpenVpnService
import app.garvanix.swift.vpn.core_swiftvpn.ProfileStore
import app.garvanix.swift.vpn.core_swiftvpn.VpnServiceBinder
import app.garvanix.swift.vpn.utils.ActivityDelay
import app.garvanix.swift.vpn.utils.AppState

import com.codemybrainsout.ratingdialog.RatingDialog
import com.garvanix.swift.vpn.R
import com.google.android.material.navigation.NavigationView
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.tasks.OnSuccessListener

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.tasks.Task

import java.util.Date
import java.util.Random

/**
 * Home screen: server selection, connect/disconnect and live connection stats.
 */
class MainActivity : Activity(), NavigationView.OnNavigationItemSelectedListener, DialogInterface.OnClickListener {
    /**
     * Set by a connect tap or a location pick and cleared once a state 5 update is applied, so
     * that state 5 still redraws during the first service update.
     */
    private var connectRequested: Boolean = false
    /**
     * True from onCreate until the first service update in onResume has restored the screen from
     * the saved index, so the restore block runs once per creation.
     */
    private var awaitingService: Boolean = false
    private lateinit var vpnBinder: VpnServiceBinder
    /**
     * Starts at 6, so a first update that reports 6 skips the redraw in updateState and the
     * layout's own defaults stay; any other first state is drawn.
     */
    private var lastState: Int = 6
    private var contentView: View? = null
    private var selectedIndex: Int = 0
    private var connectButton: ImageView? = null
    private var navigationView: NavigationView? = null
    private var statusText: TextView? = null
    private var downloadText: TextView? = null
    private var uploadText: TextView? = null
    private var flagContainer: RelativeLayout? = null
    private var statusIcon: ImageView? = null
    private var locationText: TextView? = null
    private var flagImage: ImageView? = null
    private var timeInfo: TextView? = null
    private var mainLayout: LinearLayout? = null
    private var menuButton: ImageView? = null
    private var drawerLayout: DrawerLayout? = null
    private lateinit var prefs: PreferencesHelper
    private var locationList: RecyclerView? = null
    private var rateButton: ImageView? = null
    private var connected: Boolean = false
    private var dimmed: Boolean = false
    private var openCount: Int = 0
    /**
     * Request code that tells update-flow results apart from the VPN permission result, which uses
     * request code 0.
     */
    private val UPDATE_CODE: Int = 124
    private lateinit var appUpdateManager: AppUpdateManager
    private lateinit var locationDialog: Dialog
    private lateinit var exitDialog: Dialog
    /**
     * Null until the first onServiceUpdate; the connect button's null-safe check treats null like
     * any state other than 5 and starts a connection.
     */
    private var vpnService: OpenVpnService? = null
    /**
     * Builds the full-screen server list once; tapping a row saves the row index, updates the
     * location label and flag, and starts connecting right away.
     */
    private fun buildLocationDialog() {
        locationDialog = Dialog(this, android.R.style.Theme_Black_NoTitleBar)
        locationDialog.setContentView(R.layout.location_window)

        locationList = locationDialog.findViewById(R.id.rv)
        val lLayoutManager = LinearLayoutManager(this)
        locationList?.layoutManager = lLayoutManager
        locationList?.adapter =
            LocationAdapter(Locations.countryNames, Locations.countryFlags) {
                //onclick
                prefs = PreferencesHelper(baseContext, "app_data", "edit")
                selectedIndex = it
                // The saved index is read back in onResume when a live connection is found on
                // return to the screen.
                prefs.writeInt("spiner_index", selectedIndex)
                locationText!!.text = Locations.countryNames!![selectedIndex]
                flagImage!!.setImageResource(Locations.countryFlags[selectedIndex])
                connectRequested = true
                startVpn()
                locationDialog.dismiss()
            }


        val backBtn = locationDialog.findViewById<ImageView>(R.id.ic_back_tv)
        backBtn.setOnClickListener { locationDialog.dismiss() }
    }


    /**
     * Launches the Play update flow with the type checked in checkForUpdate. The outcome comes
     * back through onActivityResult with UPDATE_CODE, and a SendIntentException is only printed.
     */
    private fun startUpdate(info: AppUpdateInfo) {
        try {
            appUpdateManager.startUpdateFlowForResult(
                info,
                1,
                this,
                UPDATE_CODE
            )

        } catch (e: IntentSender.SendIntentException) {
            e.printStackTrace()
        }
    }

    /**
     * Asks the platform for VPN permission. If prepare or the permission activity throws, the
     * request is dropped silently, leaving connectRequested set.
     */
    private fun startVpn() {
        val intent = try {
            VpnService.prepare(this@MainActivity)
        } catch (ane: Exception) {
            return
        }
        if (intent != null) {
            try {
                startActivityForResult(intent, 0)
            } catch (ane: Exception) {
                return
            }
        } else {
            // A null intent means permission is already held, so the result handler runs at once
            // with the same request code and an OK result, just as if the user had accepted.
            onActivityResult(0, Activity.RESULT_OK, null)
        }
    }

    /**
     * The check is asynchronous: only the success listener acts, and failures are ignored. It runs
     * again after a failed update result.
     */
    private fun checkForUpdate() {
        val result: Task<AppUpdateInfo> = appUpdateManager.appUpdateInfo
        result.addOnSuccessListener(OnSuccessListener<AppUpdateInfo> { info ->
            // update available with immediate flow allowed, or an update already in progress
            if (info.updateAvailability() == 2 && info.isUpdateTypeAllowed(1) ||
                info.updateAvailability() == 3
            ) {
                startUpdate(info)
            }
        })
    }

    /**
     * Builds a send intent with a fixed recipient and the app name as subject, limited to a single
     * mail app package and wrapped in a chooser.
     */
    private fun sendEmail() {
        val intent = Intent(android.content.Intent.ACTION_SEND)
        intent.putExtra(android.content.Intent.EXTRA_EMAIL, arrayOf("support@mailbox.example"))
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name))
        intent.putExtra(android.content.Intent.EXTRA_TEXT, "")
        intent.putExtra(android.content.Intent.EXTRA_CC, "")

        intent.type = "text/html"
        intent.setPackage("com.google.android.gm")
        startActivity(Intent.createChooser(intent, "Send mail"))
    }

    /**
     * Non-cancelable Yes/No prompt. Only Yes acts: it disconnects through the current binder and
     * then opens the disconnect report for the selected country.
     */
    private fun confirmDisconnect() {
        val confirm = AlertDialog.Builder(this, R.style.disconnectdialog).apply {
            setCancelable(false)
            setMessage(R.string.wantToDisconnect)
            setPositiveButton("Yes", DialogInterface.OnClickListener { _, _ ->
                vpnBinder.connection.disconnect()
                // The report screen is not started directly; its start is handed to ActivityDelay
                // as a lambda and shown from this activity.
                ActivityDelay {
                    startActivity(
                        Intent(
                            this@MainActivity,
                            DisconnectedReportGarvanix::class.java
                        ).putExtra("country_name", Locations.countryNames!![selectedIndex])
                    )
                }.show(this@MainActivity)
            })
            setNegativeButton("No", DialogInterface.OnClickListener { _, _ -> })
        }
        confirm.show()
    }

    /**
     * Only builds the exit dialog, which onBackPressed shows later, so it must run in onCreate
     * before the back button can be pressed.
     */
    private fun showExitDialog() {
        exitDialog = Dialog(this)
        exitDialog.setContentView(R.layout.exit_dialog)
        val cancel = exitDialog.findViewById<TextView>(R.id.cancel_rate)
        val rate = exitDialog.findViewById<TextView>(R.id.rate)
        val rate_us = exitDialog.findViewById<TextView>(R.id.rating)
        exitDialog.findViewById<View>(R.id.exit_ad)
        // Despite its id, this view sends the whole task to the background and dismisses the
        // dialog, and the view with id rating opens the rating dialog.
        rate.setOnClickListener(View.OnClickListener {
            moveTaskToBack(true)
            exitDialog.dismiss()
        })
        rate_us.setOnClickListener(View.OnClickListener { showRateDialog() })
        cancel.setOnClickListener(View.OnClickListener { exitDialog.dismiss() })
        exitDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        exitDialog.setCancelable(false)
    }

    /**
     * Shows the third-party rating dialog with a threshold of 4. Text submitted through its
     * feedback form is posted to Locations.feedbackUrl.
     */
    private fun showRateDialog() {
        val builder = RatingDialog.Builder(this)
            .apply {
                ratingBarColor(R.color.colorPrimary)
                positiveButtonTextColor(R.color.colorPrimary)
                threshold(4F)
                negativeButtonTextColor(R.color.colorPrimary)
                onRatingBarFormSumbit { reason ->
                    val stringRequest: StringRequest = object : StringRequest(
                        Request.Method.POST,
                        Locations.feedbackUrl,
                        object : Response.Listener<String?> {
                            override fun onResponse(response: String?) {}
                        },
                        Response.ErrorListener { }) {
                        // The feedback text goes as the single form field "msg"; the success and
                        // error listeners are empty, so the user never sees a send failure.
                        override fun getParams(): Map<String, String>? {
                            val params: MutableMap<String, String> = HashMap()
                            params["msg"] = reason
                            return params
                        }


                    }
                    // A new Volley queue is created for every submission.
                    val queue = Volley.newRequestQueue(applicationContext)
                    queue.add(stringRequest)
                }

            }
        val ratingDialog = builder.build()
        ratingDialog.show()
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Handle navigation view item clicks here.
        val id = item.itemId
        // Ids without a branch return true at once and leave the drawer open; every handled item
        // closes the drawer after starting its action.
        when (id) {
            R.id.nav_share -> {
                val share_intent = Intent()
                share_intent.action = Intent.ACTION_SEND
                share_intent.putExtra(
                    Intent.EXTRA_TEXT,
                    "Download " + this.resources.getString(R.string.app_name) + " : https://play.google.com/store/apps/details?id=" + this.packageName
                )
                share_intent.type = "text/plain"
                startActivity(share_intent)
            }
            R.id.nav_rate -> {
                showRateDialog()
            }
            R.id.nav_contact_us -> {
                sendEmail()
            }
            R.id.nav_privacy -> {
                val mainintent = Intent(this@MainActivity, PrivacyPolicyswiftvpn::class.java)
                startActivity(mainintent)
            }
            R.id.nav_terms -> {
                val intent = Intent(this@MainActivity, Termsconditionswiftvpn::class.java)
                startActivity(intent)
            }
            R.id.nav_about -> {
                val about_intent = Intent(this@MainActivity, AboutusActivityGarvanix::class.java)
                startActivity(about_intent)
            }
            else -> return true
        }
        drawerLayout!!.closeDrawer(Gravity.START)
        return true
    }

    fun showLocationDialog() {
        locationDialog.show()
    }

    /**
     * Called for every service update while bound. The visual state is redrawn only when the state
     * number changes, but the traffic and timer fields refresh on every call.
     */
    @SuppressLint("ResourceAsColor", "SetTextI18n")
    fun updateState(service: OpenVpnService) {
        val _state: Int = service.state()
        // Re-registers this activity with the service on each update.
        service.registerActivity(this)
        if (lastState != _state) {
            when (_state) {
                // On the first update, state 5 is applied only if the user asked to connect. lastState is still set
                // to 5 either way, so a connection that already exists is shown by the onResume
                // restore block instead.
                5 -> if (connectRequested || !awaitingService) {
                    statusText!!.text = "Connected"
                    statusText!!.setTextColor(ContextCompat.getColor(this, R.color.green_text_color))
                    timeInfo!!.setVisibility(View.VISIBLE)
                    connectButton!!.setEnabled(true)
                    connectRequested = false
                    locationText!!.setEnabled(true)
                    flagImage!!.setEnabled(true)
                    flagImage!!.setImageAlpha(255)
                    connectButton!!.setImageAlpha(255)
                    connectButton!!.setImageResource(R.drawable.connected)
                    statusIcon!!.setImageResource(R.drawable.connected_icon)
                    // Stores the time of this transition in the service; the elapsed timer below
                    // counts from that value.
                    service.setConnectTime(Date())
                    connected = true
                    // Opens the connected report for the selected country the same way
                    // confirmDisconnect opens its disconnect report.
                    ActivityDelay {
                        startActivity(
                            Intent(
                                this@MainActivity,
                                ConnectedReportGarvanix::class.java
                            ).putExtra("country_name", Locations.countryNames!![selectedIndex])
                        )
                    }.show(this@MainActivity)
                }
                // Resets the screen to the idle look and clears connected, so the stats block
                // below stops showing live counters.
                6 -> {
                    connectButton!!.setImageResource(R.drawable.disconnected)
                    statusIcon!!.setImageResource(R.drawable.disconnect_icon_vpn)
                    statusText!!.setTextColor(ContextCompat.getColor(this, R.color.red))
                    statusText!!.text = "Connect"
                    timeInfo!!.setVisibility(View.INVISIBLE)
                    connectButton!!.setEnabled(true)
                    // Full alpha is restored only while dimmed is false; dimmed is only ever set
                    // to false in this class.
                    if (!dimmed) connectButton!!.setImageAlpha(255)
                    locationText!!.setEnabled(true)
                    flagImage!!.setEnabled(true)
                    flagImage!!.setImageAlpha(255)
                    connected = false
                }
                // States 1 and 4 both disable the connect button and location picking, so a second
                // connect or a server change can't start mid-attempt.
                1, 4 -> {
                    connectButton!!.setEnabled(false)
                    statusText!!.text = "Connecting.."
                    statusText!!.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
                    connectButton!!.setImageResource(R.drawable.connected)
                    statusIcon!!.setImageResource(R.drawable.disconnecting_icon)
                    locationText!!.setEnabled(false)
                    flagImage!!.setEnabled(false)
                    flagImage!!.setImageAlpha(100)
                }
            }
            // Set even when the state 5 branch was skipped, so the same state won't trigger a
            // redraw again until it changes.
            lastState = _state
        }
        // Counters and timer update only after a drawn connect or a restore has set connected;
        // their byte figures come from the binder's stats, not from service.
        if (_state == 5) {
            if (connected) {
                val fmt = OpenVpnService
                this.downloadText!!.setText(fmt.formatBytes(vpnBinder.stats.rxBytes, true))
                this.uploadText!!.setText(fmt.formatBytes(vpnBinder.stats.txBytes, true))
                val date = service.connectTime()
                // Requires the service to have a connect time. The restore path in onResume sets
                // connected without calling setConnectTime, so it depends on a time stored
                // earlier.
                timeInfo!!.setText(fmt.formatElapsed(date!!.getTime()))
            }
        } else {
            // lastState now equals the current state, so this holds only when the state is 6;
            // states 1 and 4 leave the counters as they were.
            if (lastState == 6) {
                connected = false
                timeInfo!!.setText("00:00")
                this.downloadText!!.setText("0 Mbps")
                this.uploadText!!.setText("0 Mbps")
            }
        }
    }

    /**
     * Handles both the VPN permission result (request code 0) and the update-flow result
     * (UPDATE_CODE).
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result, whatever its request code, is also passed on as this activity's own
        // result.
        setResult(resultCode)
        Log.d(
            "OpenConnect",
            "onActivityResult($requestCode,$resultCode,$data"
        )
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            // Index 0 draws a random config: with 5 configs, nextInt(5) yields 0 to 4, so index
            // 0's own config can be drawn too. Any other index uses its own config.
            var spinerIndex: Int = selectedIndex
            if (selectedIndex == 0) {
                Log.d("spinerIndex_1", "" + selectedIndex)
                spinerIndex = Random().nextInt(Locations.serverConfigs.size)
            }

            Log.d("spinerIndex_2", "" + Locations.serverConfigs.get(spinerIndex))
            // Stored profiles are cleared before the chosen config is loaded, and the loaded
            // profile's UUID is the only extra the service receives.
            ProfileStore.profiles.clear()
            val uuid =
                ProfileStore.loadProfile(Locations.serverConfigs.get(spinerIndex)).uuid().toString()
            val intent =
                Intent(
                    this@MainActivity.baseContext,
                    OpenVpnService::class.java
                ).putExtra("app.garvanix.swift.vpn.UUID", uuid)
            this.startService(intent)
        }
        if (requestCode == UPDATE_CODE) {
            when (resultCode) {
                Activity.RESULT_OK -> Toast.makeText(
                    applicationContext,
                    "Update success! Result Code: $resultCode",
                    Toast.LENGTH_LONG
                )
                    .show()
                Activity.RESULT_CANCELED -> {
                    Toast.makeText(
                        applicationContext,
                        "Update canceled by user! Result Code: $resultCode",
                        Toast.LENGTH_LONG
                    ).show()
                }
                else -> {
                    Toast.makeText(
                        applicationContext,
                        "Update Failed! Result Code: $resultCode",
                        Toast.LENGTH_LONG
                    ).show()
                    // Only an outcome that is neither OK nor canceled re-checks, which can start
                    // the update flow again.
                    checkForUpdate()
                }
            }
        }
    }

    /**
     * Back first closes an open drawer. Otherwise it sets a canceled result and shows the exit
     * dialog built in onCreate instead of finishing.
     */
    override fun onBackPressed() {
        if (drawerLayout!!.isDrawerOpen(Gravity.START)) {
            drawerLayout!!.closeDrawer(Gravity.START)
        } else {
            setResult(Activity.RESULT_CANCELED)
            exitDialog.show()
        }
    }

    override fun onClick(dialogInterface: DialogInterface, type: Int) {

    }

    /**
     * Wires views and listeners in an order that matters: appUpdateManager before checkForUpdate,
     * showExitDialog before any back press, and buildLocationDialog before the flag container can
     * be tapped.
     */
    @SuppressLint("CutPasteId", "SuspiciousIndentation")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activityhomeswiftvpn)
        appUpdateManager = AppUpdateManagerFactory.create(applicationContext)

        checkForUpdate()
        ActivityDelay.initialize(this)
        if (null == AppState.loadedAd) {
            ActivityDelay.preloadAd(this)
        }
        // Makes the first service update in onResume restore the screen from the saved state
        // instead of the user's choice.
        awaitingService = true
        menuButton = findViewById<ImageView>(R.id.share_us_tv)
        showExitDialog()
        drawerLayout = findViewById<DrawerLayout>(R.id.activity_main)
        ActionBarDrawerToggle(
            this,
            this.drawerLayout,
            R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        ).also { t ->
            drawerLayout?.addDrawerListener(t)
            t.syncState()
        }
        rateButton = findViewById<ImageView>(R.id.rate_us_tv)
        rateButton!!.setOnClickListener {
            showRateDialog()
        }
        connectButton = findViewById<ImageView>(R.id.img_stts)
        statusIcon = findViewById<ImageView>(R.id.icon_status)
        statusText = findViewById<TextView>(R.id.conn_status)
        downloadText = findViewById<TextView>(R.id.textView7)
        timeInfo = findViewById<TextView>(R.id.time_info_tv)
        uploadText = findViewById<TextView>(R.id.textView22)
        locationText = findViewById<TextView>(R.id.location_view)
        flagImage = findViewById<ImageView>(R.id.img_flg)
        flagContainer = findViewById<RelativeLayout>(R.id.imageView7)
        mainLayout = findViewById<LinearLayout>(R.id.main_layout)
        navigationView = findViewById<NavigationView>(R.id.nav_view)
        navigationView?.setNavigationItemSelectedListener(this)
        mainLayout?.visibility = View.VISIBLE
        buildLocationDialog()
        dimmed = false
        menuButton?.setOnClickListener {
            val drawerOpen = drawerLayout!!.isDrawerOpen(Gravity.START)
            if (!drawerOpen)
                drawerLayout?.openDrawer(Gravity.START)
            else
                drawerLayout?.closeDrawer(Gravity.START)
        }
        flagContainer?.setOnClickListener {
            showLocationDialog()
        }
        // A tap while the service reports 5 asks to disconnect; in any other state, or before the
        // service is known, it starts a connection.
        connectButton?.setOnClickListener { _ ->
            if (vpnService?.state() == 5) {
                confirmDisconnect()
            } else {
                connectRequested = true
                startVpn()
            }
        }
        // Reads the stored open counter and writes it back through a separate "edit" helper.
        prefs = PreferencesHelper(baseContext, "app_data", "read")
        openCount = prefs.readInt("open_count")
        prefs.readInt("rate_index")
        if (openCount != 0) openCount = openCount + 1
        prefs = PreferencesHelper(baseContext, "app_data", "edit")
        prefs.writeInt("open_count", openCount)
    }

    override fun onDestroy() {
        super.onDestroy()
        AppState.nativeAdView?.destroy()
    }

    /**
     * Stops updates before unbinding, so the callback is not called on a released binding;
     * vpnBinder always exists here because onResume runs before onPause.
     */
    override fun onPause() {
        vpnBinder.stopUpdates()
        vpnBinder.unbind()
        super.onPause()
    }

    /**
     * A fresh binder is created on every resume, and its updates run the restore block below at
     * most once per creation while awaitingService is true.
     */
    override fun onResume() {
        super.onResume()
        vpnBinder = object : VpnServiceBinder(this, false) {
            @SuppressLint("ResourceAsColor", "SetTextI18n")
            override fun onServiceUpdate(openVPNService: OpenVpnService) {
                vpnService = openVPNService
                updateState(openVPNService)
                // On the first update after creation, a service already in state 5 brings back the
                // saved index and the connected look. In any other state, the saved index is reset
                // to 0.
                if (awaitingService) {
                    if (vpnService!!.state() == 5) {
                        prefs = PreferencesHelper(
                            this@MainActivity.baseContext,
                            "app_data",
                            "read"
                        )
                        // Without this, a connection made in an earlier session would show the
                        // default location instead of the server in use.
                        selectedIndex = prefs.readInt("spiner_index")
                        statusText!!.text = "Connected"
                        statusText!!.setTextColor(ContextCompat.getColor(this@MainActivity, R.color.green_text_color))
                        timeInfo!!.visibility = View.VISIBLE
                        connectButton!!.setImageResource(R.drawable.connected)
                        statusIcon!!.setImageResource(R.drawable.connected_icon)
                        connected = true
                    } else {
                        prefs =
                            PreferencesHelper(
                                this@MainActivity.baseContext,
                                "app_data",
                                "edit"
                            )
                        selectedIndex = 0
                        prefs.writeInt("spiner_index", selectedIndex)
                        connected = false
                    }
                    // The label and flag are filled only when the country list exists; a saved
                    // index beyond the list size would throw here.
                    if (null != Locations.countryNames) {
                        locationText!!.text = Locations.countryNames!![selectedIndex]
                        flagImage!!.setImageResource(Locations.countryFlags[selectedIndex])
                    }
                    awaitingService = false
                }
            }
        }
    }

    fun setView(view: View?) {
        contentView = view
    }
}
