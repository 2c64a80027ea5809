// Stand-in for Umeng share's SHARE_MEDIA (com.umeng.socialize, not served): the share platforms the
// app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, QZONE, WEIXIN, WEIXIN_CIRCLE
}
