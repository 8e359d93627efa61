/*
 * Pairs a preference key with the string value editPreferences writes.
 */
package app.cinema.shared.core.data.prefs

data class SessionEntry(val key: String, val value: String)
