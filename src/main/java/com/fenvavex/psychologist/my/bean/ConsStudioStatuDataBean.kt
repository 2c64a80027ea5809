package com.fenvavex.psychologist.my.bean

/**
 * The psychologist's studio: 1 when it is open.
 */
class ConsStudioStatuDataBean {
    /**
     * MyFragment treats any value but 1, including a missing one (0), as not open.
     */
    var studio_status = 0
}
