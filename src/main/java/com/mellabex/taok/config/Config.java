/*
 * Holds project-wide constants in one class with no methods or state. It collects preference and
 * bundle key strings, server page paths, login result markers, request codes, message and dialog
 * type numbers, and a few user-facing Chinese messages. Numeric groups reuse the same small
 * values, so each value has meaning only within its own group.
 */
package com.mellabex.taok.config;

/**
 * 描述:该项目的基本配置
 */
public class Config {
	public static final String VERSION = "v1.0";
	public static final String PLATFORM = "android";
	public static final String SEARCH_KEY_INTERVAL = "-";
	/*
	 * 页面链接
	 */
	public static final String ABOUT_US_URL = "/system/about";
	/**
	 * Like ABOUT_US_URL above, these page constants hold only a path beginning with a slash, with
	 * no scheme or host.
	 */
	public static final String PROTOCOL_URL = "/system/service";
	public static final String PROBLEM_URL = "/system/question";
	public static final String DOWNLOAD_URL = "/system/download";
	
	/**
	 * Key names under which the last login name and password are stored, not the values
	 * themselves.
	 */
	public static final String TAG_LASTLOGIN_USERNAME="last_login_username";
	public static final String TAG_LASTLOGIN_PASSWORD="last_login_password";
	
	/*
	 * 登录参数Key
	 */
	public static final String KEY_OPERATION="LoginResult";
	/**
	 * KEY_OPERATION above holds the text "LoginResult" despite its name; every one of these keys
	 * and markers is a String, so compare them with equals rather than ==.
	 */
	public static final String KEY_LOGIN_FROM="LoginFrom";
	public static final String KEY_JPUSH_DATA="FlagJPushData";
	/**登录返回结果*/
	public static final String LOGIN_SUCCESS="LoginSuccess";
	public static final String LOGIN_CANCLE="LoginCancled";
	public static final String FROM_MY_FRAGMENT="FromMyFragment";
	public static final String LOGIN_PAY_PASSWORD="LoginPayPassword";
	
	/**
	 * 子页面
	 */
	public static final String FRAGMENT_MY="Fragment_MY"; // 我
	public static final String FRAGMENT_JUNTO="Fragment_JUNTO";//聚脉
	/**
	 *几个子界面
	 */
	public static final String ACTIVITY_CAPTURE="Activity_Capture"; //扫一扫
	public static final String ACTIVITY_WELFARE="Activity_Welfare"; //抢福利
	public static final String ACTIVITY_FINISH="Activity_Finish";   //结束界面
	public static final String ACTIVITY_FINDPWD="Activity_FindPassword";
	public static final String ACTIVITY_HELP="Activity_Help";  //申请求助界面
	
	
	public static final String JPUSH_MESSAGE_LIST="FromJpushMessage";//jpush推送的消息列表
	public static final String JPUSH_MESSAGE_DETAIL="FromJpushMessageDetail";//jpush推送的消息详情
	public static final String JPUSH_CASH_DETAIL="FromJpushCashDetail";//jpush推送的提现结果
	/**
	 * Two distinct codes, 1001 for network failure and 1002 for any other failure.
	 */
	public static final int NETWORK_ERROR_CODE=1001;
	public static final int OTHER_ERROR_CODE=1002;
	public static final String ERR_UNLOGIN_OPERATE_FAILED = "您当前尚未登录，请登录后再执行本操作";
	public static final String ERR_REQUEST_FAILED = "当前网络已断开,请重新连接";
	
	public static final int PAGE_SIZE=10;
	
	/**
	 * Values 1 to 3 here repeat values of the GOTO_*, dialog type and message type groups, so a
	 * request code is only meaningful against this group.
	 */
	public static final int REQUEST_CODE_CAMERA=0x01;//相机拍照
	public static final int REQUEST_CODE_ALBUM=0x02;//相册选照片
	public static final int REQUEST_CODE_CROP=0x03;//裁剪
	//图片存的位置
	public static final String CAMERA_TARGET_KEY="camera_target";
	
	public static final int TOAST_DURATION=2000;//吐司展示时间
	
	/**
	 * ADD_FREND_MSG and the other message types below reuse 1 to 3 with a different meaning, for
	 * example 1 is coupon here but add-friend there.
	 */
	public static final int SQUARE_MSG_COUPON_TYPE=1;//消息类型卡券
	public static final int SQUARE_MSG_CARD_TYPE=2;//消息类型名片
	public static final int SQUARE_MSG_HELP_TYPE=3;//消息类型求助
	
	/**
	 * A two-state flag, where 0 means not yet handled and 1 means handled.
	 */
	public static final int MSG_IS_UNDEALED=0;//消息未被处理
	public static final int MSG_IS_DEALED=1;//消息被处理
	
	public static final String LOGIN_MOBILE="Login_Mobile";
	public static final String LOGIN_TOKEN="Login_Token";
	public static final String LOGIN_KEY="Login_Key";
	
	public static final String IS_PAY_PASSWORD_SETTED="Is_Pay_Password_Setted";
	
	/**
	 * The stored key text keeps the spelling "collecton", so any reader must use this constant
	 * rather than retype the string.
	 */
	public static final String MY_COLLECTION_REFRESH_DATE="my_collecton_pull_to_refresh_last_date";
	public static final String PULL_TO_REFRESH_UPDATE="pull_to_refresh_last_update";
	
	public static final String MSG_SETTING_ALLOW_ROB="setting_allow_rob";  //允许抢
	/**
	 * The constant name reads "REMIBD", but its key text is "setting_shake_remind".
	 */
	public static final String MSG_SETTING_SHAKE_REMIBD="setting_shake_remind";  //摇一摇
	public static final String MSG_SETTING_VOICE_REMIND="setting_voice_remind";  //声音提醒
	public static final String MSG_SETTING_ADD_FRIEND_VER="setting_add_friend_ver";  //加好友规则
	public static final String MSG_SETTING_MONNEY_INFO_PUSH="setting_monney_info_push";  //财务信息推送

	
	/**
	 * The key texts differ from the constant names, for example IS_LOGIN is "Login_or_Not".
	 */
	public static final String IS_FIRST_START="isFirstStart";//是否第一次启动
	public static final String IS_LOGIN="Login_or_Not"; //是否登录
	public static final String LOGIN_MEMBER_ID="Login_Member_Id"; //MemberId
	public static final String MONEY_SEARCH_TABS="MoneySearchAutoCompleData"; //财务筛选关键字sp	
	
	/**
	 * 我的界面个人信息返回码
	 */
	public static final int GOTO_MODIFY_NICK=0x00;//昵称修改
	/**
	 * GOTO_MODIFY_SIGN and GOTO_COUPON_DETAIL are both 1, so one switch cannot use both as case
	 * labels, since Java rejects a duplicate case label.
	 */
	public static final int GOTO_MODIFY_SIGN=0x01;//签名修改
	/**
	 * 我的界面个人资产的卡券详情
	 */
	public static final int GOTO_COUPON_DETAIL = 0x01;//卡券详情
	public static final int GOTO_CARD_DETAIL = 0x02;//名片详情
	
	/**
	 * 分享界面，上部字符显示内容
	 */
	public static final String SHARE_DETAIL_BTN_TOP = "赶快分享，赚钱！";
	
	/**
	 * 三种类型dialog指示符
	 */
	public static final int SIMPLE_DIALOG_TYPE_0 = 0x00;
	/**
	 * The SNATCH_WELFARE_DIALOG_TYPE_* values below reuse these same 0 to 2 values.
	 */
	public static final int SIMPLE_DIALOG_TYPE_1 = 0x01;
	public static final int SIMPLE_DIALOG_TYPE_2 = 0x02;
	
	/**
	 * 三种抢福利的dialog类型指示符号
	 * 0.未登录 0x00
	 * 1.登录但是无权限 0x01
	 * 2.有权限 0x02
	 */
	public static final int SNATCH_WELFARE_DIALOG_TYPE_0 = 0x00;
	public static final int SNATCH_WELFARE_DIALOG_TYPE_1 = 0x01;
	public static final int SNATCH_WELFARE_DIALOG_TYPE_2 = 0x02;
	
	/**
	 * 消息类型
	 */
	public static final int SYSTEM_MSG = 0x03;
	/**
	 * These values are declared out of numeric order: system is 3, add-friend is 1 and award
	 * request is 2.
	 */
	public static final int ADD_FREND_MSG = 0x01;
	public static final int REQUEST_AWARD_MSG = 0x02;
	
	
}
