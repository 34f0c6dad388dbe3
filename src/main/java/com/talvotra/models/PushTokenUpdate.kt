package com.talvotra.models

/**
 * The body of PUT user/device.
 */
class PushTokenUpdate {
    var type: String = ""
    var pushToken: String = ""
}
