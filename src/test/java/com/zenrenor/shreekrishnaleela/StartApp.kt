/*
 * Walks the app from launch to home and waits until the grid shows titles and every visible poster
 * holds a loaded bitmap. It then prints each cell and writes the window's pixels to a PNG. NATIVE
 * graphics mode makes drawing produce real pixels, and the xxhdpi qualifier sets the density of
 * the image.
 */
package com.zenrenor.shreekrishnaleela

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.io.FileOutputStream
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start: the app in its host (Robolectric) against the stubs/ server, walked from the
 * launcher to the home screen, which it prints and saves as target/home.png. Not a test of the
 * default run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class StartApp : AppTest() {
    @Test
    fun start() {
        println("Movie server and remote config at ${server.baseUrl}")
        val home = startToHome()
        val grid = home.findViewById<RecyclerView>(R.id.rvHomeShows)
        waitFor("page 1 and its posters") {
            // A shown poster counts as loaded only once its drawable is a bitmap more than 100
            // pixels wide. Hidden posters are skipped so they cannot hold up the wait.
            shownTitles(grid).isNotEmpty() && (0 until grid.childCount).all {
                val poster = grid.getChildAt(it).findViewById<ImageView>(R.id.ivImgWebShow)
                !poster.isShown || ((poster.drawable as? BitmapDrawable)?.bitmap?.width ?: 0) > 100
            }
        }
        println("Home screen (${home.javaClass.simpleName}):")
        for (i in 0 until grid.childCount) {
            val cell = grid.getChildAt(i)
            val title = cell.findViewById<TextView>(R.id.tvTitle).text
            // A cell with an empty title is printed as a native ad; any other cell prints its
            // title and rating.
            println(if (title.isEmpty()) "  [native ad]" else "  $title  *${cell.findViewById<TextView>(R.id.tvRatingsWebShow).text}")
        }
        val root = home.window.decorView
        // The bitmap is sized to the decor view, so the window must already be laid out.
        // FileOutputStream throws if the target directory does not exist.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        FileOutputStream("target/home.png").use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot saved to target/home.png")
    }
}
