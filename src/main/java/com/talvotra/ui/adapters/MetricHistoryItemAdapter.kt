/*
 * Shows MetricHistoryItem entries as list rows with a date, an amount, a steps label and a gold
 * star. getView inflates a row once and stores a private ViewHolder as its tag, so a recycled row
 * skips the findViewById lookups. Whether the item has a positive goal decides how the amount is
 * written and whether the star can show.
 */
package com.talvotra.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.IxvaVio.R
import com.talvotra.models.MetricHistoryItem

class MetricHistoryItemAdapter(private val context: Context, private val historyItems: ArrayList<MetricHistoryItem>, private val itemLayoutId: Int) : BaseAdapter() {

    override fun getCount(): Int = historyItems.size

    override fun getItem(position: Int): Any = historyItems[position]

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View?
        val holder: ViewHolder?

        if (convertView == null) {
            view = inflater.inflate(itemLayoutId, parent, false)
            holder = ViewHolder()
            holder.itemDate = view.findViewById(R.id.itemDate)
            holder.activityAmount = view.findViewById(R.id.activityAmount)
            holder.activityTypeLabel = view.findViewById(R.id.activityTypeLabel)
            holder.goldStar = view.findViewById(R.id.goldStar)
            view.setTag(holder)
        } else {
            view = convertView
            holder = view.getTag() as ViewHolder
        }

        val item = getItem(position) as MetricHistoryItem
        holder.itemDate.setText(item.shortDateString)
        // The label is always the steps string, whatever the item holds.
        holder.activityTypeLabel.text = context.getString(R.string.text_steps)

        if (item.goal > 0) {
            holder.activityAmount.text = item.formattedMetricVersusGoalString
            // The star shows once number reaches goal: goal 10000 with number 10000 shows it, and
            // with 9999 hides it.
            holder.goldStar.visibility = if (item.goal > item.number) View.INVISIBLE else View.VISIBLE
        } else {
            // A goal of zero or less leaves nothing to compare against, so the plain integer
            // string is shown and the star stays hidden.
            holder.activityAmount.text = item.formattedIntegerString
            holder.goldStar.visibility = View.INVISIBLE
        }

        return view
    }

    private class ViewHolder {
        lateinit var itemDate: TextView
        lateinit var activityAmount: TextView
        lateinit var activityTypeLabel: TextView
        lateinit var goldStar: ImageView
    }

    private val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

}
