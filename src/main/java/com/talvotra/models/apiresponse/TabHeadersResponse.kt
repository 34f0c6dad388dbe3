/*
 * Pairs the shared API result fields with a list of TabHeader.
 */
package com.talvotra.models.apiresponse

import com.talvotra.models.TabHeader

class TabHeadersResponse : ResponseBase() {
    var data: List<TabHeader> = mutableListOf<TabHeader>()
}
