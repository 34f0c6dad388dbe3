/*
 * Holds a single url, empty until it is set.
 */
package com.talvotra.models

class TabContent {
    var url: String = ""
}
