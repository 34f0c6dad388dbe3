package com.talvotra.ui.metrichistory

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.talvotra.models.MetricHistoryItem
import com.talvotra.services.Calculator
import kotlin.math.min

class MetricHistoryViewModel : ViewModel() {
    private val _chartSeries = MutableLiveData<List<MetricHistoryItem>>().apply { value = arrayListOf() }
    val chartSeries: MutableLiveData<List<MetricHistoryItem>> = _chartSeries

    private val _tableRows = MutableLiveData<List<MetricHistoryItem>>().apply { value = arrayListOf() }
    val tableRows: MutableLiveData<List<MetricHistoryItem>> = _tableRows

    fun loadData(activity: Activity) {
        // This works on a copy of the current list, and returns early if it is null.
        val historyItems = chartSeries.value?.toMutableList() ?: return
        historyItems.clear()
        // note: _chartSeries creates a bar for each day. only the first seven items of the
        // sample data are shown in the chart.
        Calculator.historyUntilToday(30) { history ->
            // build the items in reverse order of the returned history
            for (s in history.reversed()) {
                historyItems.add(
                    MetricHistoryItem(
                        activity,
                        s.date,
                        s.steps,
                        s.stepGoal
                    )
                )
            }
            // LiveData values are set here on the main thread, since the callback may run on
            // another thread.
            activity.runOnUiThread {
                tableRows.value = historyItems
                // The table gets every item, and the chart gets at most the first seven, put back
                // in history order. With 30 items that is 30 rows and 7 bars. Empty history leaves
                // the chart undrawn.
                val initialListSize = min(7, historyItems.size)
                chartSeries.value = historyItems.subList(0, initialListSize).reversed()
            }
        }
    }
}
