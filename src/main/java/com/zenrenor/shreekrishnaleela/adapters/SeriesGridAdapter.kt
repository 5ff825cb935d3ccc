/*
 * A RecyclerView adapter for a grid of movie posters with native ad cells mixed in. The caller's
 * list is changed in place: the adapter inserts one shared marker entry at each ad position, both
 * when it is built and on every notifyList. getItemViewType picks ad cells by position alone,
 * using the same rule as the insertion. Content cells show the title, rating and poster, and a
 * click passes the movie id back to the hosting activity. Ad cells ask AdsManager to fill their
 * container.
 */
package com.zenrenor.shreekrishnaleela.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dalvatix.firebaseandadsutils.AdsManager
import com.zenrenor.shreekrishnaleela.R
import com.zenrenor.shreekrishnaleela.activities.HomeActivity
import com.zenrenor.shreekrishnaleela.activities.MovieDetailActivity
import com.zenrenor.shreekrishnaleela.activities.WishListActivity
import com.zenrenor.shreekrishnaleela.utils.MoviesData

import java.util.ArrayList

class SeriesGridAdapter(
    private val context: Context,
    private val movieDataList: ArrayList<MoviesData>,
    var activityIndex: Int
) : RecyclerView.Adapter<SeriesGridAdapter.MyViewHolder>() {
    private val requestOptions: RequestOptions
    private val AD_TYPE = 2
    private val CONTENT_TYPE = 1
    /**
     * A single shared marker instance. It is compared by identity (!==), so only this object
     * counts as an ad slot, even if a real movie has equal field values.
     */
    private val adSlot = MoviesData("", "", "", "")

    init {
        this.requestOptions = RequestOptions()
        this.requestOptions.placeholder(R.drawable.placeholder)
        addAdSlots()
    }

    /**
     * Insert empty placeholder entries that act as native ad slots. It runs again on every
     * notifyList, as the activities refill or extend the list in place; a slot that already holds
     * this adapter's marker keeps it, so markers are never doubled.
     */
    private fun addAdSlots() {
        // Markers left from earlier calls are excluded, so calling this again does not grow the
        // count or the number of slots.
        val movieCount = movieDataList.count { it !== adSlot }
        // Integer division, so fewer movies than the interval gives 0 and no slots are added.
        val addValue = movieCount / AdsManager.NATIVE_AD_AFTER_POSITION
        if (addValue > 0) {
            // The bound is fixed before any insert and already counts the slots to be added. Each
            // insert pushes the following movies one index further along.
            for (i in 0 until movieCount + addValue) {
                // Inserts at every index i where i + 1 is a multiple of the interval, so the movies
                // move on past each slot; with interval 5 and 23 movies, slots land at 4, 9, 14,
                // 19 and 24.
                if ((i + 1) % AdsManager.NATIVE_AD_AFTER_POSITION == 0 && movieDataList[i] !== adSlot)
                    this.movieDataList.add(i, adSlot)
            }
        }
    }

    /**
     * Callers should use this rather than notifyDataSetChanged after changing the list, so new
     * positions get their ad markers first.
     */
    fun notifyList() {
        addAdSlots()
        super.notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        // The type comes from the position, not from the entry stored there. This only matches the
        // markers because addAdSlots inserts with the same modulo rule.
        return if ((position + 1) % AdsManager.NATIVE_AD_AFTER_POSITION == 0)
            AD_TYPE
        else CONTENT_TYPE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        // Both view types use one layout; onBindViewHolder shows either its content part or its ad
        // container.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_home_movie, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        if (getItemViewType(position) == CONTENT_TYPE) {
            val data = movieDataList[position]
            holder.nativeAdView.visibility = View.GONE
            holder.parentLayout.visibility = View.VISIBLE
            // With index -1 only a preloader image is shown. No title, rating or click listener is
            // set, so a recycled holder may keep earlier ones.
            if (activityIndex == -1) {
                holder.ivImdb.visibility = View.GONE
                Glide.with(context).load(R.drawable.preloaderplaceholder).into(holder.ivImage)
            } else {
                holder.tvTitle.text = data.title
                holder.tvRatings.text = data.rating

                Glide.with(context)
                    .setDefaultRequestOptions(requestOptions)
                    .load(data.poster)
                    .into(holder.ivImage)

                holder.parentLayout.setOnClickListener {
                    // The exact class is compared, so a subclass of these activities, or any other
                    // context, gets no action on click.
                    if (context.javaClass == HomeActivity::class.java) {
                        (context as HomeActivity).backFromAdapter(data.id)
                    } else if (context.javaClass == WishListActivity::class.java) {
                        (context as WishListActivity).backFromAdapter(data.id)
                    } else if (context.javaClass == MovieDetailActivity::class.java) {
                        (context as MovieDetailActivity).backFromAdapter(data.id)
                    }
                }
            }
        } else {
            holder.nativeAdView.visibility = View.VISIBLE
            holder.parentLayout.visibility = View.GONE
            // A container with more than one child is cleared so the ad is loaded again. One
            // existing child is kept, so a recycled ad cell reuses its ad.
            if (holder.nativeAdView.childCount > 1) {
                holder.nativeAdView.removeAllViews()
            }

            if (holder.nativeAdView.childCount == 0) {
                val adsManager = AdsManager(context)
                adsManager.loadNativeAdsBetweenList(holder.nativeAdView)
            }
        }
    }

    override fun getItemCount(): Int {
        return movieDataList.size
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The !! makes holder creation throw if the inflated layout lacks any of these ids.
         */
        var tvRatings = itemView.findViewById<TextView>(R.id.tvRatingsWebShow)!!
        var tvTitle = itemView.findViewById<TextView>(R.id.tvTitle)!!
        var ivImage = itemView.findViewById<ImageView>(R.id.ivImgWebShow)!!
        var ivImdb = itemView.findViewById<ImageView>(R.id.ivImdb)!!
        var parentLayout = itemView.findViewById<ConstraintLayout>(R.id.home_movie_root)!!
        var nativeAdView = itemView.findViewById<LinearLayout>(R.id.nativeAdView)!!
    }
}
