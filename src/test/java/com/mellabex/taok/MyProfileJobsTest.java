/*
 * Walks through the My tab's profile: the summary on MainActivity, then MorePersonalInfoActivity
 * and the editors it opens for avatar, nickname, signature, labels and city. Each editor is driven
 * through its top bar's right button or a row tap and checked against the fake server's member
 * record. Its result is then handed back with result() so the profile screen can be checked as
 * well. Where the My tab itself must show the change, backToMyTab pauses and resumes MainActivity
 * so that it reloads the profile.
 */
package com.mellabex.taok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mellabex.taok.activitys.main.CropActivity;
import com.mellabex.taok.activitys.main.MainActivity;
import com.mellabex.taok.activitys.main.MyCouponsActivity;
import com.mellabex.taok.activitys.my.CashDetailsActivity;
import com.mellabex.taok.activitys.my.ModifyCityActivity;
import com.mellabex.taok.activitys.my.ModifyInfoActivity;
import com.mellabex.taok.activitys.my.MorePersonalInfoActivity;
import com.mellabex.taok.activitys.my.PersonalLabelsActivity;
import com.mellabex.taok.activitys.my.SettingsActivity;
import com.mellabex.taok.activitys.my.WebViewActivity;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The My tab's profile jobs: the summary, and editing avatar, nickname, signature, labels and city. */
public class MyProfileJobsTest extends MyTabBase {

	@Test
	public void summaryShowsProfileAndOpensItsRows() throws Exception {
		// The summary is filled from the member's profile: title, signature, a balance shown with
		// two decimals, and two labels as the first children of the labels layout.
		MainActivity main = myTab();
		assertEquals("掌柜", text(main, R.id.my_designation));
		assertEquals("每天都有好心情", text(main, R.id.my_description));
		assertEquals("88.50", text(main, R.id.my_money_total));
		ViewGroup labels = (ViewGroup) main.findViewById(R.id.my_labels_layout);
		assertEquals("美食", ((TextView) labels.getChildAt(0)).getText().toString());
		assertEquals("开朗", ((TextView) labels.getChildAt(1)).getText().toString());

		// Each summary row is checked only by the screen it starts and, where one is set, by the
		// extra naming the caller or the URL to load.
		click(main.findViewById(R.id.my_cash_layout));
		next(CashDetailsActivity.class);
		click(main.findViewById(R.id.my_coupon_layout));
		assertEquals("FromMyFragment", next(MyCouponsActivity.class).getIntent().getStringExtra("FROM"));
		click(main.findViewById(R.id.my_menu_about));
		assertEquals("http://m.app.example/api/system/about", next(WebViewActivity.class).getIntent().getStringExtra("URL"));
		rightButton(main, R.id.my_topBar);
		next(SettingsActivity.class);
	}

	@Test
	public void avatarFromAlbumIsCroppedAndUploaded() throws Exception {
		// the phone's storage, where the crop is saved
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = myTab();
		click(main.findViewById(R.id.my_info_more_layout));
		// The profile screen is built from its own controller rather than taken with next(). The
		// crop comes back as a new intent, and only the controller can deliver it with newIntent.
		ActivityController<MorePersonalInfoActivity> more = Robolectric.buildActivity(MorePersonalInfoActivity.class,
				awaitNextIntent()).setup();
		assertTrue(await(() -> "alice".equals(text(more.get(), R.id.my_nick_content))));
		assertEquals("北京", text(more.get(), R.id.my_city_content));

		click(more.get().findViewById(R.id.my_avatar_more));
		// The album choice in the image-source dialog must start an ACTION_PICK intent. Its answer
		// is faked below with a real 60 by 40 PNG written to a temp file.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_select_image_store));
		Intent pick = awaitNextIntent();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File photo = File.createTempFile("photo", ".png");
		BufferedImage image = new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB);
		ImageIO.write(image, "png", photo);
		// The picked file's URI is returned as the result data. idle() lets the screen handle it
		// and start CropActivity, whose PATH extra must equal that file's path.
		shadowOf(more.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		idle();

		CropActivity crop = next(CropActivity.class);
		assertEquals(photo.getPath(), crop.getIntent().getStringExtra("PATH"));
		rightButton(crop, R.id.crop_topBar);
		// the crop is saved on a worker, then the profile screen (singleTask) gets it as a new intent
		assertTrue(await(crop::isFinishing));
		Intent back = awaitNextIntent();
		assertEquals("Crop", back.getStringExtra("FROM"));
		more.newIntent(back);
		// The upload is checked through the server's avatar value, which must start with "avatar",
		// and the saved crop through the file at the returned PATH not being empty.
		assertTrue(await(() -> mServer.member("alice").optString("avatar").startsWith("avatar")));
		assertTrue(new File(back.getStringExtra("PATH")).length() > 0);
	}

	@Test
	public void nicknameAndSignatureAreChecked() throws Exception {
		MainActivity main = myTab();
		click(main.findViewById(R.id.my_info_more_layout));
		MorePersonalInfoActivity more = next(MorePersonalInfoActivity.class);
		assertTrue(await(() -> "alice".equals(text(more, R.id.my_nick_content))));

		click(more.findViewById(R.id.my_nick_more));
		ModifyInfoActivity nick = next(ModifyInfoActivity.class);
		assertEquals("alice", ((EditText) nick.findViewById(R.id.nick_content_et)).getText().toString());
		((EditText) nick.findViewById(R.id.nick_content_et)).setText("a");
		// A one-letter nickname is refused by the editor with the nick_is_illegal text, read right
		// after the tap.
		rightButton(nick, R.id.modify_info_topBar);
		assertEquals(main.getString(R.string.nick_is_illegal), toast());
		((EditText) nick.findViewById(R.id.nick_content_et)).setText("bob");
		rightButton(nick, R.id.modify_info_topBar);
		// bob is another member's nickname, so this refusal is waited for as a reply rather than
		// read at once.
		assertTrue(await(() -> "昵称已被使用".equals(toast())));
		((EditText) nick.findViewById(R.id.nick_content_et)).setText("爱丽丝");
		rightButton(nick, R.id.modify_info_topBar);
		// An accepted nickname finishes the editor; result() passes its result intent to the
		// profile screen, which then shows the new name.
		assertTrue(await(nick::isFinishing));
		result(more, nick);
		assertEquals("爱丽丝", text(more, R.id.my_nick_content));

		click(more.findViewById(R.id.my_sign_more));
		// The signature uses the same ModifyInfoActivity through its own field, sign_content_et,
		// when opened from the signature row.
		ModifyInfoActivity sign = next(ModifyInfoActivity.class);
		((EditText) sign.findViewById(R.id.sign_content_et)).setText("周末去爬山");
		rightButton(sign, R.id.modify_info_topBar);
		assertTrue(await(sign::isFinishing));
		result(more, sign);
		assertEquals("周末去爬山", text(more, R.id.my_sign_content));

		// Neither change reaches the My tab until backToMyTab makes MainActivity reload the
		// profile.
		backToMyTab();
		assertTrue(await(() -> "爱丽丝".equals(text(main, R.id.my_nickName))));
		assertEquals("周末去爬山", text(main, R.id.my_description));
	}

	@Test
	public void labelsArePickedAddedAndSaved() throws Exception {
		MainActivity main = myTab();
		click(main.findViewById(R.id.my_info_more_layout));
		MorePersonalInfoActivity more = next(MorePersonalInfoActivity.class);
		// The profile's two labels are waited for before editing, so the chosen set starts at two.
		assertTrue(await(() -> ((ViewGroup) more.findViewById(R.id.my_labels_layout)).getChildCount() == 2));

		click(more.findViewById(R.id.my_labels_more));
		PersonalLabelsActivity labels = next(PersonalLabelsActivity.class);
		ListView groups = (ListView) labels.findViewById(R.id.general_label_list);
		assertTrue(await(() -> groups.getAdapter() != null));
		// group 兴趣: 美食 (chosen), 电影, 旅行; pick 电影 as the third
		ViewGroup chips = (ViewGroup) row(groups, 0).findViewById(R.id.flowlayout_label_content);
		// Tapping the second chip of the first group adds it, raising the chosen labels from two
		// to three.
		click(chips.getChildAt(1));
		ViewGroup chosen = (ViewGroup) labels.findViewById(R.id.choosed_labels_layout);
		assertEquals(3, chosen.getChildCount());
		// a fourth is refused, then 美食 is dropped and a new label added
		EditText input = (EditText) labels.findViewById(R.id.my_input_label_edt);
		input.setText("爬山");
		click(labels.findViewById(R.id.my_label_add_btn));
		// With three chosen, adding a fourth is refused with the limit toast, so three is the cap.
		assertEquals(main.getString(R.string.my_label_limited_toast), toast());
		click(chosen.getChildAt(0));
		assertEquals(2, chosen.getChildCount());
		// After one label is removed, a text holding a space and an exclamation mark is refused by
		// the content rule, while the plain form below is accepted.
		input.setText("爬 山!");
		click(labels.findViewById(R.id.my_label_add_btn));
		assertEquals(main.getString(R.string.my_label_content_limited_toast), toast());
		input.setText("爬山");
		click(labels.findViewById(R.id.my_label_add_btn));
		// The added label appears only after a wait, and the server's tags table then holds a row
		// with that name.
		assertTrue(await(() -> chosen.getChildCount() == 3));

		rightButton(labels, R.id.personal_label_topBar);
		assertTrue(await(labels::isFinishing));
		String added = mServer.row("tags", "tag_name", "爬山").getString("tag_id");
		// The member's tags are saved as a JSON array of id strings: the two still chosen, 4 and
		// 2, then the new tag's id read from the tags table, so the order is checked as well as
		// the content.
		assertEquals("[\"4\",\"2\",\"" + added + "\"]", mServer.member("alice").getJSONArray("tags").toString());
		result(more, labels);
		assertEquals(3, ((ViewGroup) more.findViewById(R.id.my_labels_layout)).getChildCount());
		backToMyTab();
		assertTrue(await(() -> ((ViewGroup) main.findViewById(R.id.my_labels_layout)).getChildCount() == 3));
	}

	@Test
	public void citiesAreSortedByPinyinSearchedAndSaved() throws Exception {
		MainActivity main = myTab();
		click(main.findViewById(R.id.my_info_more_layout));
		MorePersonalInfoActivity more = next(MorePersonalInfoActivity.class);
		click(more.findViewById(R.id.my_city_more));
		ModifyCityActivity city = next(ModifyCityActivity.class);
		ListView list = (ListView) city.findViewById(R.id.city_list);
		assertTrue(await(() -> list.getAdapter() != null));
		// 北京 成都 广州 杭州 上海 深圳: a letter header on the first city of each letter
		StringBuilder shown = new StringBuilder();
		// A row shows its letter only when it holds the first city of that letter. 深圳 therefore
		// follows 上海 under the same S with no letter of its own, giving "S上海 深圳".
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View r = row(list, i);
			TextView alpha = (TextView) r.findViewById(R.id.city_alpha_tv);
			shown.append(alpha.getVisibility() == View.VISIBLE ? alpha.getText() : "")
					.append(((TextView) r.findViewById(R.id.city_name_tv)).getText()).append(' ');
		}
		assertEquals("B北京 C成都 G广州 H杭州 S上海 深圳 ", shown.toString());

		((EditText) city.findViewById(R.id.city_search_edt)).setText("shen");
		// Searching for "shen" filters at once, with no wait, down to one row, 深圳; 上海, also under
		// S, is left out.
		assertEquals(1, list.getAdapter().getCount());
		click(row(list, 0).findViewById(R.id.city_name_tv));
		assertTrue(await(city::isFinishing));
		// Tapping the city saves its id to the member and finishes the screen, and after result()
		// the profile shows 深圳.
		assertEquals("4", mServer.member("alice").getString("city_id"));
		result(more, city);
		assertEquals("深圳", text(more, R.id.my_city_content));
	}
}
