/*
 * Shared API result state: success needs apiSuccess and an HTTP status of 200 to 299.
 */
package com.talvotra.models.apiresponse

open class ResponseBase() {
    var httpStatusCode: Int = 0
    val httpSuccess: Boolean
        get() =  httpStatusCode in 200 ..299

    var apiSuccess: Boolean = true

    var errorMessage: String = ""
    open val success
        get() = apiSuccess && httpSuccess
}
