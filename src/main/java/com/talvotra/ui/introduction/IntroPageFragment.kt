/*
 * Builds one page of the intro carousel from the position stored in its arguments, and the
 * position picks the background, texts and which of the logo, Next and Exit controls show. Create
 * it through newInstance so that onCreate can read the position back. A fragment with no arguments
 * leaves position null and falls to the else branch, the same as the last page. Next does not move
 * the pager itself but sends a "com.talvotra.intronextbutton" broadcast for the hosting activity
 * to act on. Exit hands the context to PreferenceService and opens MainActivity, finishing the
 * host.
 */
package com.talvotra.ui.introduction

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.IxvaVio.R
import com.talvotra.MainActivity
import com.talvotra.services.PreferenceService
import kotlin.jvm.JvmStatic

private const val ARG_POSITION = "ARG_POSITION"

class IntroPageFragment : Fragment() {

    /**
     * Null until onCreate reads the arguments, and it stays null if no arguments were set.
     */
    private var position: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Falls back to 0, the first page, when the bundle lacks the key.
            position = it.getInt(ARG_POSITION, 0)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?): View {

        val view = inflater.inflate(R.layout.fragment_intro_page, container, false)

        val title = view.findViewById<TextView>(R.id.introTitle)
        val subtitle = view.findViewById<TextView>(R.id.introSubtitle)
        val layoutCarrotLogo = view.findViewById<LinearLayout>(R.id.layoutCarrotLogo)
        val buttonNext = view.findViewById<Button>(R.id.buttonNext)
        val buttonExit = view.findViewById<Button>(R.id.buttonExit)
        val background = view.findViewById<ImageView>(R.id.imageBackground)


        // Positions 0 and 1 are ordinary pages with Next. Position 2 and any other value, null
        // included, show the closing page with the logo and Exit in place of Next.
        when (position) {
            0 -> {
                background.setImageResource(R.drawable.onboard0)
                title.text = getString(R.string.onboarding_page1_1)
                subtitle.text = getString(R.string.onboarding_page1_2)
                layoutCarrotLogo.visibility = View.GONE
                buttonNext.visibility = View.VISIBLE
                buttonExit.visibility = View.GONE
            }
            1 -> {
                background.setImageResource(R.drawable.onboard1)
                title.text = getString(R.string.onboarding_page2_1)
                subtitle.text = getString(R.string.onboarding_page2_2)
                layoutCarrotLogo.visibility = View.GONE
                buttonNext.visibility = View.VISIBLE
                buttonExit.visibility = View.GONE
            }

            2 -> {
                background.setImageResource(R.drawable.onboard2)
                // Set to an empty string so the last page shows no title.
                title.text = ""
                subtitle.text = getString(R.string.onboarding_page3_1)
                layoutCarrotLogo.visibility = View.VISIBLE
                buttonNext.visibility = View.GONE
                buttonExit.visibility = View.VISIBLE
            }

            else -> {
                background.setImageResource(R.drawable.onboard2)
                title.text = ""
                subtitle.text = getString(R.string.onboarding_page3_1)
                layoutCarrotLogo.visibility = View.VISIBLE
                buttonNext.visibility = View.GONE
                buttonExit.visibility = View.VISIBLE
            }
        }

        buttonNext.setOnClickListener(  {
            Log.d("VIEW_PAGER", "Pressed the next button")
            val intent = Intent().apply {
                action = "com.talvotra.intronextbutton"
            }
            // Sending a broadcast means the fragment needs no reference to its host. Nothing moves
            // unless a receiver for this action is registered, as IntroductionActivity does while
            // resumed.
            requireContext().sendBroadcast(intent)
        })

        buttonExit.setOnClickListener( {
            PreferenceService.provideContext(it.context)
            val intent = Intent (activity, MainActivity::class.java)
            requireActivity().startActivity(intent)
            // Finishing the host takes the intro off the back stack, so Back from MainActivity
            // does not return to it.
            requireActivity().finish()
        })


        return view
    }

    companion object {
        @JvmStatic
        fun newInstance(position: Int) =
            IntroPageFragment().apply {
                // Kept in the arguments rather than a field, so the position survives the system
                // recreating the fragment.
                arguments = Bundle().apply {
                    putInt(ARG_POSITION, position)
                }
            }
    }
}
