/*
 * Shows a paginated two-column grid of titles, with a shimmering placeholder grid until the first
 * page arrives, a flip toolbar for genre, sort and keyword search, and a navigation drawer. Data
 * arrives asynchronously from MovieDataList, which calls back into the ServiceResponse methods
 * here: pageData appends home-listing pages and searchList replaces the grid with search results.
 * The scroll listener, the search buttons and the callbacks all share currentPage. It holds the
 * next page index to request and is set to -1 while search results are on screen, so the scroll
 * listener requests nothing then. Navigation to details or to the watch-later list goes through
 * nextIntent, which is started only when the interstitial ad closes.
 */
package com.zenrenor.shreekrishnaleela.activities

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.pedant.SweetAlert.SweetAlertDialog
import com.dalvatix.firebaseandadsutils.AdsManager
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.navigation.NavigationView
import com.zenrenor.shreekrishnaleela.R
import com.zenrenor.shreekrishnaleela.adapters.GridSpacingItemDecoration
import com.zenrenor.shreekrishnaleela.adapters.PaginationListener
import com.zenrenor.shreekrishnaleela.adapters.SeriesGridAdapter
import com.zenrenor.shreekrishnaleela.utils.MovieData
import com.zenrenor.shreekrishnaleela.utils.MovieDataList
import com.zenrenor.shreekrishnaleela.utils.MoviesData
import com.wajahatkarim3.easyflipview.EasyFlipView

import java.util.Locale

class HomeActivity : AppCompatActivity(), MovieDataList.ServiceResponse {
    private lateinit var dLayout: DrawerLayout
    private lateinit var rvHomeShows: RecyclerView
    private lateinit var rvHomePreLoader: RecyclerView
    private lateinit var fabFlip: FloatingActionButton
    private lateinit var btnSearchFlip: Button
    private lateinit var btnSearch: Button
    private lateinit var edtSearch: EditText
    private lateinit var spinnerGenre: Spinner
    private lateinit var spinnerSortBy: Spinner
    private lateinit var progressBar: ProgressBar
    private lateinit var ivNavigationDrawer: ImageView
    lateinit var efvToolBar: EasyFlipView
    /**
     * Index of the next page to request, not the number of pages received; it is post-incremented
     * on every request, and -1 marks search mode.
     */
    private var currentPage: Int = 0
    /**
     * Page count taken from the size argument of pageData; compared with currentPage to decide
     * isLastPage.
     */
    private var totalPage: Int = 0
    /**
     * Read by the PaginationListener through the overridden getters in homePageWebSeries; set
     * while a scroll-triggered request is pending and cleared in pageData.
     */
    private var isLoading: Boolean = false
    private var isLastPage: Boolean = false
    private lateinit var pSearchWebseriesDialog: SweetAlertDialog
    private lateinit var movieDataList: MovieDataList
    private lateinit var moviesData: ArrayList<MoviesData>
    /**
     * True once a search has been submitted, so closing the search side with fabFlip knows to
     * reload the home listing.
     */
    private var searchFlag = false
    private val order = 1
    private var genre = ""
    private var sort = ""
    private var keywords = ""
    /**
     * Counts how many search filters differ from their defaults on one press of btnSearch; zero
     * means a plain home reload instead of a search.
     */
    private var flag = 0
    private lateinit var layoutManager: GridLayoutManager
    private lateinit var adapter: SeriesGridAdapter
    private lateinit var container: ShimmerFrameLayout
    private var nextScreenMovieDataPos = 0
    private lateinit var llPreLoader: LinearLayout
    lateinit var tvId : String
    lateinit var nextIntent: Intent
    /**
     * Only stores the id on nextIntent and shows the interstitial; the detail screen is opened by
     * the interstitial close listener set in onCreate, not here.
     */
    fun backFromAdapter( tvId : String)
    {
        nextIntent.putExtra("id",tvId)
        adsManager.showAndLoadInterstitial()

    }

    lateinit var adsManager : AdsManager
    lateinit var backIntent : Intent
    override fun onResume() {
        // Recreated on every resume, so after the watch-later item has pointed nextIntent at
        // WishListActivity, later taps open the detail screen again.
        nextIntent = Intent(this, MovieDetailActivity::class.java)

        super.onResume()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        adsManager = AdsManager(this)
            .loadBanner(
                findViewById<LinearLayout>(R.id.adView)
            )
            .loadInterstitial()
            .setOnInterstitialCloseListener {
                // Fires after the interstitial closes, so navigation waits for the ad; the target
                // is whatever `nextIntent` holds at that moment, set by backFromAdapter or the
                // watch-later menu item.
                startActivity(nextIntent)
            }

        backIntent = intent;

        // When launched with a movie_id extra, the detail screen is opened at once, without going
        // through the interstitial.
        if (backIntent.hasExtra("movie_id")) {
            if ( backIntent.getStringExtra("movie_id") != null)
            {
                nextIntent = Intent(this, MovieDetailActivity::class.java)
                nextIntent.putExtra("id",backIntent.getStringExtra("movie_id"))
                startActivity(nextIntent)
            }
        }

        rvHomePreLoader = findViewById(R.id.rvHomePreLoader)
        llPreLoader = findViewById(R.id.llPreLoader)

        // Empty placeholder items shown under the shimmer while the first page loads
        moviesData = ArrayList()
        // 21 blank items give the shimmer placeholder grid something to lay out.
        for (it  in 1..21) {
            moviesData.add(
                MoviesData(
                    title = "",
                    rating = "",
                    poster = "",
                    id = ""
                )
            )
        }
        layoutManager = GridLayoutManager(this, 2)
        // Every position where (position + 1) is a multiple of AdsManager.NATIVE_AD_AFTER_POSITION
        // takes both columns; all other items take one of the two.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if ((position + 1) % AdsManager.NATIVE_AD_AFTER_POSITION == 0) {
                    2
                } else {
                    1
                }
            }
        }
        rvHomePreLoader.layoutManager = layoutManager
        rvHomePreLoader.itemAnimator = DefaultItemAnimator()
        rvHomePreLoader.addItemDecoration(
            GridSpacingItemDecoration(
                2,
                5, false
            )
        )
        // This adapter keeps the placeholder list. moviesData is reassigned to a fresh list
        // further down, so the blanks never mix with real data.
        adapter = SeriesGridAdapter(
            this@HomeActivity,
            moviesData, -1
        )
        rvHomePreLoader.adapter = adapter
        container = findViewById(R.id.shimmer_view_container)
        container.startShimmer()

        ivNavigationDrawer = findViewById(R.id.ivNavigationDrawer)
        efvToolBar = findViewById(R.id.efvToolBar)
        progressBar = findViewById(R.id.progress_bar)
        rvHomeShows = findViewById(R.id.rvHomeShows)

        fabFlip = findViewById(R.id.fabFlip)
        btnSearchFlip = findViewById(R.id.btnSearchFlip)
        btnSearch = findViewById(R.id.btnSearch)
        edtSearch = findViewById(R.id.edtSearch)
        spinnerGenre = findViewById(R.id.spinner_genre)
        spinnerSortBy = findViewById(R.id.spinner_sort_by)


        setNavigationDrawer()

        // fabFlip appears only after the toolbar has flipped to its back side; fabFlip hides
        // itself when pressed.
        efvToolBar.setOnFlipListener { _, newCurrentSide ->
            if (newCurrentSide == EasyFlipView.FlipState.BACK_SIDE) {
                fabFlip.visibility = View.VISIBLE
            }
        }
        btnSearchFlip.setOnClickListener {
            efvToolBar.flipTheView()
        }
        // Flips back and resets the filters. It reloads the home listing from page 0 only if a
        // search was shown, which also leaves search mode (-1) behind.
        fabFlip.setOnClickListener {
            efvToolBar.flipTheView()
            spinnerGenre.setSelection(0)
            spinnerSortBy.setSelection(0)
            edtSearch.setText("")
            fabFlip.visibility = View.GONE
            if (searchFlag) {
                currentPage = 0
                moviesData.clear()
                adapter.notifyList()
                homePageWebSeries()
                searchFlag = false
            }

        }
        btnSearch.setOnClickListener {
            searchFlag = true
            // Defaults are "All" and "Latest"; any other choice is lowercased and its spaces
            // become %20, so "Science Fiction" is sent as "science%20fiction".
            if (spinnerGenre.selectedItem.toString() != "All") {
                genre = spinnerGenre.selectedItem.toString().lowercase(Locale.ROOT)
                    .replace(" ", "%20")
                flag++
            }
            if (spinnerSortBy.selectedItem.toString() != "Latest") {
                sort = spinnerSortBy.selectedItem.toString().lowercase(Locale.ROOT)
                    .replace(" ", "%20")
                flag++
            }
            if (edtSearch.text.toString() != "") {
                keywords = edtSearch.text.toString().replace(" ", "%20")
                flag++
            }
            // With no filter set, the press acts as a refresh of the home listing; flag is already
            // zero, so only the search branch needs to reset it.
            if (flag == 0) {
                currentPage = 0
                moviesData.clear()
                adapter.notifyList()
                homePageWebSeries()
            } else {
                // -1 stops the pagination listener from loading pages while search results are shown
                currentPage = -1
                searchWebSeries()
                flag = 0
            }
        }
        moviesData = ArrayList()
        // Same two-column layout and span rule as the placeholder grid, but a separate manager,
        // because one GridLayoutManager cannot serve two RecyclerViews.
        layoutManager = GridLayoutManager(this, 2)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if ((position + 1) % AdsManager.NATIVE_AD_AFTER_POSITION == 0) {
                    2
                } else {
                    1
                }
            }
        }
        rvHomeShows.layoutManager = layoutManager
        rvHomeShows.itemAnimator = DefaultItemAnimator()
        rvHomeShows.addItemDecoration(
            GridSpacingItemDecoration(
                2,
                5, false
            )
        )
        // MovieDataList reports back through this activity's ServiceResponse methods, so it must
        // exist before the first homePageWebSeries call.
        movieDataList = MovieDataList(this@HomeActivity)
        homePageWebSeries()

    }

    private fun searchWebSeries() {
        // The progress dialog must be created before the request, because searchList reads
        // pSearchWebseriesDialog and would fail on an uninitialised lateinit.
        setUpSearchWebseriesDialog()
        moviesData.clear()
        adapter.notifyList()
        movieDataList.getSearchList(sort, genre, keywords)
    }

    private fun homePageWebSeries() {
        // Starting from page 0 drops whatever is in the list, such as earlier search results.
        if (currentPage == 0) {
            moviesData.clear()
        }
        // Each call registers another scroll listener on rvHomeShows. Every listener reads the
        // activity's isLoading and isLastPage, so they all stop together.
        rvHomeShows.addOnScrollListener(object : PaginationListener(layoutManager) {
            override val isLastPage: Boolean
                get() = this@HomeActivity.isLastPage
            override val isLoading: Boolean
                get() = this@HomeActivity.isLoading

            override fun loadMoreItems() {
                if (currentPage != -1) {
                    progressBar.visibility = View.VISIBLE
                    this@HomeActivity.isLoading = true
                    // Post-increment sends the current index and then advances it. With
                    // currentPage at 2, page 2 is requested and currentPage becomes 3.
                    movieDataList.getPageDataList(currentPage++)
                }
            }
        })
        // On a fresh load this sends page 0 and leaves currentPage at 1, which is what pageData
        // checks to install the real adapter.
        movieDataList.getPageDataList(currentPage++)
    }


    /**
     * Swaps the shimmer placeholder for the real grid. It runs once per fresh load, when the first
     * page comes back.
     */
    private fun setRecyclerViewAdapter() {
        rvHomeShows.visibility = View.VISIBLE
        llPreLoader.visibility = View.GONE
        container.stopShimmer()
        adapter = SeriesGridAdapter(
            this@HomeActivity,
            moviesData, 1
        )
        rvHomeShows.adapter = adapter
    }

    override fun pageList(size: Int) {
        // Responds to this callback by requesting the next page, advancing currentPage just as a
        // scroll-triggered load does.
        movieDataList.getPageDataList(currentPage++)

    }
    override fun pageData(size: Int, list: ArrayList<MoviesData>) {
        this.totalPage = size
        moviesData.addAll(list)

        // currentPage equals 1 only after the first request of a fresh load, so that response
        // creates the adapter; later pages just notify it.
        if (currentPage == 1) {
            setRecyclerViewAdapter()
        } else {
            adapter.notifyList()
        }
        progressBar.visibility = View.GONE
        isLoading = false
        // Example: with totalPage 3, after the third request currentPage is 3, so isLastPage
        // becomes true and scrolling stops asking for more.
        this.isLastPage = this.currentPage >= totalPage
    }

    override fun relatedList(movieData: MovieData, relatedList: ArrayList<MoviesData>) {

    }

    override fun searchList(searchList: ArrayList<MoviesData>) {
        // The filters are cleared so the next search starts from defaults; values from a past
        // search would otherwise carry over when a spinner is left at its default.
        genre = ""
        sort = ""
        keywords = ""
        if (pSearchWebseriesDialog.isShowing) {
            pSearchWebseriesDialog.dismissWithAnimation()
        }
        // With no results, the home listing is reloaded from page 0 and a warning is shown on top
        // of it.
        if (searchList.isEmpty()) {
            currentPage = 0
            homePageWebSeries()
            SweetAlertDialog(this@HomeActivity, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("Sorry, Not Found!")
                .setConfirmText("Okay")
                .setConfirmClickListener {
                    pSearchWebseriesDialog.dismissWithAnimation()
                    it.dismissWithAnimation()
                }
                .show()
        } else {
            spinnerGenre.setSelection(0)
            spinnerSortBy.setSelection(0)
            edtSearch.setText("")

            // currentPage stays at -1 here, so scrolling through the results does not append home
            // pages.
            this.moviesData.clear()
            this.moviesData.addAll(searchList)
            adapter.notifyList()
        }

    }

    /**
     * A new progress dialog is built for each search and stored so that searchList can dismiss it
     * when results arrive.
     */
    private fun setUpSearchWebseriesDialog() {
        pSearchWebseriesDialog = SweetAlertDialog(this@HomeActivity, SweetAlertDialog.PROGRESS_TYPE)
        pSearchWebseriesDialog.progressHelper.barColor = Color.parseColor("#000000")
        pSearchWebseriesDialog.setTitleText("Loading")
        pSearchWebseriesDialog.show()

    }

    private fun setNavigationDrawer() {
        dLayout =
            findViewById(R.id.dLayout)
        val mNavigationView =
            findViewById<NavigationView>(R.id.navigation)
        mNavigationView.setNavigationItemSelectedListener {
            when (it.itemId) {
                R.id.nav_share_app -> {
                    val intent = Intent(Intent.ACTION_SEND)
                    intent.type = "text/plain"
                    intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
                    val content = "\n" +
                            "                        " +
                            "\nLet me recommend you this application to Download Movies\n\n" +
                            "https://play.google.com/store/apps/details?id=com.zenrenor.shreekrishnaleela\n" +
                            "                        "
                    // trim strips the blank padding around it, so the shared text starts with the
                    // recommendation line.
                    intent.putExtra(Intent.EXTRA_TEXT, content.trim())
                    startActivity(Intent.createChooser(intent, "choose one"))
                }
                R.id.nav_more_apps -> {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.more_apps))))
                }
                R.id.nav_watch_later -> {
                    // As with backFromAdapter, the wish list opens only when the interstitial
                    // closes.
                    nextIntent = Intent(this, WishListActivity::class.java)
                    adsManager.showAndLoadInterstitial()
                }
                R.id.nav_privacy_policy -> {
                    // startActivity throws when no app can handle the view intent; the catch turns
                    // that into a toast instead of a crash.
                    try {
                        startActivity(
                            Intent(
                                Intent.ACTION_VIEW, Uri.parse(
                                    "https://policy-site.example/p/privacy-policy-movie-downloader.html"
                                )
                            )
                        )
                    } catch (e: Exception) {
                        Toast.makeText(
                            applicationContext,
                            "Something went wrong!",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            }
            dLayout.closeDrawers()
            // Returning false tells NavigationView not to mark the tapped item as selected, so the
            // drawer shows no checked entry.
            false
        }
        ivNavigationDrawer.setOnClickListener {
            dLayout.openDrawer(GravityCompat.START)
        }
    }

    /**
     * Only delegates to the default back handling.
     */
    override fun onBackPressed() {
        super.onBackPressed()
    }

}
