/*
 * Declares the REST endpoints and call, which runs one of them and folds the outcome into
 * NetworkResponse. The Retrofit service is built once, on first use, with the base URL from
 * resources, Gson conversion and an interceptor adding the stored token; App.instance must
 * therefore be set first. Callers pass a lambda over ApiService and get Success or Error instead
 * of I/O exceptions.
 */
package ir.zendetro.studio.cinema.network

import app.cinema.shared.core.constants.PrefKey
import com.google.gson.Gson
import ir.myavanet.android.R
import ir.zendetro.studio.cinema.App
import ir.zendetro.studio.cinema.model.Comment
import ir.zendetro.studio.cinema.model.Post
import ir.zendetro.studio.cinema.model.ProfileData
import ir.zendetro.studio.cinema.network.networkModels.*
import okhttp3.OkHttpClient
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.*
import java.io.IOException

/**
 * out T lets Error, typed as Nothing, stand in for a failure of any response type.
 */
sealed class NetworkResponse<out T> {
    data class Success<T>(val body: T) : NetworkResponse<T>()
    data class Error(val error: ErrorResponse?) : NetworkResponse<Nothing>()
}

interface ApiService {
    @POST("auth/login") suspend fun login(@Body body: LoginBody): Response<TokenResponse>
    @POST("auth/register") suspend fun register(@Body body: RegisterBody): Response<TokenResponse>
    @POST("auth/forgot") suspend fun forgotPassword(@Body body: ForgotPasswordBody): Response<MessageResponse>
    @GET("profile") suspend fun profile(): Response<ProfileData>
    @POST("profile") suspend fun updateProfile(@Body body: UpdateProfileBody): Response<ProfileData>
    @POST("profile/password") suspend fun changePassword(@Body body: ChangePasswordBody): Response<MessageResponse>
    @POST("push-token") suspend fun pushToken(@Body body: PushTokenBody): Response<MessageResponse>
    @GET("posts/{id}") suspend fun post(@Path("id") id: Int): Response<Post>
    /**
     * Retrofit leaves a null exclude out of the query string.
     */
    @GET("posts/related/{categoryId}") suspend fun relatedPosts(@Path("categoryId") categoryId: Int, @Query("exclude") excludePostId: Int?): Response<List<Post>>
    @GET("posts/{id}/comments") suspend fun comments(@Path("id") postId: Int): Response<List<Comment>>
    @POST("comments") suspend fun addComment(@Body body: AddCommentBody): Response<Comment>
    @POST("comments/action") suspend fun commentAction(@Body body: CommentActionBody): Response<Comment>
    @GET("posts/{id}/favorite") suspend fun favoriteState(@Path("id") postId: Int): Response<FavoriteResponse>
    @POST("posts/{id}/favorite") suspend fun toggleFavorite(@Path("id") postId: Int): Response<FavoriteResponse>
    @POST("rate") suspend fun rate(@Body body: RateBody): Response<Post>
}

object Api {
    val service: ApiService by lazy {
        val client = OkHttpClient.Builder().addInterceptor { chain ->
            val token = App.getPreferences().getString(PrefKey.AUTH_TOKEN.toString(), null)
            val request = chain.request()
            chain.proceed(if (token == null) request else request.newBuilder().header("Authorization", "Bearer $token").build())
        }.build()
        Retrofit.Builder().baseUrl(App.instance.getString(R.string.base_url)).client(client)
            .addConverterFactory(GsonConverterFactory.create()).build().create(ApiService::class.java)
    }

    suspend fun <T> call(block: suspend ApiService.() -> Response<T>): NetworkResponse<T> = try {
        val response = service.block()
        val body = response.body()
        // A successful status with no body is still an Error. The error body is parsed as
        // ErrorResponse JSON; if missing or unparsable, the HTTP status message is used, e.g. a
        // 500 with an HTML body gives its status text.
        if (response.isSuccessful && body != null) NetworkResponse.Success(body)
        else NetworkResponse.Error(runCatching { Gson().fromJson(response.errorBody()?.string(), ErrorResponse::class.java) }.getOrNull()
            ?: ErrorResponse(response.message()))
    } catch (e: IOException) {
        // Only I/O failures are turned into Error; other exceptions reach the caller.
        NetworkResponse.Error(ErrorResponse(e.message))
    }
}
