/*
 * Shows the saved wish list as a two-column grid, with an empty-state text when nothing is saved.
 * onCreate calls init first, so nextIntent and adsManager exist before the adapter is built.
 * backFromAdapter puts the chosen id on nextIntent and asks AdsManager for an interstitial. The
 * close listener registered in init then starts MovieDetailActivity. Back presses also wait for an
 * interstitial close before leaving. onResume compares the shown list with the stored wish list
 * and refills it in place when the counts differ.
 */
package com.zenrenor.shreekrishnaleela.activities

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.appcompat.app.AppCompatActivity

import com.dalvatix.firebaseandadsutils.AdsManager
import com.zenrenor.shreekrishnaleela.R
import com.zenrenor.shreekrishnaleela.adapters.GridSpacingItemDecoration
import com.zenrenor.shreekrishnaleela.adapters.SeriesGridAdapter
import com.zenrenor.shreekrishnaleela.utils.MoviesData
import com.zenrenor.shreekrishnaleela.utils.WishList

class WishListActivity : AppCompatActivity() {
    private lateinit var rvWishList: RecyclerView
    private lateinit var tvWishList: TextView
    private lateinit var wishList: WishList
    private lateinit var webSeriesList: ArrayList<MoviesData>
    private lateinit var adapter: SeriesGridAdapter
    lateinit var adsManager: AdsManager
    private lateinit var layoutManager: GridLayoutManager
    /**
     * One intent is reused for every selection, and each putExtra("id") overwrites the previous
     * id.
     */
    lateinit var nextIntent: Intent

    override fun onBackPressed() {
        // The default back behaviour runs only from the interstitial-close callback, not directly
        // here.
        adsManager.setBackPressedAds(object: AdsManager.OnInterstitialBackCloseListener{
            override fun onInterstitialClose() {
                superOnBackPressed()
            }
        })
    }

    /**
     * This wrapper lets the listener object reach AppCompatActivity's back handling.
     */
    fun superOnBackPressed() {
        super.onBackPressed()
    }

    // initialize Ads Module for this activity.
    private fun init() {
        // nextIntent is built before AdsManager, so the close listener always has an intent to
        // start.
        nextIntent = Intent(this, MovieDetailActivity::class.java)
        adsManager = AdsManager(this)
            .loadBanner(findViewById(R.id.adView))
            .loadInterstitial()
            .setOnInterstitialCloseListener(object: AdsManager.OnInterstitialCloseListener{
                override fun onInterstitialClose() {
                    // This starts whatever id was last written by backFromAdapter.
                    startActivity(nextIntent)
                }
            })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wish_list)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // This must run before the adapter is created, because backFromAdapter depends on
        // nextIntent and adsManager.
        init()
        wishList = WishList(this)
        webSeriesList = wishList.get()
        rvWishList = findViewById(R.id.rvWishList)
        tvWishList = findViewById(R.id.tvWishList)
        if (webSeriesList.size == 0) {  // if there is no movies in wish list.
            tvWishList.visibility = View.VISIBLE
            rvWishList.visibility = View.GONE
        } else {
            tvWishList.visibility = View.GONE
            rvWishList.visibility = View.VISIBLE
        }
        // The grid is set up even for an empty list, so onResume can fill it when movies are
        // added elsewhere.
        layoutManager = GridLayoutManager(this, 2)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Positions use 1-based counting here. With NATIVE_AD_AFTER_POSITION equal to N,
                // positions N-1, 2N-1 and so on take both columns, and all others take one.
                return if ((position + 1) % AdsManager.NATIVE_AD_AFTER_POSITION == 0) {
                    2
                } else {
                    1
                }
            }
        }
        rvWishList.layoutManager = layoutManager
        rvWishList.itemAnimator = DefaultItemAnimator()
        // The first argument matches the grid's span count of 2.
        rvWishList.addItemDecoration(GridSpacingItemDecoration(2, 5, false))
        adapter = SeriesGridAdapter(this, webSeriesList, 1)
        rvWishList.adapter = adapter
    }

    // callback function for movie detail activity through series grid adapter.
    fun backFromAdapter(tvId: String) {
        nextIntent.putExtra("id", tvId)
        // MovieDetailActivity is not started here. It opens from the interstitial close listener
        // set in init.
        adsManager.showAndLoadInterstitial()
    }

    override fun onResume() {
        super.onResume()

        // if user has removed a movie from wish list.
        if (webSeriesList.size != wishList.get().size) {
            // The list is cleared and refilled in place rather than reassigned. The adapter is
            // then told to refresh through notifyList.
            webSeriesList.clear()
            webSeriesList.addAll(wishList.get())
            adapter.notifyList()

            if (webSeriesList.size == 0) {  // no movies left in wish list if user removes current displaying movie.
                tvWishList.visibility = View.VISIBLE
                rvWishList.visibility = View.GONE
            } else {
                tvWishList.visibility = View.GONE
                rvWishList.visibility = View.VISIBLE
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar up button finishes immediately and skips the interstitial path used by
            // onBackPressed.
            android.R.id.home -> { finish(); return true }
            else -> { return super.onOptionsItemSelected(item) }
        }
    }
}
