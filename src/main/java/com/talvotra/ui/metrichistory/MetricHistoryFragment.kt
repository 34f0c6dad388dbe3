/*
 * Shows a metric history as a scrolling list and a combined bar-and-goal chart, fed by the
 * activity-scoped MetricHistoryViewModel. onCreateView binds the ListView to an adapter over
 * historyItems, observes the view model's tableRows and chartSeries, then calls loadData, whose
 * results arrive later on the UI thread. The tableRows observer refills historyItems in place and
 * resizes the list. The chartSeries observer rebuilds the chart through loadChartData, which
 * combines bars from createActivitySeries with goal markers from createGoalSeries, using item
 * indexes as x values labelled by CustomDateFormatter.
 */
package com.talvotra.ui.metrichistory

import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import com.IxvaVio.R
import com.talvotra.models.MetricHistoryItem
import com.talvotra.ui.CarrotBaseFragment
import com.talvotra.ui.adapters.MetricHistoryItemAdapter
import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.charts.ScatterChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.CombinedData
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.ScatterData
import com.github.mikephil.charting.data.ScatterDataSet
import com.github.mikephil.charting.formatter.ValueFormatter

class MetricHistoryFragment : CarrotBaseFragment() {
    private val TAG = "CARROT-DAILY_HISTORY_FRAGMENT"
    /**
     * Scoped to the activity, so the same view model and its LiveData outlive a recreated fragment
     * view.
     */
    private val viewModel: MetricHistoryViewModel by activityViewModels()
    /**
     * Handed to the adapter at creation and refilled in place by the tableRows observer, never
     * replaced.
     */
    private val historyItems = arrayListOf<MetricHistoryItem>()
    private lateinit var historyChart: CombinedChart
    private lateinit var historyListView: ListView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_metric_history, container, false)

        historyChart = view.findViewById(R.id.historyChart)
        historyListView = view.findViewById(R.id.historyListView)

        // Points chartSeries at this list before observing, so loadData finds a non-null value to
        // copy.
        viewModel.chartSeries.value = historyItems
        historyListView.adapter = MetricHistoryItemAdapter(requireContext(), historyItems, R.layout.list_item_metric_history)

        viewModel.chartSeries.observe(viewLifecycleOwner) { series ->
            if(series.isNotEmpty()) { loadChartData(series) }
        }
        viewModel.tableRows.observe(viewLifecycleOwner) { rows ->
            // size the list so it holds every row: 100dp per row plus 10px.
            val params: ViewGroup.LayoutParams  = historyListView.layoutParams
            // Kept fractional, so at density 2.625 one dp is 2.625 px.
            val dpHeightInPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, requireContext().resources.displayMetrics)
            // At density 2.625 with 30 rows this gives 30 * 262.5 + 10 = 7885 px.
            params.height = (rows.size * (dpHeightInPx * 100)).toInt() + 10
            // clear the existing rows, reload with data calculated by view model, and redraw.
            historyItems.clear()
            for (item in rows) {
                historyItems.add(item)
            }
            (historyListView.adapter as MetricHistoryItemAdapter).notifyDataSetChanged()
            // params is the list's own layout params object, so requestLayout is what makes the
            // new height apply.
            historyListView.requestLayout()
        }

        // Taps are only logged.
        historyListView.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            Log.d(TAG, "Position $position tapped")
        }

        // Called after both observers are registered; the view model posts its results later from
        // a callback via runOnUiThread.
        viewModel.loadData(requireActivity())

        return view
    }

    /**
     * Maps an x value to its label by truncating to an index: 2.0 gives mDays[2], -0.5 truncates
     * to 0, and 7.0 with seven labels gives N/A.
     */
    private class CustomDateFormatter(private val mDays: ArrayList<String>): ValueFormatter() {
        override fun getFormattedValue(value: Float): String {
            val index = value.toInt()
            return if (index < mDays.size) { mDays[index] } else "N/A"
        }
    }

    /**
     * One bar per item at x equal to its position, with height from number; width 0.9 on slots one
     * apart leaves a 0.1 gap.
     */
    private fun createActivitySeries(chartSeries: List<MetricHistoryItem>) : BarData {
        val entries = ArrayList<BarEntry>()
        for ((index, item) in chartSeries.withIndex()) {
            entries.add(BarEntry(index.toFloat(), item.number.toFloat()))
        }
        val set = BarDataSet(entries, null)
        set.setGradientColor(ContextCompat.getColor(requireContext(), R.color.colorPrimary), ContextCompat.getColor(requireContext(), R.color.colorPrimaryDark))
        val barData = BarData(set)
        barData.barWidth = 0.9f
        return barData
    }

    /**
     * A marker only for items with a positive goal, placed at the goal's height: goal 8000 with
     * number 9000 carries the goal icon, with number 5000 it is a plain circle, and goal 0 gets
     * nothing.
     */
    private fun createGoalSeries(chartSeries: List<MetricHistoryItem>): ScatterData {
        val scatterData = ScatterData()
        val goalIcon = requireActivity().getDrawable(R.drawable.ic_goal_coin_38_38)
        var scatterEntries = ArrayList<Entry>()
        for ((index, item) in chartSeries.withIndex()) {
            if(item.goal > 0 && item.goal <= item.number) {
                scatterEntries.add(Entry(index.toFloat(), item.goal.toFloat(), goalIcon))
            } else if(item.goal > 0) {
                scatterEntries.add(Entry(index.toFloat(), item.goal.toFloat()))
            }
        }
        val scatterDataSet = ScatterDataSet(scatterEntries, null)
        scatterDataSet.setScatterShape(ScatterChart.ScatterShape.CIRCLE)
        scatterDataSet.setScatterShapeSize(20f)
        scatterDataSet.setColor(requireActivity().getColor(R.color.colorAccent))
        // Only entries built with goalIcon have an icon to draw; values are hidden so only bar
        // values show text.
        scatterDataSet.setDrawIcons(true)
        scatterDataSet.setDrawValues(false)
        scatterData.addDataSet(scatterDataSet)
        return scatterData
    }

    private fun loadChartData(chartSeries: List<MetricHistoryItem>) {
        Log.d(TAG, "&&&& loadChartData &&&&")
        historyChart.setTouchEnabled(false)
        historyChart.setPinchZoom(false)
        historyChart.description.isEnabled = false
        // Bars are drawn first so goal markers sit on top of them.
        historyChart.drawOrder = arrayOf(CombinedChart.DrawOrder.BAR, CombinedChart.DrawOrder.SCATTER)

        val weekdays = ArrayList<String>()
        for (item in chartSeries) { weekdays.add(item.shortDateString) }

        val xAxis = historyChart.xAxis
        xAxis.position = XAxis.XAxisPosition.BOTTOM_INSIDE
        // The range -0.5 to 6.5 fits seven slots at x 0 to 6 with half a slot of margin, matching
        // the at most seven items the view model puts in chartSeries.
        xAxis.axisMinimum = -0.5F
        xAxis.axisMaximum = 6.5F
        xAxis.granularity = 1f
        xAxis.setDrawGridLines(false)
        xAxis.labelCount = weekdays.size
        xAxis.valueFormatter = CustomDateFormatter(weekdays)

        val leftAxis = historyChart.axisLeft
        leftAxis.isEnabled = true

        val rightAxis = historyChart.axisRight
        rightAxis.isEnabled = false

        historyChart.legend.isEnabled = false

        val data = CombinedData()
        val scatterData = createGoalSeries(chartSeries)
        data.setData(scatterData)
        val barData = createActivitySeries(chartSeries)
        data.setData(barData)
        data.setValueTextSize(12f)

        historyChart.setData(data)
        historyChart.invalidate()
    }

    companion object {
        fun newInstance() = MetricHistoryFragment()
    }
}
