/*
 * Holds the home page image, possibly null, that LauncherActivity hands to AdActivity.
 */
package com.fenvavex.psychologist.login.bean

data class HomePageImgDataBean(
    val home_page_img: HomePageImg?
)
