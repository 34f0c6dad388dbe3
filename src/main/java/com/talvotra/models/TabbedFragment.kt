package com.talvotra.models

import androidx.fragment.app.Fragment

/**
 * A pager page and the title its tab shows.
 */
class TabbedFragment(val fragment: Fragment, val title: String)
