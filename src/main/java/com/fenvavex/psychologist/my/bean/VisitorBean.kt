package com.fenvavex.psychologist.my.bean

import java.io.Serializable

/**
 * A potential visitor of the psychologist; passed to VisitorInfoFragment as a Serializable.
 */
class VisitorBean : Serializable {
    /**
     * Every field must stay Serializable, because the whole bean rides in an Intent extra.
     */
    var user_name: String? = null
    var user_gender = 0
    var user_birthday: String? = null
    var user_education = 0
    var user_phone: String? = null
}
