/*
 * Returns Typeface.defaultFromStyle for the style, which is the system default family; the context
 * is not used.
 */
package ui.text.font.res.loader

import android.content.Context
import android.graphics.Typeface

object FontLoader {
    /** The app's typeface in the given style (0 regular, 1 bold). */
    @JvmStatic
    fun loadFont(context: Context, style: Int): Typeface = Typeface.defaultFromStyle(style)
}
