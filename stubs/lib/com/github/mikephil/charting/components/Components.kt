// Stand-in for MPAndroidChart's chart components (not served here): they keep their settings.
package com.github.mikephil.charting.components

import com.github.mikephil.charting.formatter.ValueFormatter

open class ComponentBase {
    var isEnabled = true
}

class Description : ComponentBase()

class Legend : ComponentBase()

class YAxis : ComponentBase()

class XAxis : ComponentBase() {
    enum class XAxisPosition { TOP, BOTTOM, BOTH_SIDED, TOP_INSIDE, BOTTOM_INSIDE }

    var position = XAxisPosition.TOP
    /**
     * Stays 0 unless set; MPAndroidChart computes it from the data.
     */
    var axisMinimum = 0f
    var axisMaximum = 0f
    var granularity = 1f
    var labelCount = 6
    var valueFormatter = ValueFormatter()
    private var drawGridLines = true

    fun setDrawGridLines(enabled: Boolean) { drawGridLines = enabled }
}
