// Stand-in for Play Core's in-app updates, an app-store service that no registry here serves. The
// store offers no update unless a test's own call sets AppUpdateManagerFactory.storeAvailability.
package com.google.android.play.core.appupdate

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.google.android.play.core.tasks.Task

/** Availability 1: none, 2: an update, immediate (type 1) allowed, 3: an update in progress. */
class AppUpdateInfo(private val availability: Int) {
    fun updateAvailability() = availability
    fun isUpdateTypeAllowed(type: Int) = type == 1 && availability == 2
}

interface AppUpdateManager {
    val appUpdateInfo: Task<AppUpdateInfo>
    fun startUpdateFlowForResult(info: AppUpdateInfo, type: Int, activity: Activity, requestCode: Int): Boolean
}

object AppUpdateManagerFactory {
    var storeAvailability = 1

    fun create(context: Context) = object : AppUpdateManager {
        override val appUpdateInfo get() = Task(AppUpdateInfo(storeAvailability))

        override fun startUpdateFlowForResult(info: AppUpdateInfo, type: Int, activity: Activity, requestCode: Int): Boolean {
            val page = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName))
            activity.startActivityForResult(page, requestCode)
            return true
        }
    }
}
