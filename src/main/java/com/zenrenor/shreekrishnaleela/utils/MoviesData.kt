/*
 * Holds one entry of a movie list or search result: its id, poster, rating and title, with a
 * rating getter that pads single-character values.
 */
package com.zenrenor.shreekrishnaleela.utils

import java.io.Serializable

class MoviesData constructor(val id: String,
                             val poster: String,
                             rating: String,
                             val title: String) :Serializable{
    companion object {
        private const val count:Int = 0
    }
    inner class Torrents(
        var name:String,
        var provider:String,
        var filesize:String,
        var peers:Int,
        var seeds:Int,
        var url:String):Serializable

    var rating: String = rating
        private set
        get(){
            // "8" becomes "8.0" and is stored, so it pads only once.
            if(field.length ==1)
                field += ".0"
            return field
        }

}
