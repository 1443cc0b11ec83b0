/*
 * Wraps a social-share controller. init stores the controller, adjusts its configuration and
 * registers the QQ, Qzone, WeChat and WeChat Moments handlers. Each setShareTo method then builds
 * one platform's content object and hands it to the controller, and share posts to the chosen
 * platform. init must run first, because every other method dereferences mController and only init
 * assigns it. Images come either as a Bitmap, skipped when null, or as a resource id, skipped when
 * it equals -1.
 */
package com.mellabex.taok.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

/**
 * umeng集成分享组件封装
 * 
 */
public class UmengShareUtils {
	private static final String Tecent_APP_ID = "YOUR_WEIXIN_APP_ID";// 微信appid
	private static final String Tecent_APP_SECRET = "YOUR_WEIXIN_APP_SECRET";// 微信secret
	private static final String QQZone_APP_ID = "YOUR_QQ_APP_ID";// qq空间和qq的id
	private static final String QQZone_APP_KEY = "YOUR_QQ_APP_KEY";

	/**
	 * Set only by init; read by config, every setShareTo method and share.
	 */
	private UMSocialService mController;

	/**
	 * 初始化一些配置,开启第三方登陆方式
	 * 
	 * @param activity
	 * @param mController
	 */
	public void init(Activity activity, UMSocialService mController) {
		// The field must be assigned before config(), which reads it.
		this.mController = mController;
		config();
		// 添加QQ支持
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(activity,
				QQZone_APP_ID, QQZone_APP_KEY);
		qqSsoHandler.addToSocialSDK();
		// QQ空间特定
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(activity,
				QQZone_APP_ID, QQZone_APP_KEY);
		qZoneSsoHandler.addToSocialSDK();
		// 微信分享配置
		UMWXHandler wxHandler = new UMWXHandler(activity, Tecent_APP_ID,
				Tecent_APP_SECRET);
		wxHandler.addToSocialSDK();
		// 微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(activity, Tecent_APP_ID,
				Tecent_APP_SECRET);
		// This handler uses the same credentials as the chat handler. setToCircle makes it post to
		// Moments instead, and its compression toast is turned off.
		wxCircleHandler.showCompressToast(false);
		wxCircleHandler.setToCircle(true);// 调用api接口分享到微信朋友圈。
		wxCircleHandler.addToSocialSDK();

		// 清除新浪微博的授权信息
		mController.deleteOauth(activity, SHARE_MEDIA.SINA,
				new SocializeListeners.SocializeClientListener() {
					// Both callbacks are empty, so the result is ignored when each init call
					// clears the stored Sina authorization.
					@Override
					public void onStart() {
					}

					@Override
					public void onComplete(int status, SocializeEntity entity) {
					}
				});
	}

	private void config() {
		// 关闭提示：
		mController.getConfig().closeToast();

		// Removes these six platforms from the controller's configuration.
		mController.getConfig().removePlatform(SHARE_MEDIA.RENREN,
				SHARE_MEDIA.EMAIL, SHARE_MEDIA.QQ, SHARE_MEDIA.DOUBAN,
				SHARE_MEDIA.TENCENT, SHARE_MEDIA.WEIXIN);
		// Sina gets its SSO handler through the configuration, unlike the other platforms, which
		// are registered with addToSocialSDK.
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
	}

	// *********************具体分享实现*************************/

	/**
	 * 设置分享到sina的信息
	 * 
	 * @param context
	 * @param content
	 * @param url
	 * @param bmp
	 */
	public void setShareToSina(Context context, String content, String url,
			Bitmap bmp) {
		// 设置新浪微博分享内容
		SinaShareContent sinaContent = new SinaShareContent();
		// Each field is set only when supplied. A call with only text therefore shares text alone.
		if (bmp != null) {
			// 设置分享图片

			UMImage umImage = new UMImage(context, bmp);
			sinaContent.setShareImage(umImage);
		}

		if (!TextUtils.isEmpty(url)) {
			// 设置点击链接地址
			sinaContent.setTargetUrl(url);
		}

		if (!TextUtils.isEmpty(content)) {
			// 设置分享文字
			sinaContent.setShareContent(content);
		}
		// Registers the built content with the controller; share() posts it later.
		mController.setShareMedia(sinaContent);
	}

	/**
	 * 设置分享到sina的信息,资源id
	 * 
	 * @param context
	 * @param content
	 * @param url
	 * @param res
	 */
	public void setShareToSinaRes(Context context, String content, String url,
			int res) {
		// 设置新浪微博分享内容
		SinaShareContent sinaContent = new SinaShareContent();
		// -1 is the no-image marker in all the resource-id variants.
		if (res != -1) {
			// 设置分享图片
			UMImage umImage = new UMImage(context, res);
			sinaContent.setShareImage(umImage);
		}

		if (!TextUtils.isEmpty(url)) {
			// 设置点击链接地址
			sinaContent.setTargetUrl(url);
		}

		if (!TextUtils.isEmpty(content)) {
			// 设置分享文字
			if (TextUtils.isEmpty(url)) {
				sinaContent.setShareContent(content);
			} else {
				// Unlike setShareToSina, the link is also appended to the text with no separator.
				// For example, content "Hi" and url "x/y" give "Hix/y".
				sinaContent.setShareContent(content + url);
			}
		}
		mController.setShareMedia(sinaContent);
	}

	/**
	 * 设置分享到微信朋友圈
	 * 
	 * @param context
	 * @param content
	 * @param url
	 * @param bmp
	 */
	public void setShareToCircle(Context context, String content, String url,
			Bitmap bmp) {
		// 分享到微信朋友圈
		CircleShareContent circleMedia = new CircleShareContent();
		// Unless text, link and bitmap are all present, the method returns early without calling
		// setShareMedia. The text is also used as the Moments title.
		if (TextUtils.isEmpty(content) || TextUtils.isEmpty(url) || bmp == null)
			return;
		// 设置朋友圈分享的内容
		circleMedia.setShareContent(content);
		// 设置朋友圈title
		circleMedia.setTitle(content);
		UMImage localImage = new UMImage(context, bmp);
		circleMedia.setShareImage(localImage);
		circleMedia.setTargetUrl(url);
		mController.setShareMedia(circleMedia);
	}

	/**
	 * 设置分享到微信朋友圈
	 * 
	 * @param context
	 * @param content
	 * @param url
	 * @param res
	 */
	public void setShareToCircleRes(Context context, String content,
			String url, int res) {
		// 分享到微信朋友圈
		CircleShareContent circleMedia = new CircleShareContent();
		// Only text and link are required here; the image is optional, unlike in the Bitmap
		// variant.
		if (TextUtils.isEmpty(content) || TextUtils.isEmpty(url))
			return;
		// 设置朋友圈分享的内容
		circleMedia.setShareContent(content);
		// 设置朋友圈title
		circleMedia.setTitle(content);
		if (res != -1) {
			UMImage localImage = new UMImage(context, res);
			circleMedia.setShareImage(localImage);
		}
		circleMedia.setTargetUrl(url);
		mController.setShareMedia(circleMedia);
	}

	/**
	 * 分享到微信
	 * 
	 * @param context
	 * @param content
	 * @param url
	 * @param res
	 */
	public void setShareToTecent(Context context, String content, String url,
			int res) {
		// WeChat chat content. Every field is optional, so a call with nothing supplied still
		// registers an empty content object.
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		if (!TextUtils.isEmpty(content))
			// 设置分享内容
			weixinContent.setShareContent(content);
		if (!TextUtils.isEmpty(url))
			// 设置分享内容跳转URL
			weixinContent.setTargetUrl(url);
		if (res != -1) {
			// 设置分享图片
			weixinContent.setShareImage(new UMImage(context, res));
		}

		mController.setShareMedia(weixinContent);
	}

	/**
	 * 分享到qq空间
	 * 
	 * @param context
	 * @param content
	 * @param url
	 * @param bmp
	 */
	public void setShareToQQZone(Context context, String content, String url,
			Bitmap bmp) {
		// Qzone content built from a Bitmap; a null bitmap means no image.
		QZoneShareContent qqShareContent = new QZoneShareContent();
		if (!TextUtils.isEmpty(content))
			// 设置分享文字
			qqShareContent.setShareContent(content);
		if (bmp != null)
			// 设置分享图片
			qqShareContent.setShareImage(new UMImage(context, bmp));
		if (!TextUtils.isEmpty(url))
			// 设置点击分享内容的跳转链接
			qqShareContent.setTargetUrl(url);
		mController.setShareMedia(qqShareContent);
	}

	/**
	 * 分享到qq空间
	 * 
	 * @param context
	 * @param content
	 * @param url
	 * @param res
	 */
	public void setShareToQQZoneRes(Context context, String content,
			String url, int res) {
		// Same as setShareToQQZone, but the image comes from a resource id.
		QZoneShareContent qqShareContent = new QZoneShareContent();
		if (!TextUtils.isEmpty(content))
			// 设置分享文字
			qqShareContent.setShareContent(content);
		if (res != -1)
			// 设置分享图片
			qqShareContent.setShareImage(new UMImage(context, res));
		if (!TextUtils.isEmpty(url))
			// 设置点击分享内容的跳转链接
			qqShareContent.setTargetUrl(url);
		mController.setShareMedia(qqShareContent);
	}

	/**
	 * 分享到QQ
	 * 
	 * @param context
	 * @param content
	 * @param url
	 * @param res
	 */
	public void setShareToQQ(Context context, String content, String url,
			int res) {
		// QQ content is offered only in the resource-id form.
		QQShareContent qqShareContent = new QQShareContent();
		if (!TextUtils.isEmpty(content))
			// 设置分享文字
			qqShareContent.setShareContent(content);
		if (res != -1)
			// 设置分享图片
			qqShareContent.setShareImage(new UMImage(context, res));
		if (!TextUtils.isEmpty(url))
			// 设置点击分享内容的跳转链接
			qqShareContent.setTargetUrl(url);
		mController.setShareMedia(qqShareContent);
	}

	/**
	 * 实现分享
	 * 
	 * @param activity
	 * @return
	 */
	public UMSocialService share(final Activity activity,
			final SHARE_MEDIA shareType,
			SocializeListeners.SnsPostListener listener) {
		// Clears the listeners held by the configuration before posting, so this post reports to
		// the listener passed in.
		mController.getConfig().cleanListeners();
		mController.postShare(activity, shareType, listener);
		// Returns the same controller that init received.
		return mController;
	}
}
