/*
 * Shows a yyyy-MM-dd HH:mm:ss timestamp in the device's date format, returning the input unchanged
 * when parsing fails.
 */
package cinema.app.core.util

import android.content.Context
import android.text.format.DateFormat
import java.text.SimpleDateFormat

object DateUtils {
    @JvmStatic
    fun formatDate(context: Context, date: String): String =
        runCatching { DateFormat.getDateFormat(context).format(SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date)!!) }.getOrDefault(date)
}
