package cinema.app.core.text

import android.graphics.drawable.*
import android.text.Html
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

class HtmlImageGetter(private val view: TextView) : Html.ImageGetter {
    override fun getDrawable(source: String) = LevelListDrawable().also { d ->
        Glide.with(view.context).load(source).into(object : CustomTarget<Drawable>() {
            override fun onResourceReady(image: Drawable, t: Transition<in Drawable>?) {
                d.addLevel(1, 1, image)
                d.setBounds(0, 0, image.intrinsicWidth, image.intrinsicHeight)
                d.level = 1
                view.text = view.text
            }

            override fun onLoadCleared(p: Drawable?) {}
        })
    }
}
