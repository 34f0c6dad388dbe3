/*
 * Pairs the shared API result fields with one User payload.
 */
package com.talvotra.models.apiresponse

import com.talvotra.models.User

class UserResponse : ResponseBase() {
    var data: User = User()
}
