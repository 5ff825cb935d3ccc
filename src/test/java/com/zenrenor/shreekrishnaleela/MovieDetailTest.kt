/*
 * Robolectric tests of the movie detail screen. Each test opens a movie and checks the screen
 * against the JSON that the server returns for the same id, which servedMovie fetches separately.
 * The tests cover the loading placeholder, the banner, the tabs and pager, the overview fields and
 * trailer, the torrent dialog, the watch-later toggle and the related-movies grid. Watch-later
 * state outlives a single activity, so a test that reopens a movie sees the result of earlier
 * clicks in the same test.
 */
package com.zenrenor.shreekrishnaleela

import android.app.Activity
import android.app.Dialog
import android.content.ClipboardManager
import android.content.ContextWrapper
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.zenrenor.shreekrishnaleela.activities.MovieDetailActivity
import com.zenrenor.shreekrishnaleela.utils.MovieData
import com.zenrenor.shreekrishnaleela.utils.MovieDataList
import com.zenrenor.shreekrishnaleela.utils.MoviesData
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Every test here runs on one fixed screen, 411dp wide and 891dp high, so layout-driven checks
 * such as the toolbar appearing when the app bar collapses behave the same on each run.
 */
@Config(qualifiers = "w411dp-h891dp")
class MovieDetailTest : AppTest() {
    /**
     * Reads movie.php for the id straight from server.baseUrl and gives back its JSON, so expected
     * values come from the served data and not from the app's own parsing. readText blocks until
     * the whole body has arrived.
     */
    private fun servedMovie(id: String) = JSONObject(URL(server.baseUrl + "movie.php?id=" + id).readText())

    @Test
    fun detailShowsShimmerThenBannerTabsAndToolbar() {
        var shimmerAtStart = false
        // The callback fires right after onCreate and before any data arrives, so it sees the
        // shimmer placeholder shown and the detail layout gone. The OR keeps the flag true once
        // set, even if later activities are created.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(object : EmptyCallbacks() {
            override fun onActivityPostCreated(activity: Activity, savedInstanceState: Bundle?) {
                shimmerAtStart = shimmerAtStart || activity is MovieDetailActivity &&
                    activity.findViewById<View>(R.id.llPreLoaderMovieDetail).visibility == View.VISIBLE &&
                    activity.findViewById<View>(R.id.llMovieDetail).visibility == View.GONE
            }
        })
        val detail = openMovie("m01")
        assertTrue(shimmerAtStart)
        assertEquals(View.GONE, detail.findViewById<View>(R.id.llPreLoaderMovieDetail).visibility)
        assertNotNull(detail.findViewById<ImageView>(R.id.ivBanner).drawable)
        val tabs = detail.findViewById<TabLayout>(R.id.tlOptions)
        val pager = detail.findViewById<ViewPager2>(R.id.vpOptions)
        // Exactly two tabs are expected, in this order and with these labels.
        assertEquals(listOf("OVERVIEW", "SEE ALSO"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })
        // Selecting a tab must move the pager, and setting the pager must select the tab, so the
        // link works both ways.
        tabs.getTabAt(1)!!.select()
        assertEquals(1, pager.currentItem)
        pager.currentItem = 0
        assertEquals(0, tabs.selectedTabPosition)
        // The movie's data may arrive a second time; the screen keeps its two tabs and pages.
        var again = 0
        // Forwards every ServiceResponse callback to the open activity but counts relatedList
        // calls, so the test can tell when a second delivery has reached the same screen. The
        // delegation compiles only because MovieDetailActivity implements ServiceResponse.
        val second = object : ContextWrapper(detail), MovieDataList.ServiceResponse by detail {
            override fun relatedList(movieData: MovieData, relatedList: ArrayList<MoviesData>) { detail.relatedList(movieData, relatedList); again++ }
        }
        MovieDataList(second).getMovieData("m01")
        waitFor("the data once more") { again == 1 }
        // Runs the pending pre-draw listeners before counting. Counts of 2 show that the second
        // delivery added no further tabs or pages.
        detail.findViewById<AppBarLayout>(R.id.app_bar).viewTreeObserver.dispatchOnPreDraw()
        assertEquals(2, tabs.tabCount)
        assertEquals(2, pager.adapter!!.itemCount)
        // Collapses the app bar at once, without animation. The toolbar is then expected to become
        // visible.
        detail.findViewById<AppBarLayout>(R.id.app_bar).setExpanded(false, false)
        waitFor("the toolbar") { detail.findViewById<View>(R.id.toolbar).visibility == View.VISIBLE }
        detail.findViewById<View>(R.id.ivBack).performClick()
        assertTrue(detail.isFinishing)
        // A second instance is built from the same intent to check the system back path separately
        // from the back icon.
        val other = Robolectric.buildActivity(MovieDetailActivity::class.java, detail.intent).setup().get()
        other.onBackPressed()
        assertTrue(other.isFinishing)
    }

    @Test
    fun overviewShowsTheMovieAndPlaysItsTrailer() {
        val detail = openMovie("m01")
        val movie = servedMovie("m01")
        // released is in Unix seconds, so it is multiplied by 1000 for Date. It is formatted in
        // the default locale and time zone, as the screen is expected to do. For example, 86400
        // gives 86400000 ms, which is "02 Jan 1970" in UTC.
        val released = SimpleDateFormat("dd MMM yyyy").format(Date(movie.getLong("released") * 1000))
        val text = { id: Int -> detail.findViewById<TextView>(id).text.toString() }
        assertEquals(movie.getString("title"), text(R.id.tvMName))
        assertEquals(released, text(R.id.tvMYear))
        assertEquals("${movie.getInt("runtime")} min", text(R.id.tvMWatchTime))
        // The genres are expected joined by a comma and a space.
        assertEquals("Drama, Family", text(R.id.tvMGenre))
        assertEquals(movie.getString("rating"), text(R.id.tvMRating))
        assertEquals(movie.getString("synopsis"), text(R.id.tvMDescription))
        detail.findViewById<Button>(R.id.btnPlayTrailer).performClick()
        // Tapping the trailer button starts an activity whose data is the served trailer URL.
        assertEquals(movie.getString("trailer"), shadowOf(detail).nextStartedActivity.dataString)
        val noTrailer = openMovie("m04")
        // m04 is expected to hide the trailer button altogether.
        assertEquals(View.GONE, noTrailer.findViewById<Button>(R.id.btnPlayTrailer).visibility)
        // A whole-number rating still shows one decimal place, as "7.0".
        assertEquals("7.0", openMovie("m07").findViewById<TextView>(R.id.tvMRating).text.toString())
    }

    @Test
    fun downloadDialogListsTorrentsToOpenOrCopy() {
        val detail = openMovie("m01")
        val torrents = servedMovie("m01").getJSONArray("torrents")
        detail.findViewById<View>(R.id.btnMDownload).performClick()
        // The download button opens a dialog; it is taken as the latest one shown.
        val dialog = ShadowDialog.getLatestDialog() as Dialog
        assertEquals(servedMovie("m01").getString("title"), dialog.findViewById<TextView>(R.id.tvDialogTitle).text.toString())
        val rows = dialog.findViewById<LinearLayout>(R.id.llDialogTors)
        // One row per served torrent.
        assertEquals(torrents.length(), rows.childCount)
        val second = torrents.getJSONObject(1)
        val row = rows.getChildAt(1)
        // Each row label is "Link " plus the 1-based index, then the quality with "p", then the
        // file size. For example, a second torrent with quality 1080 and size "1.2 GB" gives "Link
        // 2 - 1080p - 1.2 GB".
        assertEquals("Link 2 - ${second.getString("quality")}p - ${second.getString("filesize")}",
            row.findViewById<TextView>(R.id.tvDialogTorTitle).text.toString())
        row.findViewById<View>(R.id.btnDialogDownload).performClick()
        assertEquals(second.getString("url"), shadowOf(detail).nextStartedActivity.dataString)
        // Copy puts the torrent URL as the clipboard's first item and shows a toast.
        row.findViewById<View>(R.id.btnDialogCopy).performClick()
        val clipboard = detail.getSystemService(ClipboardManager::class.java)
        assertEquals(second.getString("url"), clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("Url copied into clipboard!", ShadowToast.getTextOfLatestToast())
        // After this call, Robolectric makes startActivity throw ActivityNotFoundException when
        // nothing resolves the intent. The same download click must then give the no-client toast
        // instead of opening the link.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        row.findViewById<View>(R.id.btnDialogDownload).performClick()
        assertEquals("No torrent client installed!", ShadowToast.getTextOfLatestToast())
        dialog.findViewById<View>(R.id.btnDialogClose).performClick()
        assertFalse(dialog.isShowing)

        // m09 is expected to give a dialog with no torrent rows.
        openMovie("m09").findViewById<View>(R.id.btnMDownload).performClick()
        assertEquals(0, (ShadowDialog.getLatestDialog() as Dialog).findViewById<LinearLayout>(R.id.llDialogTors).childCount)
    }

    @Test
    fun watchLaterAddsRemovesAndKeepsItsState() {
        val detail = openMovie("m07")
        // Identifies the icon by the resource id its drawable was created from.
        val icon = { activity: Activity -> shadowOf(activity.findViewById<ImageView>(R.id.ivWatchLater).drawable).createdFromResId }
        assertEquals(R.drawable.ic_add, icon(detail))
        detail.findViewById<View>(R.id.ivWatchLater).performClick()
        // The confirmation is searched for among the texts in the window's view tree, not among
        // toasts.
        assertTrue(textsIn(detail.window.decorView).contains("Grandpa Goes Galactic added successfully to wish list"))
        assertEquals(R.drawable.ic_remove, icon(detail))
        // A new activity for the same movie shows the remove icon, so the saved state outlives the
        // activity.
        val reopened = openMovie("m07")
        assertEquals(R.drawable.ic_remove, icon(reopened))
        reopened.findViewById<View>(R.id.ivWatchLater).performClick()
        assertTrue(textsIn(reopened.window.decorView).contains("Grandpa Goes Galactic removed successfully from wish list"))
        assertEquals(R.drawable.ic_add, icon(openMovie("m07")))
    }

    @Test
    fun seeAlsoListsRelatedMoviesAndOpensOneInPlace() {
        val detail = openMovie("m01")
        // Moving the pager to the second page is what creates the page that holds rvSeeAlso.
        detail.findViewById<ViewPager2>(R.id.vpOptions).currentItem = 1
        val related = servedMovie("m01").getJSONArray("related")
        val grid = { detail.findViewById<RecyclerView>(R.id.rvSeeAlso) }
        // The grid may be null until that page exists, and empty until its data arrives, so both
        // are waited on.
        waitFor("the related grid") { grid() != null && shownTitles(grid()).isNotEmpty() }
        assertEquals(related.getJSONObject(0).getString("title"), shownTitles(grid()).first())
        // Clicking the first related card starts another detail screen with that movie's _id in
        // the "id" extra and finishes this one. The movie therefore replaces the current screen
        // instead of stacking on top of it.
        grid().getChildAt(0).findViewById<View>(R.id.home_movie_root).performClick()
        val next = shadowOf(detail).nextStartedActivity
        assertEquals(related.getJSONObject(0).getString("_id"), next.getStringExtra("id"))
        assertEquals(MovieDetailActivity::class.java.name, next.component!!.className)
        assertTrue(detail.isFinishing)
    }
}
