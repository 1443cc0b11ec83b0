package com.umeng.socialize.sso;

/**
 * Stand-in for the Umeng share SDK's Sina Weibo sign-in handler, which no registry serves.
 */
public class SinaSsoHandler extends UMSsoHandler {
}
