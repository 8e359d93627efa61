/*
 * Picks toast length: ERROR shows long toasts, INFO short ones.
 */
package cinema.app.core.constants

enum class MessageType { INFO, ERROR }
