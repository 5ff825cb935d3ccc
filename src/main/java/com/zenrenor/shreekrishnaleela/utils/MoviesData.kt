package com.zenrenor.shreekrishnaleela.utils

import java.io.Serializable

class MoviesData constructor(private val id: String,
                             private val poster: String,
                             private var rating: String,
                             private val title: String) :Serializable{
    companion object {
        private const val count:Int = 0
    }
    /**
     * This is an inner class, so each instance holds a reference to its MoviesData. This class
     * never creates or stores Torrents itself.
     */
    inner class Torrents(
        var name:String,
        var provider:String,
        var filesize:String,
        var peers:Int,
        var seeds:Int,
        var url:String):Serializable

    fun getId():String{
        return id
    }

    fun getPoster():String{
        return poster
    }

    fun getTitle():String{
        return title
    }

    /**
     * A one-character rating gains ".0" and is stored that way, so "8" becomes "8.0" and later
     * calls return it unchanged.
     */
    fun getRating():String{
        if(rating.length ==1)
            rating += ".0"
        return rating
    }

}
