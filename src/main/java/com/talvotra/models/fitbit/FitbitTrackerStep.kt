/*
 * Holds a step entry's date and value as raw strings and parses them on demand, never throwing:
 * bad input yields a minimum date or zero.
 */
package com.talvotra.models.fitbit

import java.text.SimpleDateFormat
import java.time.LocalDate
import java.util.Date
import java.util.Locale

class FitbitTrackerStep {
    var dateTime: String = ""
    var value: String = ""
    fun date(): Date {
        try {
            // Built per call; a shared SimpleDateFormat would not be thread-safe.
            val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            val d = formatter.parse(dateTime)
            if (d != null) {
                return d
            }
            // Earliest representable date as fallback
            return Date(Long.MIN_VALUE)
        } catch (e: Exception) {
            return Date(Long.MIN_VALUE)
        }
    }
    fun localDate(): LocalDate {
        try {
            // Expects ISO yyyy-MM-dd; the LocalDate.MIN fallback sorts before any parsed date.
            return LocalDate.parse(dateTime)
        } catch (e: Exception) {
            return LocalDate.MIN
        }
    }
    fun steps(): Int {
        try {
            // Empty, non-numeric or out-of-Int-range text, e.g. "1.5", gives 0.
            return Integer.parseInt(value)
        } catch (e: Exception) {
            return 0
        }
    }
}
