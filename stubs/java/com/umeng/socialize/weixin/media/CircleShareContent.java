package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

/**
 * Stand-in for the Umeng share SDK's WeChat moments share content, which no registry serves.
 */
public class CircleShareContent extends BaseShareContent {
}
