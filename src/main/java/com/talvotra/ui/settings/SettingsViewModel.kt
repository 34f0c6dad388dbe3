/*
 * Empty ViewModel for settings, holding no state or methods.
 */
package com.talvotra.ui.settings

import androidx.lifecycle.ViewModel

class SettingsViewModel : ViewModel() {

}
