/*
 * Base fragment with helpers for a loading overlay, alert dialogs and a navigation broadcast. The
 * UI work is posted through activity?.runOnUiThread, so the helpers can be called from any thread.
 * If the fragment has no activity or context, nothing is shown and the completion callback never
 * runs.
 */
package com.talvotra.ui

import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.IxvaVio.R
import com.airbnb.lottie.LottieAnimationView

open class CarrotBaseFragment: Fragment() {

    protected fun showWaitAnimation(waitFrame: FrameLayout?, animationView: LottieAnimationView?, show: Boolean) {
        if (show) {
            // Only a GONE frame is shown, and below only a VISIBLE frame is hidden, so a frame set
            // to INVISIBLE is changed by neither branch.
            if (waitFrame != null && waitFrame.visibility == View.GONE) {
                activity?.runOnUiThread {
                    waitFrame.visibility = View.VISIBLE
                    animationView?.visibility = View.VISIBLE
                    animationView?.playAnimation()
                }
            }
        } else {
            if (waitFrame != null && waitFrame.visibility == View.VISIBLE) {
                activity?.runOnUiThread {
                    // The animation is cancelled before it is hidden, so it does not keep running
                    // in the background.
                    animationView?.cancelAnimation()
                    animationView?.visibility = View.GONE
                    waitFrame.visibility = View.GONE
                }
            }
        }
    }

    protected fun showMessage(title: String, message: String, completion: ((Boolean) -> Unit)? = null) {
        activity?.runOnUiThread {
            context?.also {
                val builder = AlertDialog.Builder(it)
                // With cancelable false, the dialog closes only through its button, so the
                // completion, when given, always receives true.
                builder.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.text_ok)) { _, _ ->
                        completion?.let { fn ->
                            fn(true)
                        }
                    }

                val dialog = builder.create()
                dialog.setTitle(title)
                dialog.show()
            }
        }
    }

    protected fun showConfirmation(title: String, message: String, positiveLabel: String, negativeLabel: String, completion: ((Boolean) -> Unit)? = null) {
        activity?.runOnUiThread {
            context?.also {
                val builder = AlertDialog.Builder(it)
                // The positive button passes true and the negative button passes false; back and
                // outside taps can't close the dialog, so the completion runs once, on whichever
                // button is tapped.
                builder.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(positiveLabel) { _, _ ->
                        completion?.let { fn ->
                            fn(true)
                        }
                    }
                    .setNegativeButton(negativeLabel) { _, _ ->
                        completion?.let { fn ->
                            fn(false)
                        }
                    }

                val dialog = builder.create()
                dialog.setTitle(title)
                dialog.show()
            }
        }
    }

    protected fun signalNavigation() {
        // Sends a bare broadcast with the action "PUSH_FRAGMENT" for any receiver registered for
        // that action. requireActivity throws IllegalStateException if the fragment is detached,
        // unlike the other helpers, which quietly do nothing.
        val intent = Intent()
        intent.action = "PUSH_FRAGMENT"
        requireActivity().sendBroadcast(intent)
    }

}
