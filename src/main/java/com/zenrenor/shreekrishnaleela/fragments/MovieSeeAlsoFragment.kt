/*
 * Shows a list of related titles in a two-column grid. newInstance stores the serialized list in
 * the arguments, onCreate reads it back, and onCreateView sets up the RecyclerView with a grid
 * layout, a spacing decoration and a SeriesGridAdapter over that list.
 */
package com.zenrenor.shreekrishnaleela.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvatix.firebaseandadsutils.AdsManager
import com.zenrenor.shreekrishnaleela.R
import com.zenrenor.shreekrishnaleela.adapters.GridSpacingItemDecoration
import com.zenrenor.shreekrishnaleela.adapters.SeriesGridAdapter
import com.zenrenor.shreekrishnaleela.utils.MoviesData

class MovieSeeAlsoFragment : Fragment() {

    /**
     * Filled only from the arguments in onCreate, then handed to the adapter in onCreateView.
     */
    private lateinit var relatedList: ArrayList<MoviesData>
    private lateinit var layoutManager: GridLayoutManager
    private lateinit var rvSeeAlso: RecyclerView

    companion object {
        fun newInstance(relatedList: ArrayList<MoviesData>) =
            MovieSeeAlsoFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("relatedList", relatedList)
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            relatedList = arguments?.getSerializable("relatedList") as ArrayList<MoviesData>
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_movie_see_also, container, false)

        rvSeeAlso = view.findViewById(R.id.rvSeeAlso)

        layoutManager = GridLayoutManager(context, 2)
        // A row whose 1-based position is a multiple of AdsManager.NATIVE_AD_AFTER_POSITION takes
        // both columns, and every other row takes one of the two columns.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Ad native size
                return if ((position + 1) % AdsManager.NATIVE_AD_AFTER_POSITION == 0) 2 else 1
            }
        }

        rvSeeAlso.layoutManager = layoutManager
        rvSeeAlso.itemAnimator = DefaultItemAnimator()
        // The spacing decoration and the adapter below are given the same column count, 2, as the
        // layout manager.
        rvSeeAlso.addItemDecoration(GridSpacingItemDecoration(2, 5, false))
        // The adapter is created only when a context is available; otherwise the RecyclerView is
        // left without one.
        rvSeeAlso.adapter = context?.let {
            SeriesGridAdapter(
                it,
                relatedList, 2
            )
        }

        return view
    }
}
