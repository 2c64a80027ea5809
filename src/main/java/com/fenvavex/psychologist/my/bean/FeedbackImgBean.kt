package com.fenvavex.psychologist.my.bean

/**
 * One tile of the feedback image grid: a chosen image, or the end tile that adds one.
 */
class FeedbackImgBean {
    var imgPath: String? = null
    /**
     * A new bean is an image tile: isEnd and showClose both start false.
     */
    var isEnd = false
    var showClose = false
}
