/*
 * Shows one movie's details from a serialized MovieData and lets the user act on it: play the
 * trailer, toggle it in a watch-later list, and open or copy torrent links. newInstance stores the
 * movie and a height value in the fragment's arguments, and onCreate reads them back along with a
 * WishList built from the context. onCreateView fills the text views from those fields and wires
 * every click listener. The watch-later icon and the isAddedWatchLater flag are set from the
 * stored list once, then kept in step by each tap.
 */
package com.zenrenor.shreekrishnaleela.fragments

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.zenrenor.shreekrishnaleela.R
import com.zenrenor.shreekrishnaleela.utils.MovieData
import com.zenrenor.shreekrishnaleela.utils.WishList

class MovieOverviewFragment : Fragment() {

    /**
     * Set only in onCreate from the arguments, and read in onCreateView, so the fragment must be
     * created through newInstance.
     */
    private lateinit var movieData: MovieData
    private var appBarHeight: Int = 0
    private lateinit var dummyView: View
    private lateinit var btnPlayTrailer: Button
    private lateinit var ivWatchLater: ImageView
    private lateinit var wishList: WishList
    /**
     * Records whether movieData.id is in the wish list, so each tap knows whether to remove or add
     * without asking the list again.
     */
    private var isAddedWatchLater = false

    companion object {
        /**
         * Both values go into the arguments Bundle, which the framework keeps when it recreates
         * the fragment; onCreate reads them back under the same keys.
         */
        fun newInstance(movieData: MovieData?, appBarHeight: Int): MovieOverviewFragment {
            val fragment = MovieOverviewFragment()
            val bundle = Bundle().apply {
                putSerializable("movieData", movieData)
                putInt("appBarHeight", appBarHeight)
            }
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            movieData = arguments?.getSerializable("movieData") as MovieData
            appBarHeight = arguments?.getInt("appBarHeight")!!
        }
        // One WishList per fragment, shared by the initial lookup and both branches of the toggle.
        wishList = context?.let { WishList(it) }!!
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_movie_overview, container, false)
        dummyView = view.findViewById(R.id.dummy_view)
        // Sizes the spacer to the height passed in, pushing the content below it down by that many
        // pixels.
        dummyView.layoutParams.height = appBarHeight
        view.findViewById<TextView>(R.id.tvMName).text = movieData.title
        view.findViewById<TextView>(R.id.tvMYear).text = movieData.released
        view.findViewById<TextView>(R.id.tvMWatchTime).text = "${movieData.runtime} min"
        // Drops the first and last characters of the string form, so a bracketed text such as
        // [Action, Drama] is shown as Action, Drama.
        view.findViewById<TextView>(R.id.tvMGenre).text =
            movieData.genres.toString().substring(1, movieData.genres.toString().length - 1)
        view.findViewById<TextView>(R.id.tvMRating).text = movieData.rating
        view.findViewById<TextView>(R.id.tvMDescription).text = movieData.synopsis

        // An empty trailer string hides the button; otherwise a tap hands the URL to any app that
        // handles ACTION_VIEW, and any exception while starting it shows a toast instead.
        if (movieData.trailer != "") {
            view.findViewById<Button>(R.id.btnPlayTrailer).setOnClickListener {
                try {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(movieData.trailer)))
                } catch (e: Exception) {
                    Toast.makeText(activity as Context, "Youtube is not installed!", Toast.LENGTH_SHORT).show()
                }
            }
        } else {
            view.findViewById<Button>(R.id.btnPlayTrailer).visibility = View.GONE
        }

        ivWatchLater = view.findViewById(R.id.ivWatchLater)

        // Chooses the starting icon and flag from the stored list: ic_remove with the flag true
        // when the id is already there, ic_add otherwise.
        if (wishList.checkWatchLater(movieData.id)) {
            ivWatchLater.setImageResource(R.drawable.ic_remove)
            isAddedWatchLater = true
        } else {
            ivWatchLater.setImageResource(R.drawable.ic_add)
        }

        ivWatchLater.setOnClickListener {
            if (isAddedWatchLater) {
                // Removal takes the id and title, while adding below stores the whole MovieData
                // object.
                wishList.remove(movieData.id, movieData.title)
                ivWatchLater.setImageResource(R.drawable.ic_add)
                isAddedWatchLater = false
            } else {
                wishList.add(movieData)
                ivWatchLater.setImageResource(R.drawable.ic_remove)
                isAddedWatchLater = true
            }
        }

        // download movie
        view.findViewById<View>(R.id.btnMDownload).setOnClickListener {
            // Each tap builds and shows a new dialog, holding one row for each torrent.
            val dialog = Dialog(context!!)
            dialog.setContentView(R.layout.dialog_episode_download)
            dialog.show()
            // Set dialog title
            dialog.findViewById<TextView>(R.id.tvDialogTitle).text = movieData.title
            // Add torrent links
            val llDialogTors = dialog.findViewById<LinearLayout>(R.id.llDialogTors)
            // Kotlin gives each loop pass its own i, so each row's listeners keep their own
            // torrent; with three torrents the rows read Link 1, Link 2 and Link 3.
            for (i in 0 until movieData.torrents.size) {
                val trow = LayoutInflater.from(context)
                    .inflate(R.layout.dialog_tor_row, null, false)
                trow.findViewById<TextView>(R.id.tvDialogTorTitle).text =
                    "Link ${i + 1} - ${movieData.torrents[i].name}p - ${movieData.torrents[i].filesize}"
                // Download button
                trow.findViewById<View>(R.id.btnDialogDownload).setOnClickListener {
                    try {
                        // Open torrent app
                        val torrentIntent = Intent(Intent.ACTION_VIEW)
                        torrentIntent.data = Uri.parse(movieData.torrents[i].url)
                        // Only ActivityNotFoundException is caught, which is thrown when no
                        // installed app can open the torrent URL.
                        startActivity(torrentIntent)
                    } catch (e: ActivityNotFoundException) {
                        Toast.makeText(context, "No torrent client installed!", Toast.LENGTH_SHORT)
                            .show()
                    }
                }
                // Copy button
                trow.findViewById<View>(R.id.btnDialogCopy).setOnClickListener {
                    try {
                        val clipboard =
                            context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        val clip =
                            ClipData.newPlainText("url", movieData.torrents[i].url)
                        clipboard.setPrimaryClip(clip)
                        // After setting the clip, the toast depends on whether the clipboard
                        // reports a primary clip; any exception shows the same failure toast.
                        if (clipboard.hasPrimaryClip())
                            Toast.makeText(
                                context,
                                "Url copied into clipboard!",
                                Toast.LENGTH_SHORT
                            )
                                .show()
                        else
                            Toast.makeText(
                                context,
                                "Oops! Something went wrong!",
                                Toast.LENGTH_SHORT
                            ).show()
                    } catch (e: Exception) {
                        Toast.makeText(context, "Oops! Something went wrong!", Toast.LENGTH_SHORT)
                            .show()
                    }
                }
                // Rows are added in list order, so the link numbers match the torrents' positions.
                llDialogTors.addView(trow)
            }
            // Close button
            dialog.findViewById<View>(R.id.btnDialogClose).setOnClickListener {
                dialog.dismiss()
            }
        }

        return view
    }
}
