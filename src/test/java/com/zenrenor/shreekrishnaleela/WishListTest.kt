/*
 * Robolectric tests of the wish list screen. Movies are saved through watch-later clicks on detail
 * screens, then read back through a WishListActivity controller. Pausing and resuming the
 * controller makes the list reflect changes made on other screens, and the grid hides when no
 * movies are left.
 */
package com.zenrenor.shreekrishnaleela

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenrenor.shreekrishnaleela.activities.MovieDetailActivity
import com.zenrenor.shreekrishnaleela.activities.WishListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.fakes.RoboMenuItem

class WishListTest : AppTest() {
    /** Saves a movie from its detail screen and gives back the title shown there. */
    private fun addToWishList(id: String): String {
        val detail = openMovie(id)
        detail.findViewById<View>(R.id.ivWatchLater).performClick()
        return detail.findViewById<TextView>(R.id.tvMName).text.toString()
    }

    /**
     * Builds the wish list with an empty intent and runs it through setup. The controller is
     * returned so that tests can pause and resume it later.
     */
    private fun wishList() = Robolectric.buildActivity(WishListActivity::class.java, Intent()).setup()

    @Test
    fun savedMoviesShowAndOpenAndRefreshAfterARemoval() {
        // One more than the served native_ad_after_position, so an ad slot falls inside the list.
        val titles = listOf("m07", "m01", "m02", "m03", "m04", "m05").map(::addToWishList)
        val controller = wishList()
        val list = controller.get()
        val grid = list.findViewById<RecyclerView>(R.id.rvWishList)
        waitFor("the grid") { shownTitles(grid).isNotEmpty() }
        // The grid is expected to hold every saved movie, in the order it was saved.
        assertEquals(titles, allTitles(grid))
        assertEquals("Grandpa Goes Galactic", shownTitles(grid).first())
        assertEquals("7.0", grid.getChildAt(0).findViewById<TextView>(R.id.tvRatingsWebShow).text.toString())
        // Opening the first card and removing that movie from its detail screen must drop it from
        // the list once the list is resumed.
        grid.getChildAt(0).findViewById<View>(R.id.home_movie_root).performClick()
        val detail = follow(list, MovieDetailActivity::class.java)
        waitFor("the overview") { detail.findViewById<View>(R.id.ivWatchLater) != null }
        detail.findViewById<View>(R.id.ivWatchLater).performClick()
        controller.pause().resume()
        assertEquals(titles.drop(1), allTitles(grid))
    }

    @Test
    fun ratingsKeepOneDecimalAMovieIsListedOnceAndRemovingTheLastEmptiesTheList() {
        val first = openMovie("m01")
        val second = openMovie("m01")
        first.findViewById<View>(R.id.ivWatchLater).performClick()
        // Both screens were opened before any click, so each shows the add icon and each click
        // adds the movie. The list must still hold it only once.
        second.findViewById<View>(R.id.ivWatchLater).performClick()
        val controller = wishList()
        val grid = controller.get().findViewById<RecyclerView>(R.id.rvWishList)
        waitFor("the grid") { shownTitles(grid).isNotEmpty() }
        assertEquals(1, grid.adapter!!.itemCount)
        // A rating of 7.4 keeps its single decimal place.
        assertEquals("7.4", grid.getChildAt(0).findViewById<TextView>(R.id.tvRatingsWebShow).text.toString())
        // The first screen now shows remove, so this click empties the list. The empty text then
        // shows and the grid hides.
        first.findViewById<View>(R.id.ivWatchLater).performClick()
        controller.pause().resume()
        assertEquals(View.VISIBLE, controller.get().findViewById<View>(R.id.tvWishList).visibility)
        assertEquals(View.GONE, grid.visibility)
    }

    @Test
    fun emptyListShowsItsTextFillsOnReturnAndUpAndBackLeave() {
        val controller = wishList()
        val list = controller.get()
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.tvWishList).visibility)
        val title = addToWishList("m01")
        controller.pause().resume()
        assertEquals(View.GONE, list.findViewById<View>(R.id.tvWishList).visibility)
        assertEquals(listOf(title), allTitles(list.findViewById(R.id.rvWishList)))
        // The up button must be handled, returning true and finishing the activity.
        assertTrue(list.onOptionsItemSelected(RoboMenuItem(android.R.id.home)))
        assertTrue(list.isFinishing)
        val other = wishList().get()
        other.onBackPressed()
        assertTrue(other.isFinishing)
    }
}
