/*
 * Fetches movie lists and details from a server with Volley and hands the parsed results to a
 * listener. Each public call builds a URL from the shared base URL, queues a GET request on one
 * queue kept in the companion object, and parses the reply in its listener callback. Results go to
 * the ServiceResponse that the context implements: list pages go to pageList and pageData,
 * searches to searchList, and one movie with its related titles to relatedList. Calls need no
 * order and may overlap, and each request reports on its own.
 */
package com.zenrenor.shreekrishnaleela.utils

import android.content.Context

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.dalvatix.firebaseandadsutils.GetData.Companion.URL

import java.net.URLEncoder

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class MovieDataList constructor(private val context: Context) {

    private var MyRequestQueue: RequestQueue? = null
    private var MyStringRequest: StringRequest? = null
    private var RelatedWebSeriesFlag = 0
    /**
     * The context must implement ServiceResponse; any other context makes this cast throw
     * ClassCastException when the object is built.
     */
    private val serviceResponse: ServiceResponse = context as ServiceResponse

    /**
     * This property's getter sends a request, so each read queues a new call. The reply is
     * expected to be a JSON array, and only its length is reported; a parse or network failure
     * reports nothing.
     */
    val pageList: Unit
        get() {
            val url = URL + "movies"
            // Every call stores the shared queue and replaces the stored request. Earlier requests
            // still run and still call back.
            MyRequestQueue = queue()
            MyStringRequest = object : StringRequest(Request.Method.GET, url,
                Response.Listener { response ->
                    try {
                        val jsonArray = JSONArray(response)
                        val len = jsonArray.length()
                        serviceResponse.pageList(len)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                },
                Response.ErrorListener { }) {
            }
            // Adding the request starts it; the response arrives later, after this getter has
            // returned.
            MyRequestQueue!!.add(MyStringRequest)
        }

    fun getPageDataList(pageNo: Int) {
        // Pages are zero-based here and one-based on the server, so pageNo 0 asks for page=1.
        val url = URL + "movies.php?page=" + (pageNo + 1)
        // Each call gets a fresh list, captured by both listeners, so overlapping page requests
        // never share entries.
        val dataList = ArrayList<MoviesData>()
        MyRequestQueue = queue()
        MyStringRequest = object : StringRequest(Request.Method.GET, url,
            Response.Listener { response ->
                try {
                    val jsonObject = JSONObject(response)
                    // total_pages is read before the data array, so a reply without it reports
                    // zero pages and an empty list.
                    val totalPages = jsonObject.getInt("total_pages")
                    val jsonArray = jsonObject.getJSONArray("data")
                    val len = jsonArray.length()
                    if (len > 0) {
                        for (i in 0 until len) {
                            val movieJsonObject = jsonArray.getJSONObject(i)
                            val movieId = movieJsonObject.getString("_id")
                            val poster = movieJsonObject.getString("poster")
                            val rating = movieJsonObject.getString("rating")
                            val title = movieJsonObject.getString("title")

                            //--Add to ArrayList--//
                            dataList.add(MoviesData(movieId, poster, rating, title))
                        }
                    }
                    // Empty data still reaches pageData, with the server's page count and an empty
                    // list.
                    serviceResponse.pageData(totalPages, dataList)
                } catch (e: JSONException) {
                    e.printStackTrace()
                    // Parse and network failures still report back, with zero pages and any items
                    // read before the error, so the caller is not left waiting.
                    serviceResponse.pageData(0, dataList)
                }
            },
            Response.ErrorListener { serviceResponse.pageData(0, dataList) }) {
        }
        MyRequestQueue!!.add(MyStringRequest)
    }

    fun getSearchList(sort: String, genre: String, keywords: String) {
        // Only the keywords are URL-encoded, so "red fox" is sent as red+fox; sort and genre are
        // inserted as given.
        val url =
            URL + "search.php?sort=" + sort + "&genre=" + genre + "&keywords=" + URLEncoder.encode(keywords, "UTF-8")
        val dataList = ArrayList<MoviesData>()
        MyRequestQueue = queue()
        MyStringRequest = object : StringRequest(Request.Method.GET, url,
            Response.Listener { response ->
                try {
                    // The search reply is a bare array, unlike the page reply, which wraps its
                    // items in an object with a page count.
                    val jsonArray = JSONArray(response)
                    val len = jsonArray.length()
                    if (len > 0) {
                        for (i in 0 until len) {
                            val movieJsonObject = jsonArray.getJSONObject(i)
                            val movieId = movieJsonObject.getString("_id")
                            val poster = movieJsonObject.getString("poster")
                            val rating = movieJsonObject.getString("rating")
                            val title = movieJsonObject.getString("title")

                            //--Add to ArrayList--//
                            dataList.add(MoviesData(movieId, poster, rating, title))
                        }
                    }
                    // If the array is empty, searchList is still called, with an empty list. A
                    // parse or network failure reports the entries read before it.
                    serviceResponse.searchList(dataList)
                } catch (e: JSONException) {
                    e.printStackTrace()
                    serviceResponse.searchList(dataList)
                }
            },
            Response.ErrorListener { serviceResponse.searchList(dataList) }) {
        }
        MyRequestQueue!!.add(MyStringRequest)
    }

    fun getMovieData(id: String) {
        // The id is inserted as given. Unlike the list calls, this one reports nothing when the
        // request or the parsing fails.
        val url = URL + "movie.php?id=" + id
        MyRequestQueue = queue()
        MyStringRequest = object : StringRequest(Request.Method.GET, url,
            Response.Listener { response ->
                try {
                    val jsonObject = JSONObject(response)
                    val images = jsonObject.getJSONObject("images")
                    // Every field below is required: one missing key or wrong type throws
                    // JSONException before the related list is read, and relatedList is then not
                    // called.
                    val movieDetails = MovieData(
                        jsonObject.getString("_id"),
                        jsonObject.getString("imdb_id"),
                        jsonObject.getString("title"),
                        jsonObject.getString("year"),
                        jsonObject.getString("synopsis"),
                        jsonObject.getInt("runtime"),
                        jsonObject.getLong("released"),
                        jsonObject.getString("trailer"),
                        jsonObject.getString("certification"),
                        jsonObject.getJSONArray("torrents"),
                        jsonObject.getJSONArray("genres"),
                        images.getString("poster"),
                        images.getString("fanart"),
                        images.getString("banner"),
                        jsonObject.getString("rating")
                    )
                    val relatedListVideos = ArrayList<MoviesData>()
                    // Related titles carry only id, poster, rating and title, the same shape as
                    // search and page entries.
                    val jsonArray = jsonObject.getJSONArray("related")
                    val len_a = jsonArray.length()
                    if (len_a > 0) {
                        for (i in 0 until len_a) {
                            val assocJsonObject = jsonArray.getJSONObject(i)
                            val assocMovieId = assocJsonObject.getString("_id")
                            val assocPoster = assocJsonObject.getString("poster")
                            val assocRating = assocJsonObject.getString("rating")
                            val assocTitle = assocJsonObject.getString("title")

                            //--Add to ArrayList--//
                            relatedListVideos.add(
                                MoviesData(
                                    assocMovieId,
                                    assocPoster,
                                    assocRating,
                                    assocTitle
                                )
                            )
                        }
                    }
                    serviceResponse.relatedList(movieDetails, relatedListVideos)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            },
            Response.ErrorListener { }) {
        }
        MyRequestQueue!!.add(MyStringRequest)
    }

    /**
     * The queue is created on first use and then reused by every instance. The application context
     * is passed so that the static queue does not keep the caller's context alive.
     */
    private fun queue(): RequestQueue =
        requestQueue ?: Volley.newRequestQueue(context.applicationContext).also { requestQueue = it }

    companion object {
        // One queue serves every list: each Volley queue starts its own threads, which are never
        // stopped.
        private var requestQueue: RequestQueue? = null
    }

    /**
     * These are the callbacks the context implements. Volley delivers responses on the main thread
     * by default, so implementations may update views directly.
     */
    interface ServiceResponse {
        fun pageList(size: Int)
        fun pageData(size: Int, list: ArrayList<MoviesData>)
        fun searchList(searchList: ArrayList<MoviesData>)
        fun relatedList(movieData: MovieData, relatedList: ArrayList<MoviesData>)
    }
}
