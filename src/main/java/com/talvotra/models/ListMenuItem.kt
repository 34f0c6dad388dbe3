/*
 * A menu row holding mutable title, subtitle, icon and tag.
 */
package com.talvotra.models

class ListMenuItem(title: String, subTitle: String, icon: Int, tag: MenuItemEnum) {
    var title: String = title
    var subTitle: String = subTitle
    var icon: Int = icon
    var tag: MenuItemEnum = tag
}
