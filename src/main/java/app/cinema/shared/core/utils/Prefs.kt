/*
 * Writes one string entry to the given preferences, saving to disk asynchronously through apply.
 */
package app.cinema.shared.core.utils

import android.content.SharedPreferences
import app.cinema.shared.core.data.prefs.SessionEntry

fun editPreferences(prefs: SharedPreferences, entry: SessionEntry) = prefs.edit().putString(entry.key, entry.value).apply()
