// Stand-in for MPAndroidChart's chart data (not served here): entries and data sets that keep what
// they are given.
package com.github.mikephil.charting.data

import android.graphics.drawable.Drawable
import com.github.mikephil.charting.charts.ScatterChart

open class Entry(val x: Float, val y: Float, val icon: Drawable? = null)

class BarEntry(x: Float, y: Float) : Entry(x, y)

open class DataSet<T : Entry>(val entries: List<T>, val label: String?) {
    private var valueColor = 0
    private var drawValues = true
    private var drawIcons = true

    /**
     * Only stores the color; MPAndroidChart's setColor replaces the data set's color list.
     */
    fun setColor(color: Int) { valueColor = color }
    fun setDrawValues(enabled: Boolean) { drawValues = enabled }
    fun setDrawIcons(enabled: Boolean) { drawIcons = enabled }
}

class BarDataSet(entries: List<BarEntry>, label: String?) : DataSet<BarEntry>(entries, label) {
    private var gradient: Pair<Int, Int>? = null

    fun setGradientColor(startColor: Int, endColor: Int) { gradient = Pair(startColor, endColor) }
}

class ScatterDataSet(entries: List<Entry>, label: String?) : DataSet<Entry>(entries, label) {
    private var shape = ScatterChart.ScatterShape.SQUARE
    private var shapeSize = 15f

    fun setScatterShape(shape: ScatterChart.ScatterShape) { this.shape = shape }
    fun setScatterShapeSize(size: Float) { shapeSize = size }
}

class BarData(vararg sets: BarDataSet) {
    val dataSets = sets.toList()
    var barWidth = 0.85f
}

class ScatterData {
    val dataSets = ArrayList<ScatterDataSet>()

    fun addDataSet(set: ScatterDataSet) { dataSets.add(set) }
}

class CombinedData {
    var barData: BarData? = null
        private set
    var scatterData: ScatterData? = null
        private set
    private var valueTextSize = 10f

    /**
     * Only keeps the data; MPAndroidChart's CombinedData also recomputes its bounds here.
     */
    fun setData(data: BarData) { barData = data }
    fun setData(data: ScatterData) { scatterData = data }
    fun setValueTextSize(size: Float) { valueTextSize = size }
}
