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
    private fun addToWishList(id: String) {
        openMovie(id).findViewById<View>(R.id.ivWatchLater).performClick()
    }

    private fun wishList() = Robolectric.buildActivity(WishListActivity::class.java, Intent()).setup()

    @Test
    fun savedMoviesShowAndOpenAndRefreshAfterARemoval() {
        addToWishList("m07")
        val controller = wishList()
        val list = controller.get()
        val grid = list.findViewById<RecyclerView>(R.id.rvWishList)
        waitFor("the grid") { shownTitles(grid).isNotEmpty() }
        assertEquals(listOf("Grandpa Goes Galactic"), shownTitles(grid))
        assertEquals("7.0", grid.getChildAt(0).findViewById<TextView>(R.id.tvRatingsWebShow).text.toString())
        grid.getChildAt(0).findViewById<View>(R.id.home_movie_root).performClick()
        val detail = follow(list, MovieDetailActivity::class.java)
        waitFor("the overview") { detail.findViewById<View>(R.id.ivWatchLater) != null }
        detail.findViewById<View>(R.id.ivWatchLater).performClick()
        controller.pause().resume()
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.tvWishList).visibility)
        assertEquals(View.GONE, grid.visibility)
    }

    @Test
    fun ratingsKeepOneDecimalAndAMovieIsListedOnce() {
        val first = openMovie("m01")
        val second = openMovie("m01")
        first.findViewById<View>(R.id.ivWatchLater).performClick()
        second.findViewById<View>(R.id.ivWatchLater).performClick()
        val grid = wishList().get().findViewById<RecyclerView>(R.id.rvWishList)
        waitFor("the grid") { shownTitles(grid).isNotEmpty() }
        assertEquals(1, grid.adapter!!.itemCount)
        assertEquals("7.4", grid.getChildAt(0).findViewById<TextView>(R.id.tvRatingsWebShow).text.toString())
    }

    @Test
    fun emptyListShowsItsTextAndUpAndBackLeave() {
        val list = wishList().get()
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.tvWishList).visibility)
        assertTrue(list.onOptionsItemSelected(RoboMenuItem(android.R.id.home)))
        assertTrue(list.isFinishing)
        val other = wishList().get()
        other.onBackPressed()
        assertTrue(other.isFinishing)
    }
}
