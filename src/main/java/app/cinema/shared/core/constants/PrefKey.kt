/*
 * Names preference keys; their toString values are the keys actually stored.
 */
package app.cinema.shared.core.constants

enum class PrefKey { AUTH_TOKEN, IS_LOGIN }
