package com.umeng.socialize.media;

/**
 * Stand-in for the Umeng share SDK's QQ share content, which no registry serves.
 */
public class QQShareContent extends BaseShareContent {
}
