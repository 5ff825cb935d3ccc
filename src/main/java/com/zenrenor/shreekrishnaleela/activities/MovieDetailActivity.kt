/*
 * Shows one movie's details. onCreate starts a shimmer placeholder and asks MovieDataList for the
 * movie named by the "id" extra. The relatedList callback stores the movie and its related list,
 * loads the banner, and on its first run swaps the shimmer for the content. It then builds two
 * tabs over a ViewPager2 once the app bar has been measured. Opening a related movie and pressing
 * back both go through AdsManager first, and the real navigation runs in its close callbacks.
 */
package com.zenrenor.shreekrishnaleela.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dalvatix.firebaseandadsutils.AdsManager
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.zenrenor.shreekrishnaleela.R
import com.zenrenor.shreekrishnaleela.fragments.MovieOverviewFragment
import com.zenrenor.shreekrishnaleela.fragments.MovieSeeAlsoFragment
import com.zenrenor.shreekrishnaleela.utils.MovieData
import com.zenrenor.shreekrishnaleela.utils.MovieDataList
import com.zenrenor.shreekrishnaleela.utils.MoviesData

import java.util.ArrayList

/**
 * Implements MovieDataList.ServiceResponse, but only relatedList does any work here.
 */
class MovieDetailActivity : AppCompatActivity(), MovieDataList.ServiceResponse {
    private lateinit var llMovieDetail: LinearLayout
    private lateinit var llPreLoaderMovieDetail: LinearLayout
    private lateinit var container: ShimmerFrameLayout

    private lateinit var ivBanner: ImageView
    private lateinit var ivBack: ImageView
    private lateinit var ivBack2: ImageView
    private lateinit var requestOptions: RequestOptions

    lateinit var barLayout: AppBarLayout
    lateinit var tlOptions: TabLayout
    lateinit var vpOptions: ViewPager2
    /**
     * Points at this same activity; backFromAdapter fills in its "id" extra, and the interstitial
     * close listener launches it.
     */
    lateinit var nextIntent: Intent

    private lateinit var movieData: MovieData
    private lateinit var relatedList: ArrayList<MoviesData>

    lateinit var adsManager: AdsManager

    private fun init() {
        tlOptions = findViewById(R.id.tlOptions)
        vpOptions = findViewById(R.id.vpOptions)

        nextIntent = Intent(this, MovieDetailActivity::class.java)

        // The close listener starts the next detail screen and finishes this one, so opening
        // related movies replaces the current screen rather than stacking copies.
        adsManager = AdsManager(this)
                .loadBanner(findViewById<LinearLayout>(R.id.adView))
                .loadInterstitial()
                .setOnInterstitialCloseListener(object : AdsManager.OnInterstitialCloseListener {
                    override fun onInterstitialClose() {
                        startActivity(nextIntent)
                        finish()
                    }
                })
    }

    /**
     * The id must be put on nextIntent before the ad is shown, because the launch happens only
     * later in onInterstitialClose.
     */
    fun backFromAdapter(tvId: String) {
        nextIntent.putExtra("id", tvId)
        adsManager.showInterstitial()
    }

    /**
     * Back is deferred to AdsManager. The base back behaviour runs only when its callback calls
     * superOnBackPressed.
     */
    override fun onBackPressed() {
        adsManager.setBackPressedAds(object : AdsManager.OnInterstitialBackCloseListener {
            override fun onInterstitialClose() {
                superOnBackPressed()
            }
        })
    }

    /**
     * Public wrapper so the anonymous back callback can reach AppCompatActivity's onBackPressed.
     */
    fun superOnBackPressed() {
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_movie_detail)
        init()
        val toolbar = findViewById<Toolbar>(R.id.toolbar)

        barLayout = findViewById(R.id.app_bar)
        // The offset is 0 when the app bar is fully expanded and grows more negative as it
        // collapses. For example, -150 shows the toolbar and locks pager swipes, while -40 hides
        // the toolbar and re-enables swipes.
        barLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
            if (verticalOffset < -100) {//Collapsed
                toolbar.visibility = View.VISIBLE
                vpOptions.isUserInputEnabled = false
            } else {
                toolbar.visibility = View.GONE
                vpOptions.isUserInputEnabled = true
            }
        })

        container = findViewById(R.id.shimmer_view_container)
        // The shimmer keeps running until the first relatedList callback stops it.
        container.startShimmer()

        llMovieDetail = findViewById(R.id.llMovieDetail)
        llPreLoaderMovieDetail = findViewById(R.id.llPreLoaderMovieDetail)

        requestOptions = RequestOptions()
        requestOptions.placeholder(R.drawable.bannerplaceholder)

        ivBanner = findViewById(R.id.ivBanner)

        ivBack = findViewById(R.id.ivBack)
        ivBack2 = findViewById(R.id.ivBack2)
        ivBack.setOnClickListener { finish() }
        ivBack2.setOnClickListener { finish() }

        val list = MovieDataList(this)
        // The !! throws if the activity was started without an "id" string extra.
        list.getMovieData(intent.getStringExtra("id")!!)
    }

    /**
     * Callback from MovieDataList; may run more than once, and the visibility check keeps the
     * shimmer swap and the tabs and pages to the first call.
     */
    override fun relatedList(movieData: MovieData, relatedList: ArrayList<MoviesData>) {
        this.movieData = movieData
        // A failure while setting up the Glide request shows a toast instead of crashing, and the
        // rest of the callback still runs.
        try {
            Glide.with(this).setDefaultRequestOptions(requestOptions)
                    .load(movieData.images_fanart)
                    .into(ivBanner)
        } catch (e: Exception) {
            Toast.makeText(applicationContext, "Something went wrong!", Toast.LENGTH_LONG).show()
        }
        this.relatedList = relatedList
        if (llMovieDetail.visibility == View.GONE) {
            llMovieDetail.visibility = View.VISIBLE
            container.stopShimmer()
            llPreLoaderMovieDetail.visibility = View.GONE
            // This runs after both lateinit fields above are assigned, which configTabAndViewPager
            // and the adapter depend on.
            configTabAndViewPager()
        }
    }

    private fun configTabAndViewPager() {
        // Waits for the first draw after the content becomes visible, so measuredHeight holds a
        // real value. The listener removes itself, so tabs are added only once, and returning true
        // lets that draw go ahead.
        barLayout.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                barLayout.viewTreeObserver.removeOnPreDrawListener(this)
                // Must be set before the adapter is created, since createFragment passes it to the
                // overview fragment.
                appBarHeight = barLayout.measuredHeight

                tlOptions.addTab(tlOptions.newTab().setText("OVERVIEW"))
                tlOptions.addTab(tlOptions.newTab().setText("SEE ALSO"))

                tlOptions.tabGravity = TabLayout.GRAVITY_FILL
                val tabCount = tlOptions.tabCount

                val adapter = MovieViewPagerAdapter(supportFragmentManager, tabCount, movieData, relatedList)
                vpOptions.adapter = adapter
                // This callback and the tab listener below keep the selected tab and the visible
                // page in step both ways.
                vpOptions.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                    override fun onPageSelected(position: Int) {
                        tlOptions.selectTab(tlOptions.getTabAt(position))
                        super.onPageSelected(position)
                    }
                })
                tlOptions.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                    override fun onTabSelected(tab: TabLayout.Tab) {
                        vpOptions.currentItem = tab.position
                    }

                    override fun onTabUnselected(tab: TabLayout.Tab) {}
                    override fun onTabReselected(tab: TabLayout.Tab) {}
                })

                return true
            }
        })
    }

    /**
     * Stays 0 until the pre-draw listener records the measured app bar height.
     */
    var appBarHeight = 0

    /**
     * An inner class so createFragment can read the activity's current appBarHeight. With the two
     * tabs added above, totalTabs is 2.
     */
    inner class MovieViewPagerAdapter(fm: FragmentManager?, private val totalTabs: Int, private val movieData: MovieData?, private val relatedList: ArrayList<MoviesData>) : FragmentStateAdapter(this@MovieDetailActivity) {
        override fun getItemCount(): Int {
            return totalTabs
        }

        override fun createFragment(position: Int): Fragment {
            // Position 0 is the overview and 1 is the related list; any other position falls back
            // to the overview.
            return when (position) {
                0 -> {
                    MovieOverviewFragment.newInstance(movieData, appBarHeight)
                }
                1 -> {
                    MovieSeeAlsoFragment.newInstance(relatedList)
                }
                else -> MovieOverviewFragment.newInstance(movieData, appBarHeight)
            }
        }

    }

    /**
     * This screen does not use search or paging results, so these callbacks are left empty.
     */
    override fun searchList(searchList: ArrayList<MoviesData>) {}
    override fun pageList(size: Int) {}
    override fun pageData(size: Int, list: ArrayList<MoviesData>) {}
}
