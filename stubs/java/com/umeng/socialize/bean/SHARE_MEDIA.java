package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng share SDK's platform list, which no registry serves: the platforms the app names.
 */
public enum SHARE_MEDIA {
	SINA, QZONE, QQ, WEIXIN, WEIXIN_CIRCLE, TENCENT, RENREN, DOUBAN, EMAIL
}
