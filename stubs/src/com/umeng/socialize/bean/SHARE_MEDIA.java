// Stand-in for umeng social share: the share platforms.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    /**
     * Only five of the real enum's platforms.
     */
    WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, SINA
}
