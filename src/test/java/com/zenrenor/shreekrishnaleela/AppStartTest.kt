/*
 * Checks app start-up. The App creates its app-open manager. The splash, started offline, shows
 * its no-network dialog, finishes when its button is pressed, and sends no request to the stub
 * server.
 */
package com.zenrenor.shreekrishnaleela

import android.widget.Button
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.dalvatix.dialogs.SplashDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class AppStartTest : AppTest() {
    @Test
    fun appStartsItsServices() {
        val app = RuntimeEnvironment.getApplication() as App
        // Checked by class name, since only the manager's type is of interest here.
        assertTrue(app.appOpenManager.javaClass.name.endsWith("AppOpenManager"))
    }

    @Test
    fun offlineSplashShowsNoNetworkAndOkayCloses() {
        // Set before the launch so the splash sees no network as it is created.
        setOnline(false)
        val splash = launchSplash()
        val dialog = ShadowDialog.getLatestDialog() as SplashDialog
        assertEquals(splash.getString(R.string.no_network_title), dialog.findViewById<TextView>(R.id.tvDialogTitle).text)
        dialog.findViewById<Button>(R.id.btnDialog).performClick()
        assertTrue(splash.isFinishing)
        assertTrue(server.requests.isEmpty())
    }
}
