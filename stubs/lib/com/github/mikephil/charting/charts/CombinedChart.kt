// Stand-in for MPAndroidChart's CombinedChart (not served here): a plain view that keeps the settings
// and data it is given, so that they can be read back; it draws nothing.
package com.github.mikephil.charting.charts

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.CombinedData

class CombinedChart(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    enum class DrawOrder { BAR, BUBBLE, LINE, CANDLE, SCATTER }

    private var chartData: CombinedData? = null
    private var touchEnabled = true
    private var pinchZoom = true
    val description = Description()
    var drawOrder: Array<DrawOrder> = DrawOrder.values()
    val xAxis = XAxis()
    val axisLeft = YAxis()
    val axisRight = YAxis()
    val legend = Legend()

    fun setTouchEnabled(enabled: Boolean) { touchEnabled = enabled }
    fun setPinchZoom(enabled: Boolean) { pinchZoom = enabled }
    fun setData(data: CombinedData) { chartData = data }
    fun getData(): CombinedData? = chartData
}
