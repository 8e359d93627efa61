/*
 * Feeds images to HTML text by returning an empty LevelListDrawable at once and filling it when
 * Glide finishes loading.
 */
package cinema.app.core.text

import android.graphics.drawable.*
import android.text.Html
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

class HtmlImageGetter(val view: TextView) : Html.ImageGetter {
    override fun getDrawable(source: String) = LevelListDrawable().also {
        Glide.with(view).load(source).into(object : CustomTarget<Drawable>() {
            override fun onResourceReady(image: Drawable, t: Transition<in Drawable>?) {
                it.addLevel(1, 1, image)
                it.setBounds(0, 0, image.intrinsicWidth, image.intrinsicHeight)
                it.level = 1
                // Reassigning the same text makes the TextView lay out again so the image shows at
                // its new bounds.
                view.text = view.text
            }
            override fun onLoadCleared(p: Drawable?) {}
        })
    }
}
