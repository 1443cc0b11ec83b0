package com.umeng.socialize.media;

/**
 * Stand-in for the Umeng share SDK's QQ zone (Qzone) share content, which no registry serves.
 */
public class QZoneShareContent extends BaseShareContent {
}
