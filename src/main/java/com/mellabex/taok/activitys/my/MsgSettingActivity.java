/*
 * Shows and changes five message settings through toggle buttons, keeping the server and local
 * preferences in agreement. bindData fetches /member/messageSettingInfo, treats each flag equal to
 * 1 as on, and writes it both to a preference key and to its toggle. A tap sends that toggle's
 * index (0–4) and new state to /member/updateMessageSetting. The preference is written only after
 * the server accepts, and a rejection or network error flips the toggle back. The index ties each
 * toggle to its preference key, so onClick and saveSetting must stay aligned, and the keys must
 * match the ones written in bindData.
 */
package com.mellabex.taok.activitys.my;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ToggleButton;

import com.android.volley.VolleyError;
import com.mellabex.taok.R;
import com.mellabex.taok.base.BaseActivity;
import com.mellabex.taok.bean.MsgSettingDetailBean;
import com.mellabex.taok.manager.SharePreferenceManager;
import com.mellabex.taok.protocols.ProtocolAbs;
import com.mellabex.taok.protocols.my.SystemProtocol;
import com.mellabex.taok.widgets.layout.TopBar;

/**
 * 消息设置
 */
public class MsgSettingActivity extends BaseActivity implements View.OnClickListener {
	private TopBar mTopBar;

	private ToggleButton mFriendVer;
    private ToggleButton mRobberyMon;
    private ToggleButton mMoneyNot;
    private ToggleButton mSoundWarn;
    private ToggleButton mShockWarn;

    /**
     * Shared by the initial fetch and every toggle update.
     */
    private SystemProtocol mSystemProtocol;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msgsetting);

        mSystemProtocol = new SystemProtocol();

		init();
	}

	@Override
	protected void initContentView() {
        mTopBar = (TopBar) findViewById(R.id.msgSetting_topBar);
        mFriendVer = (ToggleButton) findViewById(R.id.msgSetting_friend);
        mRobberyMon = (ToggleButton) findViewById(R.id.msgSetting_robbery);
        mMoneyNot = (ToggleButton) findViewById(R.id.msgSetting_moneyNotice);
        mSoundWarn = (ToggleButton) findViewById(R.id.msgSetting_sound);
        mShockWarn = (ToggleButton) findViewById(R.id.msgSetting_shock);
	}

	@Override
	protected void setEventListeners() {
		mTopBar.addOnLeftClickListener(new TopBar.OnLeftClickListener() {
			@Override
			public void onLeftClick(View view) {
				finishA();
			}
		});
        mFriendVer.setOnClickListener(this);
        mRobberyMon.setOnClickListener(this);
        mMoneyNot.setOnClickListener(this);
        mSoundWarn.setOnClickListener(this);
        mShockWarn.setOnClickListener(this);
	}

	@Override
	protected void bindData() {
        mSystemProtocol.requestData(getActivity(), "/member/messageSettingInfo", mSystemProtocol
                .getMsgSettingDetailParams(getActivity()), new ProtocolAbs.OnRespnseListener() {

            @Override
            public void onResponse(boolean success, String result) {
                if (success) {
                    // Server state overwrites both the cached preferences and the toggles each
                    // time this runs; any flag value other than 1 counts as off.
                    MsgSettingDetailBean bean = mSystemProtocol.getMsgSettingDetailBean(result);

                    SharePreferenceManager.putSpreferenceData_Boolean(getActivity(), "setting_add_friend_ver",
                            bean.getCheckAddFriendFlag() == 1);
                    SharePreferenceManager.putSpreferenceData_Boolean(getActivity(), "setting_allow_rob",
                            bean.getAllowFriendRobFlag() == 1);
                    SharePreferenceManager.putSpreferenceData_Boolean(getActivity(), "setting_monney_info_push",
                            bean.getNoticeEarnMsgFlag() == 1);
                    SharePreferenceManager.putSpreferenceData_Boolean(getActivity(), "setting_voice_remind",
                            bean.getOpenVoiceFlag() == 1);
                    SharePreferenceManager.putSpreferenceData_Boolean(getActivity(), "setting_shake_remind",
                            bean.getOpenVibrationFlag() == 1);

                    mFriendVer.setChecked(bean.getCheckAddFriendFlag() == 1);
                    mRobberyMon.setChecked(bean.getAllowFriendRobFlag() == 1);
                    mMoneyNot.setChecked(bean.getNoticeEarnMsgFlag() == 1);
                    mSoundWarn.setChecked(bean.getOpenVoiceFlag() == 1);
                    mShockWarn.setChecked(bean.getOpenVibrationFlag() == 1);
                } else {
                    showToastShort(getActivity(), mSystemProtocol.getResaultMsg(result));
                }
            }

        }, new ProtocolAbs.OnErrorListener() {

            @Override
            public void onError(VolleyError error) {
                if (error.networkResponse != null) {
                    showToastShort(getActivity(), new String(error.networkResponse.data));
                }
            }

        });
	}

    /**
     * Called from onClick after the ToggleButton has already flipped itself, so getSelectedDes
     * reads the state the user just asked for.
     */
    private void updateSetting(final ToggleButton toggleBtn, final int index) {
        mSystemProtocol.requestData(getActivity(), "/member/updateMessageSetting", mSystemProtocol
                .getMsgSettingParams(getActivity(), index, getSelectedDes(toggleBtn)), new ProtocolAbs.OnRespnseListener() {

            @Override
            public void onResponse(boolean success, String result) {
                if (success) {
                    // The preference is saved only once the server confirms, using the toggle's
                    // current, new state.
                    saveSetting(index, toggleBtn);
                } else {
                    // Restores the state the toggle had before the tap, since the server kept the
                    // old value.
                    toggleBtn.setChecked(!toggleBtn.isChecked());
                    showToastShort(getActivity(), mSystemProtocol.getResaultMsg(result));
                }
            }

        }, new ProtocolAbs.OnErrorListener() {

            @Override
            public void onError(VolleyError error) {
                // The request failed, so the button is flipped back to its previous state.
                toggleBtn.setChecked(!toggleBtn.isChecked());
                if (error.networkResponse != null) {
                    showToastShort(getActivity(), new String(error.networkResponse.data));
                }
            }

        });
    }

    /**
     * Index 0–4 selects the preference key; an index outside that range writes nothing.
     */
    private void saveSetting(int index, ToggleButton toggleBtn) {
        switch (index) {
        case 0:
            SharePreferenceManager.putSpreferenceData_Boolean(getActivity(), "setting_add_friend_ver",
                    toggleBtn.isChecked());
            break;
        case 1:
            SharePreferenceManager.putSpreferenceData_Boolean(getActivity(), "setting_allow_rob",
                    toggleBtn.isChecked());
            break;
        case 2:
            SharePreferenceManager.putSpreferenceData_Boolean(getActivity(), "setting_monney_info_push",
                    toggleBtn.isChecked());
            break;
        case 3:
            SharePreferenceManager.putSpreferenceData_Boolean(getActivity(), "setting_voice_remind",
                    toggleBtn.isChecked());
            break;
        case 4:
            SharePreferenceManager.putSpreferenceData_Boolean(getActivity(), "setting_shake_remind",
                    toggleBtn.isChecked());
            break;
        }
    }

    /**
     * Encodes the toggle for the request as "1" when checked and "0" otherwise; for example,
     * switching sound on sends index 3 with "1".
     */
    private String getSelectedDes(ToggleButton toggleBtn) {
        String des = "0";
        if (toggleBtn.isChecked()) {
            des = "1";
        }
        return des;
    }

	@Override
	protected void request() {

	}

	@Override
	public Activity getActivity() {
		return this;
	}

    @Override
    public void onClick(View view) {
        // The indices passed here must match the preference keys chosen in saveSetting.
        switch (view.getId()) {
        case R.id.msgSetting_friend:
            updateSetting(mFriendVer, 0);
            break;
        case R.id.msgSetting_robbery:
            updateSetting(mRobberyMon, 1);
            break;
        case R.id.msgSetting_moneyNotice:
            updateSetting(mMoneyNot, 2);
            break;
        case R.id.msgSetting_sound:
            updateSetting(mSoundWarn, 3);
            break;
        case R.id.msgSetting_shock:
            updateSetting(mShockWarn, 4);
            break;
        }
    }
}
