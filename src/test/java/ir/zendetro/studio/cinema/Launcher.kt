/*
 * Renders the running main screen to a PNG under Robolectric. The test reads appData from the
 * appData key of stubs/data.json and opens MainActivity on post 1. It waits until the content
 * layout is visible and then draws the window's decor view into a bitmap of the same size.
 */
package ir.zendetro.studio.cinema

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import com.google.gson.Gson
import com.google.gson.JsonObject
import ir.myavanet.android.R
import ir.zendetro.studio.cinema.model.ApplicationData
import ir.zendetro.studio.cinema.view.activities.MainActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The host's part of the start (README): starts the stand-in server, launches MainActivity on
 * a post with the app's data from the stand-in, and saves the screen to target/screens/.
 * Left out of the normal test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launcher {
    @get:Rule
    val server = ServerRule()

    @Test
    fun start() {
        val data = Gson().fromJson(File("stubs/data.json").readText(), JsonObject::class.java)
        val appData = Gson().fromJson(data["appData"], ApplicationData::class.java)
        val intent = Intent(Intent.ACTION_MAIN).putExtra("appData", appData).putExtra("movieId", "1")
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        // The safe call covers the layout not being inflated yet; waitUntil fails after ten
        // seconds.
        waitUntil { activity.findViewById<View>(R.id.content_lyt)?.visibility == View.VISIBLE }
        val screen = activity.window.decorView
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        // Native graphics mode makes draw produce real pixels, not a blank bitmap.
        screen.draw(Canvas(bitmap))
        File("target/screens").mkdirs()
        // PNG is lossless, so the quality value of 100 is ignored.
        File("target/screens/main.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
