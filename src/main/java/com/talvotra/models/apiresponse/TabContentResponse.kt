/*
 * Pairs the shared API result fields with one TabContent payload.
 */
package com.talvotra.models.apiresponse

import com.talvotra.models.TabContent

class TabContentResponse : ResponseBase() {
    var data: TabContent = TabContent()
}
