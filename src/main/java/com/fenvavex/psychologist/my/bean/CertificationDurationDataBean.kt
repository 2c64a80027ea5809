package com.fenvavex.psychologist.my.bean

/**
 * Hours counted towards the certificates: case study and supervision.
 */
class CertificationDurationDataBean {
    /**
     * Whole hours; both stay 0 when the reply leaves them out.
     */
    var case_duration = 0
    var supv_duration = 0
}
