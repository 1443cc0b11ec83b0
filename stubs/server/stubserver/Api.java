package stubserver;

import com.mellabex.taok.utils.EncriptUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The backend's state and its API: one small handler per path the app posts to, over tables of
 * JSON rows seeded from seed.json. Handlers return the keys of a successful answer, or throw
 * {@link Fail} for any other status.
 */
class Api {

	static final String IMG = "http://m.service-host.example/img/";
	static final String SHOP_PAGE = "http://m.shop-service.example/api/business/";

	/** A failed call: answered with its code and message. */
	static class Fail extends Exception {
		final String mCode;

		Fail(String code, String msg) {
			super(msg);
			mCode = code;
		}
	}

	interface Route {
		JSONObject run(Map<String, String> p) throws Exception;
	}

	final Map<String, List<JSONObject>> mTables = new LinkedHashMap<String, List<JSONObject>>();
	/** The last SMS code sent to each mobile. */
	final Map<String, String> mCodes = new HashMap<String, String>();
	/** Uploaded images by image name. */
	final Map<String, byte[]> mUploads = new HashMap<String, byte[]>();
	private final Map<String, Route> mRoutes = new HashMap<String, Route>();
	private final Random mRandom = new Random();
	private final long mStart = System.currentTimeMillis();
	private int mSeq = 1000;

	Api(JSONObject seed) throws JSONException {
		for (Iterator<String> it = seed.keys(); it.hasNext();) {
			String name = it.next();
			JSONArray rows = seed.getJSONArray(name);
			for (int i = 0; i < rows.length(); i++) {
				t(name).add(rows.getJSONObject(i));
			}
		}
		// system
		r("/system/version", p -> new JSONObject(t("version").get(0).toString()));
		r("/system/keywordList", p -> data(t("keywords"), k -> k));
		r("/system/cityList", p -> data(t("cities"), c -> c));
		r("/system/tagList", p -> tagList());
		r("/system/addTag", this::addTag);
		r("/system/addSuggest", p -> {
			add("suggestions", row("member_id", p.get("member_id"), "mobile", s(p, "mobile"), "content", s(p, "content"),
					"add_time", now()));
			return status("0000", "提交成功");
		});
		r("/advertisement/profitCarousel", p -> ads("profitCarousel"));
		r("/advertisement/profitSpecial", p -> ads("profitSpecial"));
		r("/advertisement/squareCarousel", p -> ads("squareCarousel"));
		// registration, login, passwords
		r("/member/mobileExist", p -> find("members", "mobile", s(p, "mobile")) == null
				? status("0000", "该手机号未注册") : status("0001", "该手机号已注册"));
		r("/sms/register", p -> sendCode(p, false));
		r("/sms/forgetPassword", p -> sendCode(p, true));
		r("/sms/forgetPayPassword", p -> sendCode(p, true));
		r("/sms/checkRegister", p -> checkCode(s(p, "mobile"), s(p, "check_code"), false));
		r("/sms/checkForgetPassword", p -> checkCode(s(p, "mobile"), s(p, "check_code"), false));
		r("/sms/checkForgetPayPassword", p -> checkCode(s(p, "mobile"), s(p, "check_code"), false));
		r("/member/register", this::register);
		r("/member/login", this::login);
		r("/member/logout", this::logout);
		r("/member/logoutv2", this::logout);
		r("/member/forgetPassword", this::forgetPassword);
		r("/member/updatePassword", this::updatePassword);
		r("/member/settingInfo", p -> {
			JSONObject m = me(p);
			return row("pay_password_set", m.optString("pay_password").isEmpty() ? 0 : 1, "cash_left", cash(m));
		});
		r("/member/setPayPassword", this::setPayPassword);
		r("/member/updatePayPassword", this::updatePayPassword);
		r("/member/forgetPayPassword", this::forgetPayPassword);
		// profile
		r("/member/personalInfo", p -> profile(member(s(p, "member_id"))));
		r("/member/myInfo", p -> profile(me(p)));
		r("/member/updateAvatar", p -> set(me(p), "avatar", s(p, "avatar")));
		r("/member/updateNickname", this::updateNickname);
		r("/member/updateSign", p -> set(me(p), "sign", s(p, "sign")));
		r("/member/updateCity", this::updateCity);
		r("/member/updateTag", p -> set(me(p), "tags", new JSONArray(ids(p, "tags"))));
		r("/member/attend", this::attend);
		r("/member/messageSettingInfo", this::messageSettings);
		r("/member/updateMessageSetting", this::updateMessageSetting);
		// offers
		r("/profit/list", this::profitList);
		r("/profit/moreBenefit", this::moreBenefit);
		for (int type = 1; type <= 3; type++) {
			final int ty = type;
			String name = new String[] {"cash", "coupon", "card"}[type - 1];
			r("/profit/" + name + "Info", p -> offerDetail(offer(p, ty)));
			r("/profit/" + name + "Got", p -> contains(offer(p, ty).getJSONArray("shared"), me(p).getString("member_id"))
					? status("0000", "已领取") : status("0001", "未领取"));
			r("/profit/" + name + "Share", p -> share(me(p), offer(p, ty)));
		}
		r("/collect/businessCollected", this::businessCollected);
		r("/collect/add", this::collectAdd);
		r("/collect/cancel", p -> {
			JSONObject c = mine("collects", "collect_id", s(p, "collect_id"), me(p));
			t("collects").remove(c);
			return null;
		});
		r("/my/collectList", this::collectList);
		// square
		r("/square/list", p -> {
			JSONObject viewer = viewer(p);
			return page(t("posts"), p, post -> postView(post, viewer));
		});
		r("/square/personalList", p -> {
			JSONObject viewer = viewer(p);
			return page(where("posts", "member_id", s(p, "other_id")), p, post -> postView(post, viewer));
		});
		r("/my/favoriteList", p -> {
			JSONObject m = me(p);
			return page(filter(t("posts"), post -> liked(post, m) == 1), p, post -> postView(post, m));
		});
		r("/favorite/addActionLike", p -> like(p, true));
		r("/favorite/cancelActionLike", p -> like(p, false));
		r("/accusation/addActionAccusation", p -> {
			add("accusations", row("act_id", post(p).getString("act_id"), "type", s(p, "type"), "member_id",
					me(p).getString("member_id"), "add_time", now()));
			return status("0000", "提交成功");
		});
		r("/square/delAction", this::delAction);
		r("/square/getCoupon", p -> grab(p, "coupons", "coupon_id"));
		r("/square/getCard", p -> grab(p, "cards", "card_id"));
		r("/square/publishCoupon", p -> publish(p, 1, "coupons", "coupon_id", s(p, "coupons")));
		r("/square/publishCard", p -> publish(p, 2, "cards", "card_id", s(p, "cards")));
		r("/square/askHelp", p -> {
			JSONObject m = me(p);
			if (s(p, "content").isEmpty()) {
				throw new Fail("0001", "发布内容不可为空");
			}
			return row("act_id", newPost(m, 3, s(p, "content")).getString("act_id"));
		});
		r("/square/checkPublish", this::checkPublish);
		// my coupons, cards, balance
		r("/my/couponList", p -> page(where("coupons", "member_id", me(p).getString("member_id")), p, c -> c));
		r("/my/cardList", p -> page(where("cards", "member_id", me(p).getString("member_id")), p, c -> c));
		r("/my/couponInfo", p -> new JSONObject(mine("coupons", "coupon_id", s(p, "coupon_id"), me(p)).toString()));
		r("/my/cardInfo", p -> new JSONObject(mine("cards", "card_id", s(p, "card_id"), me(p)).toString()));
		r("/my/cashList", p -> {
			JSONObject m = me(p);
			return page(where("cash_log", "member_id", m.getString("member_id")), p, c -> c)
					.put("cash_left", cash(m))
					.put("withdraw_info", "可提现余额为" + cash(m) + "元，预计3个工作日到账");
		});
		r("/my/accountList", p -> data(where("accounts", "member_id", me(p).getString("member_id")), a -> a));
		r("/member/applyWithdraw", this::applyWithdraw);
		r("/my/bankCardList", p -> data(where("bank_cards", "member_id", me(p).getString("member_id")), c -> {
			String no = c.getString("card_no");
			return row("bankcard_id", c.getString("bankcard_id"), "bank_name", c.getString("bank_name"), "card_info",
					c.getString("card_type") + " 尾号" + no.substring(no.length() - 4) + (c.optInt("default") == 1 ? " (默认)" : ""));
		}));
		r("/member/checkPayPassword", this::checkPayPassword);
		// the code goes to the mobile the member registered with
		r("/sms/addCard", p -> sendCode(Map.of("mobile", me(p).getString("mobile"), "type", s(p, "type")), true));
		r("/member/addCard", p -> {
			JSONObject m = me(p);
			if (s(p, "card_no").length() < 12) {
				throw new Fail("0001", "请输入正确的银行卡号");
			}
			checkCode(m.getString("mobile"), s(p, "check_code"), true);
			return row("bankcard_id", add("bank_cards", row("bankcard_id", nextId(), "member_id", m.getString("member_id"),
					"bank_name", s(p, "bank_name"), "card_no", s(p, "card_no"), "card_type", s(p, "card_type"),
					"default", 0)).getString("bankcard_id"));
		});
		r("/member/defaultCard", p -> {
			JSONObject card = mine("bank_cards", "bankcard_id", s(p, "bankcard_id"), me(p));
			for (JSONObject c : where("bank_cards", "member_id", card.getString("member_id"))) {
				c.put("default", c == card ? 1 : 0);
			}
			return null;
		});
		r("/member/delCard", p -> {
			t("bank_cards").remove(mine("bank_cards", "bankcard_id", s(p, "bankcard_id"), me(p)));
			return null;
		});
		// messages
		r("/my/messageList", p -> page(where("messages", "member_id", me(p).getString("member_id")), p, this::messageView));
		// the reply's "status" is the answer's status, so the message's own one is left out
		r("/my/messageInfo", p -> {
			JSONObject msg = messageView(mine("messages", "message_id", s(p, "message_id"), me(p)));
			msg.remove("status");
			return msg;
		});
		r("/message/read", p -> set(mine("messages", "message_id", s(p, "message_id"), me(p)), "read", 1));
		// friends
		r("/friend/isFriend", p -> friends(me(p), member(s(p, "friend_id")))
				? status("0000", "是好友") : status("0001", "不是好友"));
		r("/friend/addApply", this::addApply);
		r("/friend/addFriend", this::addFriend);
		r("/friend/ignoreApply", p -> {
			settle(request(me(p), 1, s(p, "friend_id"), null), 2, "已忽略");
			return null;
		});
		r("/friend/delFriend", this::delFriend);
		r("/gang/list", p -> {
			JSONObject m = me(p);
			List<JSONObject> friends = filter(t("members"), f -> friends(m, f));
			return data(friends, this::friendView).put("total_number", friends.size());
		});
		r("/gang/findFriend", this::findFriend);
		r("/gang/rob", this::rob);
		r("/gang/cable", p -> {
			JSONObject m = me(p), f = friend(m, p);
			message(f, 2, m, m.getString("nickname") + "向你索要打赏", "打赏一点吧");
			return status("0000", "已向TA索要打赏");
		});
		r("/gang/praise", p -> notify(p, "赞了你", "点赞成功"));
		r("/gang/criticize", p -> notify(p, "向你扔了一个鸡蛋", "扔鸡蛋成功"));
		r("/gang/rewardCash", p -> rewardCash(p, null));
		r("/gang/rewardCoupon", p -> reward(p, null, "coupons", "coupon_id"));
		r("/gang/rewardCard", p -> reward(p, null, "cards", "card_id"));
		r("/gang/agreeCableCash", p -> rewardCash(p, request(me(p), 2, s(p, "friend_id"), s(p, "message_id"))));
		r("/gang/agreeCableCoupon", p -> reward(p, request(me(p), 2, s(p, "friend_id"), s(p, "message_id")), "coupons",
				"coupon_id"));
		r("/gang/agreeCableCard", p -> reward(p, request(me(p), 2, s(p, "friend_id"), s(p, "message_id")), "cards",
				"card_id"));
		r("/gang/ignoreCable", p -> {
			JSONObject msg = mine("messages", "message_id", s(p, "message_id"), me(p));
			settle(request(me(p), 2, msg.getString("friend_id"), msg.getString("message_id")), 2, "已忽略");
			return null;
		});
		r("/pay/scanPay", p -> {
			JSONObject m = me(p), other = member(s(p, "other_id"));
			if (other == m) {
				throw new Fail("0001", "不能向自己付款");
			}
			String cash = transfer(m, other, p, "扫码付款");
			message(other, 3, m, "收款通知", m.getString("nickname") + "向你付款" + cash + "元");
			return null;
		});
	}

	/**
	 * The answer to one API call (path without "/api"), status included.
	 */
	JSONObject answer(String path, Map<String, String> p) throws JSONException {
		Route route = mRoutes.get(path);
		try {
			if (route == null) {
				throw new Fail("4004", "接口不存在");
			}
			JSONObject out = route.run(p);
			if (out == null) {
				out = new JSONObject();
			}
			return out.has("status") ? out : out.put("status", status("0000", "成功").get("status"));
		} catch (Fail e) {
			return status(e.mCode, e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			return status("9999", "服务器错误");
		}
	}

	/** Stores an uploaded avatar and answers where it is served. */
	JSONObject upload(byte[] image, String fileName) throws JSONException {
		String ext = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')) : ".png";
		String name = "avatar" + nextId() + ext;
		mUploads.put(name, image);
		return row("domain_name", IMG, "image_name", name).put("status", status("0000", "上传成功").get("status"));
	}

	// ---- handlers

	private JSONObject login(Map<String, String> p) throws Exception {
		JSONObject m = find("members", "mobile", s(p, "username"));
		if (m == null) {
			m = find("members", "nickname", s(p, "username"));
		}
		if (m == null || !m.getString("password").equals(plain(p, "password"))) {
			throw new Fail("1001", "用户名或密码错误");
		}
		// the device's push registration id, where pushes for this member go
		m.put("android_token", s(p, "android_token"));
		return session(m);
	}

	/** Gives the member a new token and answers as login does: the token encrypted under a new key. */
	JSONObject session(JSONObject m) throws Exception {
		String token = EncriptUtils.randomKey() + EncriptUtils.randomKey();
		m.put("token", token);
		String key = EncriptUtils.randomKey();
		return row("token", EncriptUtils.encrypt(token, EncriptUtils.getEncriptKey(key)), "key", key,
				"member_id", m.getString("member_id"), "mobile", m.getString("mobile"));
	}

	private JSONObject logout(Map<String, String> p) throws Exception {
		me(p).put("token", "");
		return null;
	}

	private JSONObject register(Map<String, String> p) throws Exception {
		String mobile = s(p, "mobile");
		if (find("members", "mobile", mobile) != null) {
			throw new Fail("1002", "该手机号已注册");
		}
		if (s(p, "nickname").isEmpty() || find("members", "nickname", s(p, "nickname")) != null) {
			throw new Fail("1004", "昵称已被使用");
		}
		String password = plain(p, "password");
		if (password == null) {
			throw new Fail("1005", "密码格式错误");
		}
		checkCode(mobile, s(p, "check_code"), true);
		JSONObject m = row("member_id", nextId(), "mobile", mobile, "nickname", s(p, "nickname"), "password", password,
				"pay_password", "", "avatar", s(p, "avatar"), "sign", "", "rank", "新手", "city_id", "1", "cash_left", 0,
				"tags", new JSONArray(ids(p, "tags")), "check_add_friend", 1, "allow_friend_rob", 1, "notice_earn_msg", 1,
				"open_voice", 1, "open_vibration", 1, "true_name", "", "credential_type_id", "1", "credential_id_no", "",
				"inviter_mobile", s(p, "inviter_mobile"));
		t("members").add(m);
		return session(m);
	}

	private JSONObject forgetPassword(Map<String, String> p) throws Exception {
		JSONObject m = find("members", "mobile", s(p, "mobile"));
		String password = plain(p, "password");
		if (m == null || password == null) {
			throw new Fail("1006", "该手机号未注册");
		}
		checkCode(s(p, "mobile"), s(p, "check_code"), true);
		return set(m, "password", password);
	}

	private JSONObject updatePassword(Map<String, String> p) throws Exception {
		JSONObject m = me(p);
		if (!m.getString("password").equals(plain(p, "old_password")) || plain(p, "password") == null) {
			throw new Fail("1007", "旧登录密码错误");
		}
		return set(m, "password", plain(p, "password"));
	}

	private JSONObject setPayPassword(Map<String, String> p) throws Exception {
		JSONObject m = me(p);
		if (!m.getString("password").equals(plain(p, "password"))) {
			throw new Fail("1007", "登录密码错误");
		}
		return set(m, "pay_password", plain(p, "pay_password"));
	}

	private JSONObject updatePayPassword(Map<String, String> p) throws Exception {
		JSONObject m = me(p);
		checkPay(m, p, "old_pay_password");
		return set(m, "pay_password", plain(p, "pay_password"));
	}

	private JSONObject forgetPayPassword(Map<String, String> p) throws Exception {
		JSONObject m = me(p);
		if (!m.getString("mobile").equals(s(p, "mobile"))) {
			throw new Fail("0001", "手机号与账号不符");
		}
		checkCode(s(p, "mobile"), s(p, "check_code"), true);
		return set(m, "pay_password", plain(p, "pay_password"));
	}

	private JSONObject sendCode(Map<String, String> p, boolean registered) throws Exception {
		String mobile = s(p, "mobile");
		if (registered == (find("members", "mobile", mobile) == null)) {
			throw new Fail("1002", registered ? "该手机号未注册" : "该手机号已注册");
		}
		String code = String.format(Locale.US, "%06d", mRandom.nextInt(1000000));
		mCodes.put(mobile, code);
		System.out.println("[StubServer] SMS to " + mobile + " (" + ("2".equals(p.get("type")) ? "voice" : "text")
				+ "): code " + code);
		return status("0000", "验证码已发送");
	}

	private JSONObject checkCode(String mobile, String code, boolean use) throws Fail {
		if (code.isEmpty() || !code.equals(mCodes.get(mobile))) {
			throw new Fail("1003", "验证码错误");
		}
		if (use) {
			mCodes.remove(mobile);
		}
		return null;
	}

	private JSONObject updateNickname(Map<String, String> p) throws Exception {
		JSONObject m = me(p), other = find("members", "nickname", s(p, "nickname"));
		if (s(p, "nickname").isEmpty() || (other != null && other != m)) {
			throw new Fail("0001", "昵称已被使用");
		}
		return set(m, "nickname", s(p, "nickname"));
	}

	private JSONObject updateCity(Map<String, String> p) throws Exception {
		JSONObject m = me(p);
		if (find("cities", "city_id", s(p, "city_id")) == null) {
			throw new Fail("0001", "城市不存在");
		}
		return set(m, "city_id", s(p, "city_id"));
	}

	private JSONObject attend(Map<String, String> p) throws Exception {
		JSONObject m = me(p);
		String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
		if (today.equals(m.optString("attend_date"))) {
			throw new Fail("0001", "今天已经签到过了");
		}
		return set(m, "attend_date", today);
	}

	private static final String[] SWITCHES = {"check_add_friend", "allow_friend_rob", "notice_earn_msg", "open_voice",
			"open_vibration"};

	private JSONObject messageSettings(Map<String, String> p) throws Exception {
		JSONObject m = me(p), out = new JSONObject();
		for (String k : SWITCHES) {
			out.put(k, m.optInt(k));
		}
		return out;
	}

	private JSONObject updateMessageSetting(Map<String, String> p) throws Exception {
		JSONObject m = me(p);
		for (String k : SWITCHES) {
			if (p.containsKey(k)) {
				m.put(k, "1".equals(p.get(k)) ? 1 : 0);
			}
		}
		return null;
	}

	private JSONObject tagList() throws JSONException {
		Map<String, JSONArray> groups = new LinkedHashMap<String, JSONArray>();
		for (JSONObject tag : t("tags")) {
			groups.computeIfAbsent(tag.getString("type_name"), k -> new JSONArray())
					.put(row("tag_id", tag.getString("tag_id"), "tag_name", tag.getString("tag_name")));
		}
		JSONArray data = new JSONArray();
		for (Map.Entry<String, JSONArray> e : groups.entrySet()) {
			data.put(row("type_name", e.getKey(), "tags", e.getValue()));
		}
		return row("data", data);
	}

	private JSONObject addTag(Map<String, String> p) throws Exception {
		me(p);
		JSONObject tag = find("tags", "tag_name", s(p, "tag_name"));
		if (tag == null) {
			tag = add("tags", row("tag_id", nextId(), "tag_name", s(p, "tag_name"), "type_name", "自定义"));
		}
		return row("tag_id", tag.getString("tag_id"));
	}

	private JSONObject ads(String place) throws Exception {
		return data(where("ads", "place", place), a -> row("title", a.getString("title"), "img_url", img(a.getString("img")),
				"link_type", a.getInt("link_type"), "relation_id", a.getString("relation_id"), "jump_url",
				a.getString("jump_url")));
	}

	private JSONObject profitList(Map<String, String> p) throws Exception {
		String keyword = s(p, "keyword");
		return page(filter(t("offers"), o -> o.getString("title").contains(keyword)
				|| shop(o).getString("business_name").contains(keyword)), p, o -> {
			JSONObject item = row("act_id", o.getString("act_id"), "title", o.getString("title"), "type", o.getInt("type"),
					"img_url", img(o.getString("img")), "business_name", shop(o).getString("business_name"),
					"left_time", leftTime(o));
			if (left(o) <= 0) {
				return item.put("finish_info", "已抢完");
			}
			String unit = new String[] {"元现金", "元优惠券", "折会员卡"}[o.getInt("type") - 1];
			return item.put("total_info", "共" + o.getInt("total") + "份，剩余" + left(o) + "份")
					.put("share_info", "分享得" + reward(o) + unit);
		});
	}

	private JSONObject moreBenefit(Map<String, String> p) throws Exception {
		return data(where("offers", "business_id", s(p, "business_id")), o -> row("id", o.getString("act_id"),
				"business_name", shop(o).getString("business_name"), "title", o.getString("title"), "adv_url",
				img(o.getString("img")), "type", o.getInt("type")));
	}

	private JSONObject offerDetail(JSONObject o) throws Exception {
		JSONObject shop = shop(o);
		JSONArray images = new JSONArray();
		JSONArray names = o.getJSONArray("images");
		for (int i = 0; i < names.length(); i++) {
			images.put(row("img_url", img(names.getString(i))));
		}
		return row("business_id", shop.getString("business_id"), "business_name", shop.getString("business_name"),
				"address", shop.getString("address"), "tel", shop.getString("tel"), "img_url", img(o.getString("img")),
				"community", shop.getString("community"), "introduction", shop.getString("introduction"),
				"target_url", SHOP_PAGE + shop.getString("business_id"), "share_button", reward(o),
				"share_content", o.getString("title") + " - " + shop.getString("business_name"),
				"share_url", SHOP_PAGE + shop.getString("business_id"), "enabled", leftTime(o) > 0 ? 0 : 1,
				"stolen", left(o) > 0 ? 0 : 1, "valid", o.optString("valid"), "rule", o.optString("rule"), "images", images);
	}

	/** The member shares an offer once, and earns its reward while shares are left. */
	private JSONObject share(JSONObject m, JSONObject o) throws Exception {
		JSONArray shared = o.getJSONArray("shared");
		if (leftTime(o) > 0) {
			throw new Fail("2001", "活动还未开始");
		}
		if (contains(shared, m.getString("member_id"))) {
			throw new Fail("2002", "你已经分享过了");
		}
		if (left(o) <= 0) {
			throw new Fail("2003", "来晚一步，已经抢完了");
		}
		shared.put(m.getString("member_id"));
		String name = shop(o).getString("business_name");
		int type = o.getInt("type");
		if (type == 1) {
			pay(m, Double.parseDouble(reward(o)), "分享赚钱：" + name);
		} else {
			boolean coupon = type == 2;
			add(coupon ? "coupons" : "cards", row(coupon ? "coupon_id" : "card_id", nextId(), "member_id",
					m.getString("member_id"), "title", o.getString("title"), "business_name", name, "valid_period",
					o.getString("valid"), coupon ? "code_money" : "discount", o.get(coupon ? "code_money" : "discount"),
					"used", 0, "expired", 0, "minimum", o.getString("minimum"), coupon ? "code" : "card_code",
					String.valueOf(10000000 + mRandom.nextInt(90000000)), "rules", o.getString("rule")));
		}
		return row("reward", reward(o));
	}

	private JSONObject businessCollected(Map<String, String> p) throws Exception {
		JSONObject m = me(p);
		for (JSONObject c : where("collects", "member_id", m.getString("member_id"))) {
			if (c.getString("business_id").equals(s(p, "business_id"))) {
				return status("0000", "已收藏").put("collect_info", "已收藏")
						.put("collect_id", c.getString("collect_id"));
			}
		}
		return status("0001", "未收藏").put("collect_info", "收藏店铺");
	}

	private JSONObject collectAdd(Map<String, String> p) throws Exception {
		JSONObject known = businessCollected(p);
		if (known.has("collect_id")) {
			return row("collect_id", known.getString("collect_id"));
		}
		if (find("shops", "business_id", s(p, "business_id")) == null) {
			throw new Fail("0001", "店铺不存在");
		}
		return row("collect_id", add("collects", row("collect_id", nextId(), "member_id", me(p).getString("member_id"),
				"business_id", s(p, "business_id"))).getString("collect_id"));
	}

	private JSONObject collectList(Map<String, String> p) throws Exception {
		return page(where("collects", "member_id", me(p).getString("member_id")), p, c -> {
			JSONObject shop = find("shops", "business_id", c.getString("business_id"));
			return row("collect_id", c.getString("collect_id"), "business_id", shop.getString("business_id"), "img_url",
					img(shop.getString("img")), "business_name", shop.getString("business_name"), "address",
					shop.getString("address"));
		});
	}

	private JSONObject postView(JSONObject post, JSONObject viewer) throws Exception {
		JSONObject author = member(post.getString("member_id"));
		JSONArray benefits = new JSONArray();
		int type = post.getInt("type");
		if (type == 1 || type == 2) {
			for (JSONObject b : where(type == 1 ? "coupons" : "cards", "act_id", post.getString("act_id"))) {
				JSONObject item = new JSONObject(b.toString()).put("stolen", b.getString("member_id").isEmpty() ? 0 : 1);
				item.remove("code");
				item.remove("card_code");
				benefits.put(item);
			}
		}
		return row("act_id", post.getString("act_id"), "member_id", author.getString("member_id"), "avatar",
				img(author.getString("avatar")), "nickname", author.getString("nickname"), "rank", author.getString("rank"),
				"content", post.getString("content"), "type", type, "add_time", post.getString("add_time"),
				"liked", liked(post, viewer), "benefit_info", benefits);
	}

	private int liked(JSONObject post, JSONObject viewer) throws JSONException {
		return viewer != null && contains(post.getJSONArray("likes"), viewer.getString("member_id")) ? 1 : 0;
	}

	private JSONObject like(Map<String, String> p, boolean on) throws Exception {
		JSONObject m = me(p), post = post(p);
		JSONArray likes = post.getJSONArray("likes");
		for (int i = likes.length() - 1; i >= 0; i--) {
			if (likes.getString(i).equals(m.getString("member_id"))) {
				likes.remove(i);
			}
		}
		if (on) {
			likes.put(m.getString("member_id"));
		}
		return status("0000", on ? "已喜欢" : "已取消");
	}

	private JSONObject delAction(Map<String, String> p) throws Exception {
		JSONObject m = me(p), post = post(p);
		if (!post.getString("member_id").equals(m.getString("member_id"))) {
			throw new Fail("0001", "只能删除自己发布的信息");
		}
		// benefits nobody took go back to the author
		for (String table : new String[] {"coupons", "cards"}) {
			for (JSONObject b : where(table, "act_id", post.getString("act_id"))) {
				if (b.getString("member_id").isEmpty()) {
					b.put("member_id", m.getString("member_id")).remove("act_id");
				}
			}
		}
		t("posts").remove(post);
		return status("0000", "删除成功");
	}

	private JSONObject grab(Map<String, String> p, String table, String idKey) throws Exception {
		JSONObject m = me(p), post = post(p), b = find(table, idKey, s(p, idKey));
		if (post.getString("member_id").equals(m.getString("member_id"))) {
			throw new Fail("0001", "不能抢自己的福利");
		}
		if (b == null || !post.getString("act_id").equals(b.optString("act_id")) || !b.getString("member_id").isEmpty()) {
			throw new Fail("0001", "啊哦，来晚一步，被别人抢走了！");
		}
		b.put("member_id", m.getString("member_id"));
		return status("0000", "抢到了");
	}

	private JSONObject publish(Map<String, String> p, int type, String table, String idKey, String ids) throws Exception {
		JSONObject m = me(p);
		List<JSONObject> items = usable(m, table, idKey, ids);
		JSONObject post = newPost(m, type, s(p, "content"));
		for (JSONObject b : items) {
			b.put("member_id", "").put("act_id", post.getString("act_id"));
		}
		return row("act_id", post.getString("act_id"));
	}

	private JSONObject newPost(JSONObject m, int type, String content) throws JSONException {
		JSONObject post = row("act_id", nextId(), "member_id", m.getString("member_id"), "type", type, "content", content,
				"add_time", now(), "likes", new JSONArray());
		t("posts").add(0, post);
		return post;
	}

	private JSONObject checkPublish(Map<String, String> p) throws Exception {
		JSONObject m = me(p);
		String type = s(p, "type");
		boolean has = "1".equals(type) ? m.getDouble("cash_left") > 0
				: !filter(where("2".equals(type) ? "coupons" : "cards", "member_id", m.getString("member_id")),
						b -> b.getInt("used") == 0 && b.getInt("expired") == 0).isEmpty();
		String what = "1".equals(type) ? "现金" : "2".equals(type) ? "优惠券" : "会员卡";
		return has ? null : status("0001", "当前无可赏赐的" + what);
	}

	private JSONObject applyWithdraw(Map<String, String> p) throws Exception {
		JSONObject m = me(p);
		if (s(p, "account").isEmpty() || s(p, "true_name").isEmpty()) {
			throw new Fail("0001", "请输入支付宝账号和姓名");
		}
		checkPay(m, p, "pay_password");
		double cash = amount(p, m);
		pay(m, -cash, "提现到支付宝 " + s(p, "account"));
		boolean known = false;
		for (JSONObject a : where("accounts", "member_id", m.getString("member_id"))) {
			known |= a.getString("account").equals(s(p, "account"));
		}
		if (!known) {
			add("accounts", row("member_id", m.getString("member_id"), "account", s(p, "account"), "true_name",
					s(p, "true_name")));
		}
		return status("0000", "提现申请已提交");
	}

	private JSONObject checkPayPassword(Map<String, String> p) throws Exception {
		JSONObject m = me(p);
		checkPay(m, p, "pay_password");
		return row("true_name", m.getString("true_name"), "credential_type_id", m.getString("credential_type_id"),
				"credential_id_no", m.getString("credential_id_no"));
	}

	private JSONObject messageView(JSONObject msg) throws JSONException {
		JSONObject out = new JSONObject(msg.toString());
		return out.put("img_url", out.optString("img_url").isEmpty() ? "" : img(out.getString("img_url")));
	}

	private JSONObject addApply(Map<String, String> p) throws Exception {
		JSONObject m = me(p), f = member(s(p, "friend_id"));
		if (f == m || friends(m, f)) {
			throw new Fail("0001", "你们已经是好友了");
		}
		if (f.getInt("check_add_friend") == 0) {
			add("friends", row("member_id", m.getString("member_id"), "friend_id", f.getString("member_id")));
			message(f, 3, m, "新朋友", m.getString("nickname") + "添加你为好友");
			return row("check_add_friend", 0);
		}
		message(f, 1, m, m.getString("nickname") + "请求添加你为好友", m.getString("nickname"))
				.put("remark", s(p, "remark"));
		return row("check_add_friend", 1);
	}

	private JSONObject addFriend(Map<String, String> p) throws Exception {
		JSONObject m = me(p), msg = request(m, 1, s(p, "friend_id"), null), f = member(s(p, "friend_id"));
		if (!friends(m, f)) {
			add("friends", row("member_id", m.getString("member_id"), "friend_id", f.getString("member_id")));
		}
		settle(msg, 1, "已同意");
		message(f, 3, m, "好友请求", m.getString("nickname") + "同意了你的好友请求");
		return null;
	}

	private JSONObject delFriend(Map<String, String> p) throws Exception {
		JSONObject m = me(p), f = member(s(p, "friend_id"));
		if (!t("friends").removeAll(filter(t("friends"), r -> pair(r, m, f)))) {
			throw new Fail("0001", "删除失败");
		}
		return status("0000", "删除成功");
	}

	private JSONObject friendView(JSONObject f) throws JSONException {
		return row("member_id", f.getString("member_id"), "nickname", f.getString("nickname"), "avatar",
				img(f.getString("avatar")), "rank", f.getString("rank"), "cash_left", cash(f), "allow_friend_rob",
				String.valueOf(f.getInt("allow_friend_rob")), "tags", tags(f));
	}

	private JSONObject findFriend(Map<String, String> p) throws Exception {
		JSONObject m = me(p);
		String keyword = s(p, "keyword");
		return data(filter(t("members"), f -> f != m && !keyword.isEmpty() && (f.getString("nickname").contains(keyword)
				|| f.getString("mobile").equals(keyword))), f -> row("member_id", f.getString("member_id"), "avatar",
				img(f.getString("avatar")), "rank", f.getString("rank"), "nickname", f.getString("nickname"), "sign",
				f.getString("sign")));
	}

	/** Takes up to a tenth of a friend's balance (at most 5 yuan), once a day per friend. */
	private JSONObject rob(Map<String, String> p) throws Exception {
		JSONObject m = me(p), f = friend(m, p);
		if (f.getInt("allow_friend_rob") == 0) {
			throw new Fail("0001", "TA不允许好友抢钱");
		}
		String today = now().substring(0, 10);
		for (JSONObject r : where("robs", "member_id", m.getString("member_id"))) {
			if (r.getString("friend_id").equals(f.getString("member_id")) && r.getString("date").equals(today)) {
				throw new Fail("0001", "今天已经抢过TA了，明天再来吧");
			}
		}
		add("robs", row("member_id", m.getString("member_id"), "friend_id", f.getString("member_id"), "date", today));
		double amount = Math.min(5, Math.floor(f.getDouble("cash_left") * 10) / 100);
		if (amount < 0.01) {
			return row("type", 1, "success", 0, "remark", "TA的钱包空空如也，什么也没抢到");
		}
		pay(f, -amount, "被" + m.getString("nickname") + "抢走");
		pay(m, amount, "抢了" + f.getString("nickname"));
		message(f, 3, m, "你被抢了", m.getString("nickname") + "抢走了你" + money(amount) + "元");
		return row("type", 1, "success", 1, "remark", "抢到了" + money(amount) + "元");
	}

	private JSONObject notify(Map<String, String> p, String what, String done) throws Exception {
		JSONObject m = me(p), f = friend(m, p);
		message(f, 3, m, "好友动态", m.getString("nickname") + what);
		return status("0000", done);
	}

	/** Cash to a friend; with a request message (a type 2 "cable") that message is settled too. */
	private JSONObject rewardCash(Map<String, String> p, JSONObject request) throws Exception {
		JSONObject m = me(p), f = friend(m, p);
		String cash = transfer(m, f, p, "打赏");
		message(f, 3, m, "打赏通知", m.getString("nickname") + "打赏了你" + cash + "元：" + s(p, "remark"));
		settle(request, 1, "已打赏");
		return status("0000", "打赏成功");
	}

	private JSONObject reward(Map<String, String> p, JSONObject request, String table, String idKey) throws Exception {
		JSONObject m = me(p), f = friend(m, p);
		List<JSONObject> items = usable(m, table, idKey, s(p, idKey));
		for (JSONObject b : items) {
			b.put("member_id", f.getString("member_id"));
		}
		String what = "coupons".equals(table) ? "张优惠券：" : "张会员卡：";
		message(f, 3, m, "打赏通知", m.getString("nickname") + "送了你" + items.size() + what + s(p, "remark"));
		settle(request, 1, "已打赏");
		return status("0000", "赏赐成功");
	}

	// ---- shared helpers

	private void r(String path, Route route) {
		mRoutes.put(path, route);
	}

	List<JSONObject> t(String name) {
		return mTables.computeIfAbsent(name, k -> new ArrayList<JSONObject>());
	}

	JSONObject find(String table, String key, String value) {
		for (JSONObject row : t(table)) {
			if (row.optString(key).equals(value)) {
				return row;
			}
		}
		return null;
	}

	List<JSONObject> where(String table, String key, String value) {
		return filter(t(table), row -> row.optString(key).equals(value));
	}

	private interface Test {
		boolean test(JSONObject row) throws Exception;
	}

	private interface View {
		JSONObject view(JSONObject row) throws Exception;
	}

	private static List<JSONObject> filter(List<JSONObject> rows, Test test) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject row : rows) {
			try {
				if (test.test(row)) {
					out.add(row);
				}
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return out;
	}

	private static boolean contains(JSONArray ids, String id) throws JSONException {
		for (int i = 0; i < ids.length(); i++) {
			if (ids.getString(i).equals(id)) {
				return true;
			}
		}
		return false;
	}

	private JSONObject add(String table, JSONObject row) {
		t(table).add(row);
		return row;
	}

	static JSONObject row(Object... keysAndValues) throws JSONException {
		JSONObject row = new JSONObject();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			row.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return row;
	}

	private static JSONObject status(String code, String msg) throws JSONException {
		return row("status", row("code", code, "msg", msg));
	}

	private static JSONObject set(JSONObject row, String key, Object value) throws JSONException {
		row.put(key, value);
		return null;
	}

	private static String s(Map<String, String> p, String key) {
		String v = p.get(key);
		return v == null ? "" : v;
	}

	private static List<String> ids(Map<String, String> p, String key) {
		List<String> ids = new ArrayList<String>();
		for (String id : s(p, key).split(",")) {
			if (!id.trim().isEmpty()) {
				ids.add(id.trim());
			}
		}
		return ids;
	}

	private String nextId() {
		return String.valueOf(++mSeq);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
	}

	private static String img(String name) {
		return name.startsWith("http") ? name : IMG + name;
	}

	static String money(double value) {
		return String.format(Locale.US, "%.2f", value);
	}

	private static String cash(JSONObject m) throws JSONException {
		return money(m.getDouble("cash_left"));
	}

	/** {"data": [...]} of every row, through view. */
	private static JSONObject data(List<JSONObject> rows, View view) throws Exception {
		JSONArray data = new JSONArray();
		for (JSONObject row : rows) {
			data.put(view.view(row));
		}
		return row("data", data);
	}

	/** One page of rows by "page" (0 and 1 both the first) and "count" (10 if absent), with total_number. */
	private static JSONObject page(List<JSONObject> rows, Map<String, String> p, View view) throws Exception {
		int page = Math.max(1, Integer.parseInt(s(p, "page").isEmpty() ? "1" : s(p, "page")));
		int count = Integer.parseInt(s(p, "count").isEmpty() ? "10" : s(p, "count"));
		int from = Math.min(rows.size(), (page - 1) * count);
		return data(rows.subList(from, Math.min(rows.size(), from + count)), view).put("total_number", rows.size());
	}

	/** The member whose member_id and token the request carries; 1009 when they don't match. */
	private JSONObject me(Map<String, String> p) throws Fail {
		JSONObject m = find("members", "member_id", s(p, "member_id"));
		if (m == null || s(p, "token").isEmpty() || !s(p, "token").equals(m.optString("token"))) {
			throw new Fail("1009", "登录已过期，请重新登录");
		}
		return m;
	}

	/** The logged-in member on routes guests may call too. */
	private JSONObject viewer(Map<String, String> p) throws Fail {
		return p.containsKey("member_id") && p.containsKey("token") ? me(p) : null;
	}

	private JSONObject member(String id) throws Fail {
		JSONObject m = find("members", "member_id", id);
		if (m == null) {
			throw new Fail("0001", "用户不存在");
		}
		return m;
	}

	private JSONObject friend(JSONObject m, Map<String, String> p) throws Exception {
		JSONObject f = member(s(p, "friend_id"));
		if (!friends(m, f)) {
			throw new Fail("0001", "TA还不是你的好友");
		}
		return f;
	}

	private boolean friends(JSONObject a, JSONObject b) {
		return !filter(t("friends"), r -> pair(r, a, b)).isEmpty();
	}

	private static boolean pair(JSONObject r, JSONObject a, JSONObject b) throws JSONException {
		String x = a.getString("member_id"), y = b.getString("member_id");
		return (r.getString("member_id").equals(x) && r.getString("friend_id").equals(y))
				|| (r.getString("member_id").equals(y) && r.getString("friend_id").equals(x));
	}

	/** A row of table with idKey == id held by the member; 0001 otherwise. */
	private JSONObject mine(String table, String idKey, String id, JSONObject m) throws Fail {
		JSONObject row = find(table, idKey, id);
		if (row == null || !row.optString("member_id").equals(m.optString("member_id"))) {
			throw new Fail("0001", "记录不存在");
		}
		return row;
	}

	/** The coupons or cards by comma-joined ids, each held by the member, unused and unexpired. */
	private List<JSONObject> usable(JSONObject m, String table, String idKey, String ids) throws Exception {
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (String id : ids(Map.of("ids", ids), "ids")) {
			JSONObject b = mine(table, idKey, id, m);
			if (b.getInt("used") == 1 || b.getInt("expired") == 1) {
				throw new Fail("0001", "已使用或已过期的不能送出");
			}
			items.add(b);
		}
		if (items.isEmpty()) {
			throw new Fail("0001", "请至少选择一张");
		}
		return items;
	}

	private JSONObject post(Map<String, String> p) throws Fail {
		JSONObject post = find("posts", "act_id", s(p, "act_id"));
		if (post == null) {
			throw new Fail("0001", "信息已被删除");
		}
		return post;
	}

	private JSONObject offer(Map<String, String> p, int type) throws Exception {
		JSONObject o = find("offers", "act_id", s(p, "act_id"));
		if (o == null || o.getInt("type") != type) {
			throw new Fail("0001", "活动不存在");
		}
		return o;
	}

	private JSONObject shop(JSONObject offer) throws JSONException {
		return find("shops", "business_id", offer.getString("business_id"));
	}

	private int left(JSONObject o) throws JSONException {
		return o.getInt("total") - o.getJSONArray("shared").length();
	}

	/** Seconds until the offer opens, counted from the server's start. */
	private long leftTime(JSONObject o) throws JSONException {
		return Math.max(0, o.getLong("starts_in") - (System.currentTimeMillis() - mStart) / 1000);
	}

	/** What one share earns: yuan of cash (type 1), a coupon's value (2) or a card's discount (3). */
	private static String reward(JSONObject o) throws JSONException {
		int type = o.getInt("type");
		return type == 1 ? o.getString("reward")
				: type == 2 ? String.valueOf(o.getInt("code_money")) : o.getString("discount");
	}

	private JSONArray tags(JSONObject m) throws JSONException {
		JSONArray ids = m.getJSONArray("tags"), out = new JSONArray();
		for (int i = 0; i < ids.length(); i++) {
			JSONObject tag = find("tags", "tag_id", ids.getString(i));
			if (tag != null) {
				out.put(row("tag_id", tag.getString("tag_id"), "tag_name", tag.getString("tag_name")));
			}
		}
		return out;
	}

	private JSONObject profile(JSONObject m) throws JSONException {
		JSONObject city = find("cities", "city_id", m.getString("city_id"));
		return row("member_id", m.getString("member_id"), "nickname", m.getString("nickname"), "avatar",
				img(m.getString("avatar")), "sign", m.getString("sign"), "rank", m.getString("rank"), "city_id",
				m.getString("city_id"), "city_name", city == null ? "" : city.getString("city_name"), "cash_left", cash(m),
				"tags", tags(m));
	}

	/** The plain text of an encrypted field, under the request's "key"; null when it doesn't decrypt. */
	private static String plain(Map<String, String> p, String field) {
		try {
			return EncriptUtils.decrypt(s(p, field), EncriptUtils.getEncriptKey(s(p, "key")));
		} catch (Exception e) {
			return null;
		}
	}

	private static void checkPay(JSONObject m, Map<String, String> p, String field) throws Exception {
		if (m.getString("pay_password").isEmpty()) {
			throw new Fail("2001", "请先设置支付密码");
		}
		if (!m.getString("pay_password").equals(plain(p, field))) {
			throw new Fail("2002", "支付密码错误");
		}
	}

	/** The request's "cash", positive and within the member's balance. */
	private static double amount(Map<String, String> p, JSONObject m) throws Exception {
		double cash;
		try {
			cash = Math.round(Double.parseDouble(s(p, "cash")) * 100) / 100.0;
		} catch (NumberFormatException e) {
			throw new Fail("0001", "请输入正确的金额");
		}
		if (cash <= 0) {
			throw new Fail("0001", "请输入正确的金额");
		}
		if (cash > m.getDouble("cash_left") + 1e-9) {
			throw new Fail("2003", "余额不足");
		}
		return cash;
	}

	/** Moves the request's cash from one member to another after checking the payer's pay password. */
	private String transfer(JSONObject from, JSONObject to, Map<String, String> p, String what) throws Exception {
		checkPay(from, p, "pay_password");
		double cash = amount(p, from);
		pay(from, -cash, what + "给" + to.getString("nickname"));
		pay(to, cash, from.getString("nickname") + what);
		return money(cash);
	}

	/** Changes the balance by amount and writes the change to the member's cash history. */
	private void pay(JSONObject m, double amount, String title) throws JSONException {
		double left = Math.round((m.getDouble("cash_left") + amount) * 100) / 100.0;
		m.put("cash_left", left);
		t("cash_log").add(0, row("member_id", m.getString("member_id"), "title", title, "amount",
				(amount >= 0 ? "+" : "") + money(amount), "add_time", now(), "cash_left", money(left)));
	}

	/** A new message to a member: type 1 friend request, 2 reward request (both answerable), 3 notice. */
	private JSONObject message(JSONObject to, int type, JSONObject from, String title, String content) throws JSONException {
		boolean request = type != 3;
		JSONObject msg = row("message_id", nextId(), "member_id", to.getString("member_id"), "type", type, "friend_id",
				from.getString("member_id"), "title", title, "content", content, "remark", "", "img_url",
				request ? from.getString("avatar") : "", "add_time", now(), "status", 0, "read", 0, "yes_btn",
				request ? (type == 1 ? "同意" : "打赏") : "", "no_btn", request ? "忽略" : "", "description", "");
		t("messages").add(0, msg);
		return msg;
	}

	/** The member's unanswered request of this type from friendId (and with msgId when given). */
	private JSONObject request(JSONObject m, int type, String friendId, String msgId) throws Exception {
		for (JSONObject msg : where("messages", "member_id", m.getString("member_id"))) {
			if (msg.getInt("type") == type && msg.getString("friend_id").equals(friendId) && msg.getInt("status") == 0
					&& (msgId == null || msg.getString("message_id").equals(msgId))) {
				return msg;
			}
		}
		throw new Fail("0001", "该请求已处理");
	}

	/** Marks an answerable message answered: status 1 agreed, 2 ignored. */
	private static void settle(JSONObject msg, int status, String description) throws JSONException {
		if (msg != null) {
			msg.put("status", status).put("description", description).put("read", 1);
		}
	}
}
