// Stand-in for MPAndroidChart's ScatterChart (not served here): only its shape names are used.
package com.github.mikephil.charting.charts

class ScatterChart {
    enum class ScatterShape { SQUARE, CIRCLE, TRIANGLE, CROSS, X, CHEVRON_UP, CHEVRON_DOWN }
}
