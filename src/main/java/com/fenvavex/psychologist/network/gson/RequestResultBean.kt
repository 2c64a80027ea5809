package com.fenvavex.psychologist.network.gson

/**
 * Envelope of every server reply: rt is the result code, desc its text, data the payload.
 */
class RequestResultBean<T>(
    var rt: Int? = null,
    var desc: String? = null,
    var data: T? = null
)
