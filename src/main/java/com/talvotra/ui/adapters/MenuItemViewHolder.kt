/*
 * Holds one menu row's icon, title and subtitle views plus its MenuItemEnum; reading any field
 * before it is set throws.
 */
package com.talvotra.ui.adapters

import android.widget.ImageView
import android.widget.TextView

import com.talvotra.models.MenuItemEnum

class MenuItemViewHolder {
    lateinit var itemIcon: ImageView
    lateinit var itemTitle: TextView
    lateinit var itemSubtitle: TextView
    lateinit var tag: MenuItemEnum
}
