package ir.zendetro.studio.cinema.model

import java.io.Serializable

data class ExternalPages(
    val aboutUs: String = "", val contactUs: String = "", val faq: String = "",
    val privacy: String = "", val terms: String = ""
) : Serializable
