package com.talvotra.models

/**
 * One entry of the GET Views tab list.
 */
class TabHeader {
    var id: Int = 0
    var shortName: String = ""
}
