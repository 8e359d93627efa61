/*
 * Defines the JSON bodies and replies exchanged with ApiService, mapped by Gson through these
 * property names. Nullable fields let one body cover several flows: LoginBody carries a username
 * and password or only a phone, and RateBody carries stars or a like.
 */
package ir.zendetro.studio.cinema.network.networkModels

data class ErrorResponse(val message: String? = null)

data class CommentActionBody(val commentId: String, val action: String)

data class UpdateProfileBody(val firstName: String?, val lastName: String?, val email: String?, val phone: String?)

data class LoginBody(val username: String?, val password: String?, val phone: String?)

data class RegisterBody(val username: String, val password: String, val email: String?, val phone: String?)

data class ForgotPasswordBody(val username: String)

data class ChangePasswordBody(val currentPassword: String, val newPassword: String)

data class PushTokenBody(val token: String)

data class AddCommentBody(val postId: Int, val content: String, val name: String?, val email: String?, val parent: String?)

data class RateBody(val postId: Int, val rate: Float?, val like: Boolean?)

data class TokenResponse(val token: String = "")

data class MessageResponse(val message: String = "")

data class FavoriteResponse(val favorite: Boolean = false)
