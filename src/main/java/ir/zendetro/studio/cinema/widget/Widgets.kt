/*
 * A button, an edit text and a text view that, once built, replace their typeface with
 * FontLoader's in the same style, using style 0 when none is set; the font family therefore comes
 * from FontLoader and only the style comes from the view.
 */
package ir.zendetro.studio.cinema.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import ui.text.font.res.loader.FontLoader

class CustomButton(context: Context, attrs: AttributeSet?) : AppCompatButton(context, attrs) {
    init { typeface = FontLoader.loadFont(context, typeface?.style ?: 0) }
}

class CustomEditText(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs) {
    init { typeface = FontLoader.loadFont(context, typeface?.style ?: 0) }
}

class CustomTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    init { typeface = FontLoader.loadFont(context, typeface?.style ?: 0) }
}
