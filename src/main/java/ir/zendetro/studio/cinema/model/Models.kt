/*
 * Declares the data moved between server responses, screens and intents. Apart from DataWrapper
 * every property has a default, which gives each class a no-argument constructor for JSON parsing;
 * all but Comment and DataWrapper are Serializable so they fit in bundles and extras.
 */
package ir.zendetro.studio.cinema.model

import java.io.Serializable

/**
 * Gives OptionAdapter one name to show for any option type.
 */
open class Taxonomy : Serializable {
    open var name: String = ""
}

class SubtitleLang : Taxonomy()

/**
 * name is backed by quality, so a Film shown as an option shows its quality and setting name
 * changes it.
 */
data class Film(val url: String = "", var quality: String = "") : Taxonomy() {
    override var name: String
        get() = quality
        set(value) { quality = value }
}

data class Season(val name: String = "", val episodes: List<Film> = emptyList()) : Serializable

data class CinemaLinks(val film: List<Film>? = null, val series: List<Season> = emptyList()) : Serializable

data class StreamLink(val url: String = "", val urlSubtitle: String = "", val quality: String = "") : Serializable

data class Cast(val name: String = "", val image: String = "", var isDirector: Boolean = false) : Serializable

data class Category(val id: Int = 0, val name: String = "") : Serializable

data class ImdbScore(val name: String = "") : Serializable

data class Image(val url: String = "") : Serializable

/**
 * Counts and the rate average arrive as strings, default 0, and are shown as is.
 */
data class Post(
    val id: Int = 0,
    val postTitle: String = "",
    val enTitle: String = "",
    val banner: String = "",
    val image: String = "",
    val horizontalImage: String = "",
    val imdbScore: List<ImdbScore>? = null,
    val viewCount: String = "0",
    val rateAverage: String = "0",
    val director: List<Cast> = emptyList(),
    val actors: MutableList<Cast> = mutableListOf(),
    val postContent: String = "",
    val onlineStreamLinks: List<StreamLink>? = null,
    val cinemaLinks: CinemaLinks? = null,
    val category: List<Category> = emptyList()
) : Serializable

/**
 * Comment ids and parents are strings, unlike post ids.
 */
data class Comment(
    val id: String = "",
    val commentContent: String = "",
    val commentDate: String = "",
    val commentAuthor: String = "",
    val likes: Int = 0,
    val dislikes: Int = 0,
    val parent: String? = null
)

data class Membership(val title: String = "", val expireDate: String = "") : Serializable

data class ProfileData(
    val avatar: String? = null,
    val firstName: String = "",
    val lastName: String = "",
    val email: String = "",
    val phone: String = "",
    val memberships: List<Membership> = emptyList()
) : Serializable

data class ExternalPages(
    val aboutUs: String = "",
    val contactUs: String = "",
    val faq: String = "",
    val privacy: String = "",
    val terms: String = ""
) : Serializable

data class AppOptions(
    val smsOpt: Boolean = false,
    val signWithoutPass: Boolean = false,
    val showSubtitleLink: Boolean = true,
    val subscription: Boolean = false,
    val showDownloadLink: Boolean = true,
    val toolbarImage: Image? = null,
    val rateView: Int = 0
) : Serializable

/**
 * profileData is var so a saved profile can replace it on the shared instance.
 */
data class ApplicationData(
    val options: AppOptions = AppOptions(),
    var profileData: ProfileData? = null,
    val pages: ExternalPages = ExternalPages()
) : Serializable

/**
 * ERROR values carry a message and usually no data, though CommentActionTask keeps the old list.
 */
data class DataWrapper<T>(val status: Status, val data: T? = null, val message: String? = null) {
    enum class Status { SUCCESS, ERROR, LOADING }
}
