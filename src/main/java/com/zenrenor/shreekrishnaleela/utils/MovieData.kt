/*
 * Holds one movie's details, built from values already read out of a JSON response. The
 * constructor copies the torrent and genre arrays into lists and turns a release time in seconds
 * into a display date.
 */
package com.zenrenor.shreekrishnaleela.utils

import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date

import org.json.JSONArray
import org.json.JSONException

class MovieData constructor(
    val id: String,
    val imdb_id: String,
    val title: String,
    val year: String,
    val synopsis: String,
    val runtime: Int,
    _released: Long,
    val trailer: String,
    val certification: String,
    torrents: JSONArray?,
    genres: JSONArray,
    val images_poster: String,
    val images_fanart: String,
    val images_banner: String,
    rating: String
) : Serializable {
    /**
     * This is the internal list itself, so any change a caller makes also changes this movie.
     */
    val torrents: ArrayList<Torrents> = ArrayList()
    /**
     * This is the internal list itself, not a copy.
     */
    val genres: ArrayList<String> = ArrayList()
    val released: String

    companion object {
        private const val count: Int = 0
    }

    inner class Torrents(
        var name: String,
        var filesize: String,
        var url: String
    ) : Serializable

    init {
        // Genres are read only inside this branch, so a null torrents array leaves genres empty
        // too. A JSONException stops both loops and keeps the entries added before it.
        if (torrents != null) {
            try {
                val len = torrents.length()
                if (len > 0) {
                    for (i in 0 until len) {
                        val jsonObject = torrents.getJSONObject(i)
                        val name = jsonObject.getString("quality")
                        val filesize = jsonObject.getString("filesize")
                        val url = jsonObject.getString("url")
                        this.torrents.add(Torrents(name, filesize, url))
                    }
                }
                val gen_len = genres.length()
                if (gen_len > 0) {
                    for (i in 0 until gen_len)
                        this.genres.add(genres.getString(i))
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        // The time is in seconds, so it is scaled to milliseconds; in an English locale with a UTC
        // default zone, 0 formats as 01 Jan 1970.
        val date = Date(_released * 1000)
        val format = SimpleDateFormat("dd MMM yyyy")
        released = format.format(date)
    }

    var rating: String = rating
        private set
        get() {
            // A single-character rating such as "7" is rewritten once to "7.0" and stored, so
            // later reads see three characters and add nothing.
            if (field.length == 1) {
                field += ".0"
            }
            return field
        }
}
