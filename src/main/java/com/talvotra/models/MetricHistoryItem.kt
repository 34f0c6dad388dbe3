/*
 * Wraps one day's metric value and goal for display, formatting the date and numbers with the
 * current locale each time a property is read.
 */
package com.talvotra.models

import android.content.Context
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.format.DateTimeFormatter

class MetricHistoryItem(private val context: Context, private val date: LocalDate, val number: Int, val goal: Int) {

    var shortDateString: String = ""
        get() {
            // The day/month order comes from the locale's short date pattern: one starting with d
            // or D, such as dd/MM/yyyy, gives 05/03 for 5 March, and any other gives 3/05.
            val simpleDateFormat = android.text.format.DateFormat.getDateFormat(context) as SimpleDateFormat
            val shortDateFormat = simpleDateFormat.toPattern().startsWith("d", true) ?: true
            val formatter = if (shortDateFormat) DateTimeFormatter.ofPattern("dd/MM") else DateTimeFormatter.ofPattern("M/dd")
            return formatter.format(date)
        }

    var formattedIntegerString: String = ""
        get() {
            val format = java.text.NumberFormat.getInstance()
            format.isGroupingUsed = true
            return format.format(number)
        }

    /**
     * For example, 8500 against 10000 reads "8,500/10,000" in a locale that groups digits with
     * commas.
     */
    var formattedMetricVersusGoalString: String = ""
        get() {
            val format = java.text.NumberFormat.getInstance()
            format.isGroupingUsed = true
            val intString = format.format(number)
            val goalString = format.format(goal)
            return "$intString/$goalString"
        }
}
