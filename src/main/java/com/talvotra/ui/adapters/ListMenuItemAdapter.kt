/*
 * Turns a list of ListMenuItem values into list rows by inflating the given layout and filling
 * each row's title, subtitle and icon through a MenuItemViewHolder. getView reads each item back
 * through getItem. Item ids are only positions, so an id follows its slot, not its item.
 */
package com.talvotra.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

import com.IxvaVio.R
import com.talvotra.models.ListMenuItem

class ListMenuItemAdapter(private val context: Context, private val menuItems: ArrayList<ListMenuItem>, private val itemLayoutId: Int) : BaseAdapter() {

    override fun getCount(): Int = menuItems.size

    override fun getItem(position: Int): Any = menuItems[position]

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View?
        val holder: MenuItemViewHolder?

        if (convertView == null || convertView.tag == null) {
            view = inflater.inflate(itemLayoutId, parent, false)
            holder = MenuItemViewHolder()
            holder.itemTitle = view.findViewById(R.id.itemTitle)
            holder.itemSubtitle = view.findViewById(R.id.itemSubtitle)
            holder.itemIcon = view.findViewById(R.id.itemImage)
        } else {
            view = convertView
            holder = view.tag as MenuItemViewHolder
        }

        val item = getItem(position) as ListMenuItem
        holder.itemTitle.text = item.title
        holder.itemSubtitle.text = item.subTitle
        holder.itemIcon.setImageResource(item.icon)
        // This stores the item's tag in the holder's field, not on the row view.
        holder.tag = item.tag

        return view
    }

    private val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

}
