package com.fenvavex.psychologist.login.bean

import java.io.Serializable

/**
 * The start page's ad: the image to show and the page a tap on it opens.
 */
data class HomePageImg(
    val img_link: String,
    val jump_link: String
) : Serializable
