/*
 * Robolectric tests of the launch path from SplashActivity: the served config reaching home, the
 * maintenance and update dialogs, and a launch whose intent carries a movie id. Tests edit
 * server.config before launching, so each splash reads the changed values. splashDialog waits for
 * a dialog belonging to the given splash and checks that the splash is still open.
 */
package com.zenrenor.shreekrishnaleela

import android.content.ContextWrapper
import android.content.Intent
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.dalvatix.dialogs.SplashDialog
import com.zenrenor.shreekrishnaleela.activities.HomeActivity
import com.zenrenor.shreekrishnaleela.activities.MovieDetailActivity
import com.zenrenor.shreekrishnaleela.activities.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class SplashTest : AppTest() {
    private fun splashDialog(splash: SplashActivity): SplashDialog {
        // The dialog must belong to this splash, not to one launched before it.
        waitFor("a splash dialog") { ((ShadowDialog.getLatestDialog() as? SplashDialog)?.context as? ContextWrapper)?.baseContext === splash }
        assertFalse(splash.isFinishing)
        return ShadowDialog.getLatestDialog() as SplashDialog
    }

    @Test
    fun servedConfigReachesHome() {
        val home = startToHome()
        // GetData.URL must equal the server's base URL once home is reached, so the served config
        // has been applied.
        assertEquals(server.baseUrl, com.dalvatix.firebaseandadsutils.GetData.URL)
        // Home must have requested the first page of movies and still be open.
        waitFor("page 1") { server.requests.contains("/movies.php?page=1") && !home.isFinishing }
    }

    @Test
    fun maintenanceShowsDialogAndOkayCloses() {
        // Runs the same check twice: first with MAINTENANCE set to "1", then with APP_CONFIG set
        // to "0". Each value is put back before the next round, so the second case starts from the
        // original config.
        for ((key, value) in listOf("MAINTENANCE" to "1", "APP_CONFIG" to "0")) {
            val saved = server.config[key]!!
            server.config[key] = value
            val splash = launchSplash()
            val dialog = splashDialog(splash)
            assertEquals(splash.getString(R.string.maintenance_title), dialog.findViewById<TextView>(R.id.tvDialogTitle).text)
            dialog.findViewById<Button>(R.id.btnDialog).performClick()
            assertTrue(splash.isFinishing)
            // After the dialog closes the splash, a fresh GetData on it must still report
            // maintenance.
            assertTrue(com.dalvatix.firebaseandadsutils.GetData(splash).checkOfflineMaintenance())
            server.config[key] = saved
        }
    }

    @Test
    fun newerVersionShowsUpdateThatOpensTheStoreAndAnOlderOneStarts() {
        // A served version_code of 5 must show the update dialog. The replace only has an effect
        // while the config text contains exactly "version_code":4.
        server.config["APP_CONFIG"] = server.config["APP_CONFIG"]!!.replace("\"version_code\":4", "\"version_code\":5")
        val splash = launchSplash()
        val dialog = splashDialog(splash)
        assertEquals(splash.getString(R.string.update_title), dialog.findViewById<TextView>(R.id.tvDialogTitle).text)
        dialog.findViewById<Button>(R.id.btnDialog).performClick()
        // The dialog button opens the app's store listing with ACTION_VIEW.
        val store = shadowOf(splash).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("https://play.google.com/store/apps/details?id=com.zenrenor.shreekrishnaleela", store.dataString)
        // Lowering the served version_code to 3 must let the launch go on to home.
        server.config["APP_CONFIG"] = server.config["APP_CONFIG"]!!.replace("\"version_code\":5", "\"version_code\":3")
        startToHome()
    }

    @Test
    fun movieIdLaunchEndsOnThatMovie() {
        // The movie_id extra must carry through the splash to home, and from home to a detail
        // screen for m04.
        val launch = Intent(Intent.ACTION_MAIN).putExtra("movie_id", "m04")
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        waitFor("the splash to finish") { splash.isFinishing }
        val home = follow(splash, HomeActivity::class.java)
        val detail = follow(home, MovieDetailActivity::class.java)
        waitFor("the movie") { detail.findViewById<LinearLayout>(R.id.llMovieDetail).visibility == android.view.View.VISIBLE }
        // The detail layout is made visible before its text is filled, so the title is waited on
        // separately.
        waitFor("the overview") { detail.findViewById<TextView>(R.id.tvMName)?.text == "Midnight at Crowhollow Station" }
    }
}
