/*
 * Names the two votes a user can cast on a comment.
 */
package cinema.app.core.constants

enum class CommentAction { LIKE, DISLIKE }
