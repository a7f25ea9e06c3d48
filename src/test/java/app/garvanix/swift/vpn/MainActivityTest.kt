package app.garvanix.swift.vpn

import android.app.Activity.*
import android.content.DialogInterface.*
import android.content.Intent
import android.view.*
import android.widget.*
import androidx.appcompat.app.AlertDialog
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import app.garvanix.swift.vpn.core_swiftvpn.OpenVpnService.Companion.formatBytes
import app.garvanix.swift.vpn.core_swiftvpn.OpenVpnService.Companion.formatElapsed
import app.garvanix.swift.vpn.core_swiftvpn.ProfileStore
import com.codemybrainsout.ratingdialog.RatingDialog
import com.garvanix.swift.vpn.R
import com.google.android.material.navigation.NavigationView
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.*
import java.net.ConnectException

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private lateinit var controller: ActivityController<MainActivity>
    private val activity get() = controller.get()
    private val app get() = RuntimeEnvironment.getApplication()
    private val names = Locations.countryNames!!

    @Before
    fun setUp() = Host.start()

    @After
    fun tearDown() = Host.stop().also { AppUpdateManagerFactory.storeAvailability = 1 }

    private fun launch() = Host.launch().also { controller = it }
    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
    private fun click(id: Int) = activity.findViewById<View>(id).performClick().also { Host.render(activity) }
    private fun saved(key: String) = app.getSharedPreferences("app_data", 0).getInt(key, -1)
    private fun drawerOpen() = activity.findViewById<DrawerLayout>(R.id.activity_main).isDrawerOpen(Gravity.START)
    private fun dialog() = ShadowDialog.getLatestDialog()
    private fun dialogViews() = dialog().window!!.decorView.getFocusables(View.FOCUS_DOWN)
    private fun started() = generateSequence { shadowOf(app).nextStartedActivity }.toList()
    private fun awaitStatus(status: String) = Host.await { text(R.id.conn_status) == status }

    /** Opens the last [screen] that the app started, or a new one, and reads it. */
    private fun shownText(screen: Class<out android.app.Activity>, intent: Intent? = started().last { it.component?.className == screen.name }) =
        (Robolectric.buildActivity(screen, intent).setup().get().findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as TextView).text.toString()

    /** Taps the connect button, or the location at [index]; then answers the VPN permission prompt. */
    private fun connect(index: Int? = null, answer: Int = RESULT_OK) {
        if (index == null) click(R.id.img_stts) else {
            click(R.id.imageView7)
            dialog().findViewById<RecyclerView>(R.id.rv).findViewHolderForAdapterPosition(index)!!.itemView.performClick()
        }
        shadowOf(activity).run { receiveResult(nextStartedActivityForResult.intent, answer, null) }
    }

    @Test
    fun homeScreenOpensAtTheFirstLocation() {
        app.getSharedPreferences("app_data", 0).edit().putInt("open_count", 3).commit()
        launch()
        assertEquals(listOf("Connect", names[0], "00:00", "0 Mbps", "0 Mbps"),
            listOf(R.id.conn_status, R.id.location_view, R.id.time_info_tv, R.id.textView7, R.id.textView22).map(::text))
        assertEquals(listOf(false, 0, 4), listOf(drawerOpen(), saved("spiner_index"), saved("open_count")))
    }

    @Test
    fun choosingALocationConnectsToItsServerAndReportsIt() {
        launch()
        click(R.id.imageView7)
        dialog().findViewById<View>(R.id.ic_back_tv).performClick()
        assertFalse(dialog().isShowing)
        connect(1)
        assertEquals(listOf(names[1], "1"), listOf(text(R.id.location_view), saved("spiner_index").toString()))
        awaitStatus("Connected")
        assertEquals(1, Host.servers[1].clients.size)
        assertEquals("Connected\n\n" + names[1], shownText(ConnectedReportGarvanix::class.java))
    }

    @Test
    fun connectButtonNeedsPermissionThenConnectsToAnyServer() {
        launch()
        connect(answer = RESULT_CANCELED)
        assertTrue(generateSequence { shadowOf(app).nextStartedService }.none { it.hasExtra("app.garvanix.swift.vpn.UUID") })
        connect()
        // A screen made while connecting shows the connection.
        controller.pause().stop().destroy()
        launch()
        awaitStatus("Connected")
        assertEquals(1, Host.servers.sumOf { it.clients.size })
        // Index 0 picks among all the servers, itself included.
        val picks = (1..40).map {
            shadowOf(activity).callOnActivityResult(0, RESULT_OK, null)
            ProfileStore.profiles.values.single().port
        }
        assertEquals((47101..47104).toSet(), picks.toSet())
        // A tap before the first update.
        Robolectric.buildActivity(MainActivity::class.java).create().get().findViewById<View>(R.id.img_stts).performClick()
    }

    @Test
    fun liveStatsThenDisconnectAfterAskingFirst() {
        launch()
        connect()
        awaitStatus("Connected")
        Host.servers.single { it.clients.isNotEmpty() }.send(ByteArray(1000))
        Host.await { text(R.id.textView7) == "8.0 kbps" }
        Host.await { text(R.id.time_info_tv).matches(Regex("00:0[1-4]")) }
        for (button in listOf(BUTTON_NEGATIVE, BUTTON_POSITIVE)) {
            assertEquals(5, Host.service.state())
            click(R.id.img_stts)
            (dialog() as AlertDialog).getButton(button).performClick()
            ShadowLooper.idleMainLooper()
        }
        assertEquals("Disconnected\n\n" + names[0], shownText(DisconnectedReportGarvanix::class.java))
        awaitStatus("Connect")
        assertEquals(listOf("00:00", "0 Mbps"), listOf(text(R.id.time_info_tv), text(R.id.textView7)))
    }

    @Test
    fun aServerThatRefusesLeavesTheScreenAtConnect() {
        launch()
        Host.servers[2].close()
        connect(2)
        Host.await { ShadowLog.getLogsForTag("OpenVpnService").any { it.throwable is ConnectException } }
        Host.await { Host.service.state() == 6 && text(R.id.conn_status) == "Connect" }
    }

    @Test
    fun aNewHomeScreenShowsTheRunningConnection() {
        launch()
        connect(3)
        awaitStatus("Connected")
        controller.pause().stop().destroy()
        Thread.sleep(1100)
        launch()
        assertEquals(listOf("Connected", names[3]), listOf(text(R.id.conn_status), text(R.id.location_view)))
        Host.await { text(R.id.time_info_tv) != "00:00" }
    }

    @Test
    fun drawerMenuOpensClosesAndStartsEachItem() {
        launch()
        val menu = activity.findViewById<NavigationView>(R.id.nav_view).menu
        val started = listOf(R.id.nav_share, R.id.nav_contact_us, R.id.nav_privacy, R.id.nav_terms, R.id.nav_about).map {
            click(R.id.share_us_tv)
            assertTrue(drawerOpen())
            menu.performIdentifierAction(it, 0)
            Host.render(activity)
            assertFalse(drawerOpen())
            started().single().run { component?.className?.substringAfterLast('.') ?: action }
        }
        assertEquals(listOf(Intent.ACTION_SEND, Intent.ACTION_CHOOSER, "PrivacyPolicyswiftvpn", "Termsconditionswiftvpn",
            "AboutusActivityGarvanix"), started)
        repeat(2) { click(R.id.share_us_tv) }
        assertFalse(drawerOpen())
        menu.performIdentifierAction(R.id.nav_rate, 0)
        assertTrue(dialog() is RatingDialog)
        assertEquals("About us\n\n" + app.getString(R.string.about_text), shownText(AboutusActivityGarvanix::class.java, null))
    }

    @Test
    fun ratingAtTheThresholdOpensTheStoreAndBelowItAsksForFeedback() {
        launch()
        click(R.id.rate_us_tv)
        dialogViews().filterIsInstance<RatingBar>().single().rating = 4F
        assertEquals("market://details?id=com.garvanix.swift.vpn", started().single().dataString)
        click(R.id.rate_us_tv)
        dialogViews().filterIsInstance<RatingBar>().single().rating = 3F
        val form = dialogViews()
        val submit = form.filterIsInstance<Button>().first { it.text == "Submit" }
        submit.performClick()
        assertEquals("Please write your feedback", ShadowToast.getTextOfLatestToast())
        assertTrue(dialog().isShowing)
        form.filterIsInstance<EditText>().single().setText("More servers in Asia")
        submit.performClick()
        Host.await { Host.feedback.isNotEmpty() }
        assertEquals(listOf("More servers in Asia"), Host.feedback)
    }

    @Test
    fun backClosesTheDrawerThenOffersExit() {
        launch()
        click(R.id.share_us_tv)
        activity.onBackPressed()
        Host.render(activity)
        assertFalse(drawerOpen())
        activity.onBackPressed()
        val exit = dialog()
        exit.findViewById<View>(R.id.cancel_rate).performClick()
        assertFalse(exit.isShowing)
        activity.onBackPressed()
        exit.findViewById<View>(R.id.rating).performClick()
        assertTrue(dialog() is RatingDialog)
        exit.findViewById<View>(R.id.rate).performClick()
        assertTrue(shadowOf(activity).isTaskMovedToBack)
    }

    @Test
    fun updateFlowStartsOnlyWhenOfferedAndReportsItsResult() {
        assertNull(shadowOf(launch().get()).nextStartedActivityForResult)
        AppUpdateManagerFactory.storeAvailability = 2
        val update = shadowOf(launch().get())
        val toasts = listOf(RESULT_OK, RESULT_CANCELED, 1).map {
            update.callOnActivityResult(124, it, null)
            ShadowToast.getTextOfLatestToast()
        }
        assertEquals(listOf("Update success! Result Code: -1", "Update canceled by user! Result Code: 0",
            "Update Failed! Result Code: 1"), toasts)
        ShadowLooper.idleMainLooper()
        assertEquals(listOf(124, 124), List(2) { update.nextStartedActivityForResult.requestCode })
    }

    @Test
    fun formatBytesShowsBitsInThousandsUpToGbps() {
        assertEquals(listOf("0 bps", "8.0 kbps", "8.0 Mbps", "8000.0 Gbps"),
            listOf(0L, 1000L, 1_000_000L, 1_000_000_000_000L).map { formatBytes(it, true) })
    }

    @Test
    fun formatElapsedAddsHoursFromAnHourOn() {
        val now = System.currentTimeMillis()
        assertEquals(listOf("59:59", "1:00:05"), listOf(3_599_000, 3_605_000).map { formatElapsed(now - it) })
    }

    @Test
    fun loadProfileReadsHostAndPortAndRefusesAConfigWithoutAPort() {
        val profile = ProfileStore.loadProfile("127.0.0.1:47101")
        assertEquals("127.0.0.1:47101", "${profile.host}:${profile.port}")
        assertThrows(NumberFormatException::class.java) { ProfileStore.loadProfile("127.0.0.1") }
    }
}
