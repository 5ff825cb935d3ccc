/*
 * Exercises the home screen against the stub server. It covers the loading placeholder, paging of
 * the movie grid, search and the way back to the home list, failures once the server stops, the
 * drawer's items, and the click-count interstitial before a movie opens. On-screen titles are
 * compared with what the stub serves for the same path through served, so the tests follow the
 * stub's data instead of fixed titles.
 */
package com.zenrenor.shreekrishnaleela

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import cn.pedant.SweetAlert.SweetAlertDialog
import com.android.volley.NetworkDispatcher
import com.google.android.material.navigation.NavigationView
import com.zenrenor.shreekrishnaleela.activities.HomeActivity
import com.zenrenor.shreekrishnaleela.activities.MovieDetailActivity
import com.zenrenor.shreekrishnaleela.activities.WishListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@Config(qualifiers = "w411dp-h891dp")
class HomeTest : AppTest() {
    private lateinit var home: HomeActivity
    /**
     * Looked up on each read, because home is assigned inside each test.
     */
    private val grid get() = home.findViewById<RecyclerView>(R.id.rvHomeShows)

    private fun homeWithFirstPage(): HomeActivity {
        home = startToHome()
        waitFor("page 1") { grid.visibility == View.VISIBLE && shownTitles(grid).isNotEmpty() }
        return home
    }

    /**
     * Opens the search panel, then sets genre and sort by spinner position before pressing search.
     */
    private fun search(genre: Int, sort: Int, keywords: String) {
        home.findViewById<Button>(R.id.btnSearchFlip).performClick()
        home.findViewById<Spinner>(R.id.spinner_genre).setSelection(genre)
        home.findViewById<Spinner>(R.id.spinner_sort_by).setSelection(sort)
        home.findViewById<EditText>(R.id.edtSearch).setText(keywords)
        home.findViewById<Button>(R.id.btnSearch).performClick()
    }

    @Test
    fun browseShowsShimmerThenPagesUntilTheLast() {
        var shimmerAtStart = false
        // Checked right after onCreate: the placeholder is visible with at least 21 rows and the
        // grid is hidden. The "or" keeps a true once it has been seen.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(object : EmptyCallbacks() {
            override fun onActivityPostCreated(activity: Activity, savedInstanceState: Bundle?) {
                shimmerAtStart = shimmerAtStart || activity is HomeActivity && activity.findViewById<View>(R.id.llPreLoader).visibility == View.VISIBLE &&
                    activity.findViewById<RecyclerView>(R.id.rvHomePreLoader).adapter!!.itemCount >= 21 &&
                    activity.findViewById<View>(R.id.rvHomeShows).visibility == View.GONE
            }
        })
        home = startToHome()
        assertTrue(shimmerAtStart)
        waitFor("page 1") { grid.visibility == View.VISIBLE && shownTitles(grid).isNotEmpty() }
        assertEquals(View.GONE, home.findViewById<LinearLayout>(R.id.llPreLoader).visibility)
        val page1 = served("movies.php?page=1")
        // Only the laid-out titles are compared, as a prefix of page 1.
        assertEquals(page1.take(shownTitles(grid).size), shownTitles(grid))
        val count = grid.adapter!!.itemCount
        // Every page is fetched through one request queue, so a page starts no new threads.
        val dispatchers = { Thread.getAllStackTraces().keys.count { it is NetworkDispatcher } }
        val threads = dispatchers()
        // Scrolling to the last item should make the grid request page 2.
        grid.scrollToPosition(count - 1)
        waitFor("page 2") { grid.adapter!!.itemCount > count }
        assertEquals(threads, dispatchers())
        assertTrue(server.requests.contains("/movies.php?page=2"))
        assertEquals(page1 + served("movies.php?page=2"), allTitles(grid))
        // allTitles has scrolled to the end again, and still no page 3 request follows.
        assertFalse(server.requests.contains("/movies.php?page=3"))
    }

    @Test
    fun searchReplacesTheGridAndFlipBackRestoresHome() {
        homeWithFirstPage()
        val fab = home.findViewById<View>(R.id.fabFlip)
        // Sort position 1 with no genre or keywords matches the stub path sort=title with empty
        // genre and keywords.
        search(0, 1, "")
        assertEquals(View.VISIBLE, fab.visibility)
        // A SweetAlertDialog is shown while the search runs.
        assertTrue(ShadowDialog.getLatestDialog() is SweetAlertDialog)
        val found = served("search.php?sort=title&genre=&keywords=")
        waitFor("the results") { shownTitles(grid).firstOrNull() == found.first() }
        assertEquals(found, allTitles(grid))
        // After the search, the sort spinner is back at its first position.
        assertEquals(0, home.findViewById<Spinner>(R.id.spinner_sort_by).selectedItemPosition)
        // The flip button hides itself, and the grid returns to page 1.
        fab.performClick()
        assertEquals(View.GONE, fab.visibility)
        waitFor("the home pages") { shownTitles(grid) == served("movies.php?page=1").take(shownTitles(grid).size) }
    }

    @Test
    fun searchWithNothingFoundOrNothingChosenGoesBackHome() {
        homeWithFirstPage()
        // A keyword that matches nothing gives the not-found dialog, keeps the typed text, and
        // lets the grid fall back to the home pages.
        search(0, 0, "nothing like this")
        waitFor("the not-found dialog") {
            (ShadowDialog.getLatestDialog() as? SweetAlertDialog)?.titleText == "Sorry, Not Found!"
        }
        assertEquals("nothing like this", home.findViewById<EditText>(R.id.edtSearch).text.toString())
        waitFor("the home pages") { shownTitles(grid) == served("movies.php?page=1").take(shownTitles(grid).size) }
        // Counting search requests before and after shows that pressing search with nothing chosen
        // sends no request and only restores home.
        val searches = server.requests.count { it.startsWith("/search.php") }
        home.findViewById<EditText>(R.id.edtSearch).setText("")
        home.findViewById<Button>(R.id.btnSearch).performClick()
        waitFor("the home pages") { shownTitles(grid).isNotEmpty() }
        assertEquals(searches, server.requests.count { it.startsWith("/search.php") })
    }

    @Test
    fun aPageOrSearchThatCannotReachTheServerEndsItsLoading() {
        homeWithFirstPage()
        // With the server stopped, the next page fails, and its progress bar must still hide.
        server.stop()
        grid.scrollToPosition(grid.adapter!!.itemCount - 1)
        shadowOf(Looper.getMainLooper()).idle()
        waitFor("the failed page to end its loading") { home.findViewById<View>(R.id.progress_bar).visibility == View.GONE }
        // A failed search ends in the same not-found dialog as an empty result.
        search(0, 1, "")
        waitFor("the not-found dialog") {
            (ShadowDialog.getLatestDialog() as? SweetAlertDialog)?.titleText == "Sorry, Not Found!"
        }
    }

    @Test
    fun drawerSharesOpensLinksAndTheWishList() {
        homeWithFirstPage()
        val drawer = home.findViewById<DrawerLayout>(R.id.dLayout)
        val menu = home.findViewById<NavigationView>(R.id.navigation).menu
        home.findViewById<View>(R.id.ivNavigationDrawer).performClick()
        // The host draws no frames here, so the drawer's slide is stepped as a frame would.
        waitFor("the drawer") { drawer.computeScroll(); drawer.isDrawerOpen(GravityCompat.START) }

        // Share starts a chooser whose wrapped intent carries the recommendation text.
        menu.performIdentifierAction(R.id.nav_share_app, 0)
        val chooser = shadowOf(home).nextStartedActivity
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("Let me recommend you this application to Download Movies\n\n" +
            "https://play.google.com/store/apps/details?id=com.zenrenor.shreekrishnaleela", share.getStringExtra(Intent.EXTRA_TEXT))
        waitFor("the drawer to close") { drawer.computeScroll(); !drawer.isDrawerVisible(GravityCompat.START) }

        menu.performIdentifierAction(R.id.nav_more_apps, 0)
        // More apps starts an activity whose data is the more_apps string.
        assertEquals(home.getString(R.string.more_apps), shadowOf(home).nextStartedActivity.dataString)

        menu.performIdentifierAction(R.id.nav_watch_later, 0)
        follow(home, WishListActivity::class.java)

        // With checkActivities on, starting an activity that nothing resolves fails, so the
        // privacy-policy item shows its error toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        menu.performIdentifierAction(R.id.nav_privacy_policy, 0)
        assertEquals("Something went wrong!", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun tappingACellOpensItsMovieAfterTheInterstitial() {
        homeWithFirstPage()
        val firstId = served("movies.php?page=1", "_id").first()
        // Fetched again for each click, since the grid may rebind its first cell.
        val cell = { grid.getChildAt(0).findViewById<View>(R.id.home_movie_root) }
        // The third click is the configured interstitial_click_count: an ad loads after the
        // second and is shown before the third opens the movie.
        repeat(2) {
            cell().performClick()
            assertEquals(firstId, shadowOf(home).nextStartedActivity.getStringExtra("id"))
        }
        waitFor("the interstitial to load") { shadowOf(home).nextStartedActivity == null }
        cell().performClick()
        // The third click shows the interstitial first, so no activity has started yet.
        assertNull(shadowOf(home).nextStartedActivity)
        // peek leaves the intent queued for follow to take.
        waitFor("the interstitial to close") { shadowOf(home).peekNextStartedActivity() != null }
        val detail = follow(home, MovieDetailActivity::class.java)
        assertEquals(firstId, detail.intent.getStringExtra("id"))
    }
}
