/*
 * Dialog helpers: one converts a float of dp into whole pixels using the system display density.
 * The other wraps an EditText in padded containers as a dialog's view.
 */
package com.talvotra.ui.custom

import android.content.res.Resources
import android.widget.EditText
import android.widget.FrameLayout

import androidx.appcompat.app.AlertDialog

fun Float.getToPx(): Int {
    // The result is truncated toward zero, so 3f at density 1.5 gives 4, not 5.
    return (this * Resources.getSystem().displayMetrics.density).toInt()
}

fun AlertDialog.Builder.setEditText(editText: EditText): AlertDialog.Builder {
    val container2 = FrameLayout(context)
    container2.addView(editText)
    val params2 = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
    // This comes to 8dp, while the side margins of 48 are raw pixels and are not scaled by
    // density.
    params2.topMargin = (16f / 2).getToPx()
    params2.leftMargin = 48
    params2.rightMargin = 48
    container2.layoutParams = params2

    // Outer wrapper so the margins of the inner container take effect in the dialog
    val container3 = FrameLayout(context)
    container3.addView(container2)
    this.setView(container3)

    // Returns the builder so that calls can be chained.
    return this
}
