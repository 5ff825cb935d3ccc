/*
 * Keeps a movie wish list in a prepackaged SQLite database, one row per movie in the `data` table,
 * and shows a banner after each add or remove. add writes id, imdb_id, title, poster and rating;
 * get reads id, title, poster and rating back by column position; checkWatchLater reports whether
 * an id has any row. The Context must be an Activity, because the banners cast it.
 */
package com.zenrenor.shreekrishnaleela.utils

import android.app.Activity
import android.content.Context

import com.zenrenor.shreekrishnaleela.R
import com.readystatesoftware.sqliteasset.SQLiteAssetHelper
import com.tapadoo.alerter.Alerter

class WishList(var context: Context): SQLiteAssetHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    /**
     * The writable database is opened once, at construction, and every method shares it.
     */
    private val db = writableDatabase

    fun add(movieData: MovieData){
        // Text columns are bound as strings; the rating is stored scaled by 10
        val args = arrayOf<Any?>(movieData.id, movieData.imdb_id, movieData.title, movieData.images_poster, movieData.rating.toFloat()*10)
        db.execSQL("INSERT INTO `data` VALUES(?,?,?,?,?)", args)
        Alerter.create(context as Activity)
            .setText("${movieData.title} added successfully to wish list")
            .setBackgroundColor(R.color.colorPrimary)
            .setIcon(R.drawable.ic_add)
            .show()
    }

    fun remove(id: String, name: String){
        db.execSQL("DELETE FROM `data` WHERE id=?", arrayOf<Any?>(id))
        Alerter.create(context as Activity)
            .setText("$name removed successfully from wish list")
            .setBackgroundColor(R.color.colorPrimary)
            .setIcon(R.drawable.ic_remove)
            .show()
    }

    fun get(): ArrayList<MoviesData>{

        val list = arrayListOf<MoviesData>()
        val cursor = db.rawQuery("SELECT DISTINCT * FROM `data`", null)
        while (cursor.moveToNext()) {
            val moviesData = MoviesData(
                id = cursor.getString(0),
                poster = cursor.getString(3),
                rating = (cursor.getFloat(4)/ 10).toString(),
                title = cursor.getString(2)
            )
            list.add(moviesData)
        }
        cursor.close()
        return list
    }

    fun checkWatchLater(id: String): Boolean{
        val cursor = db.rawQuery("SELECT DISTINCT * FROM `data` WHERE id=?", arrayOf(id))
        // use closes the cursor, and a count of zero means the id is not on the list.
        return cursor.use { it.count != 0 }
    }

    companion object {
        private const val DATABASE_NAME = "temp"
        private const val DATABASE_VERSION = 1
    }
}
