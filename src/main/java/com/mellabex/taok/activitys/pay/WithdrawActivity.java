/*
 * Lets the user withdraw part of an available balance to a payout account given by account name
 * and holder name. The launching intent gives the balance and an info text. On start the screen
 * also loads saved accounts from /my/accountList; if any come back, a button appears that opens
 * HistoryPayCountActivity, whose result fills in both fields. The complete button checks the
 * input, then asks for the pay password in a dialog and posts everything to /member/applyWithdraw.
 * mOperatingFlag stays true while a submission is being handled, so repeated taps in the dialog
 * send nothing. On success a dialog confirms the withdrawal and the screen closes with RESULT_OK.
 */
package com.mellabex.taok.activitys.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.mellabex.taok.R;
import com.mellabex.taok.base.BaseActivity;
import com.mellabex.taok.bean.PayAccountBean;
import com.mellabex.taok.bean.RtnListBean;
import com.mellabex.taok.protocols.ProtocolAbs;
import com.mellabex.taok.protocols.my.CashProtocol;
import com.mellabex.taok.utils.CommonUtils;
import com.mellabex.taok.utils.TestUtils;
import com.mellabex.taok.widgets.dialog.InputPayPasswordDialog;
import com.mellabex.taok.widgets.dialog.SimpleDialog;
import com.mellabex.taok.widgets.layout.TopBar;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class WithdrawActivity extends BaseActivity {
    private String TAG = "WithdrawActivity.class";
    private TopBar mTopBar;
    private EditText mAccountEdt;
    private EditText mNameEdt;
    private EditText mWithdrawCashEdt;
    private Button mCompleteBtn;
    private ImageView mMoreAccountImg;
    private TextView mWithdrawTv;
    private CashProtocol mCashProtocol;

    /**
     * This comes from the CASH_LEFT extra; if it is missing the value stays 0, so every positive
     * amount fails the balance check.
     */
    private double mCashLeft = 0;
    private String mWithdrawInfo;
    /**
     * This stays null until the account list loads. It is passed unchanged to the history screen.
     */
    private ArrayList<PayAccountBean> mPayAccountList;
    /**
     * Rounds amounts to two decimal places, both for validation and for the success message.
     */
    private DecimalFormat df = new DecimalFormat("0.00");
    private boolean mOperatingFlag = false;

    /**
     * The dialog is kept so the success callback can dismiss it.
     */
    private InputPayPasswordDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_widthdraw);
        mCashProtocol = new CashProtocol();
        init();
    }

    @Override
    protected void initContentView() {
        mTopBar = (TopBar) findViewById(R.id.widthdraw_topBar);
        mAccountEdt = (EditText) findViewById(R.id.pay_account_edt);
        mNameEdt = (EditText) findViewById(R.id.pay_account_name_edt);
        mWithdrawCashEdt = (EditText) findViewById(R.id.withdraw_cash_edt);
        mCompleteBtn = (Button) findViewById(R.id.widthdraw_complete);
        mMoreAccountImg = (ImageView) findViewById(R.id.more_pay_account_img);
        mWithdrawTv = (TextView) findViewById(R.id.withdraw_info_tv);
    }

    @Override
    protected void setEventListeners() {
        mTopBar.addOnLeftClickListener(new TopBar.OnLeftClickListener() {

            @Override
            public void onLeftClick(View v) {
                finishA();
            }
        });
        mCompleteBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (testWithDrawValid()) {
                    dialog = new InputPayPasswordDialog(getActivity(), null, new View.OnClickListener() {
                        public void onClick(View v) {
                            // The flag is set before the password is checked. It is cleared on
                            // each local rejection and in both network callbacks, so a tap made
                            // while a request is pending is ignored.
                            if (!mOperatingFlag) {
                                mOperatingFlag = true;
                                // The dialog hands over the typed password as the tag of the
                                // clicked view.
                                String mInputPassword = (String) v.getTag();
                                if (TestUtils.isEmpty(mInputPassword)) {
                                    Toast.makeText(getActivity(), getResources().getString(R.string.pay_password_cannot_be_empty),
                                            2000).show();
                                    mOperatingFlag = false;
                                } else if (!TestUtils.isPasswordFormat(mInputPassword)) {
                                    Toast.makeText(getActivity(), getResources().getString(R.string.pay_password_limit_toast), 2000)
                                            .show();
                                    mOperatingFlag = false;
                                } else {
                                    withdrawRequest(mInputPassword);

                                }
                            }
                        }
                    }, false);
                    dialog.show();
                }
            }
        });
        mMoreAccountImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle mBundle = new Bundle();
                mBundle.putParcelableArrayList("PAY_ACCOUNT_LIST", mPayAccountList);
                startForResult(getActivity(), HistoryPayCountActivity.class, mBundle, 1);
            }
        });
    }

    /**
     * The request reads the fields as they are at send time, not as they were when
     * testWithDrawValid ran.
     */
    private void withdrawRequest(String mInputPassword) {
        mCashProtocol.requestData(getActivity(), "/member/applyWithdraw", mCashProtocol.getWithdrawParams(getActivity(),
                mAccountEdt.getText().toString(), mNameEdt.getText().toString(),
                mWithdrawCashEdt.getText().toString(), mInputPassword), new ProtocolAbs.OnRespnseListener() {
            @Override
            public void onResponse(boolean success, String result) {
                mOperatingFlag = false;
                if (success) {
                    dialog.dismiss();
					String cashStr = mWithdrawCashEdt.getText().toString();
					// The amount is shown in df's format, for example "12.5" becomes "12.50". The
					// account is passed through CommonUtils.encodePayAccount before it is shown.
					String msg = String.format("您已成功转出%s元到支付宝(%s)账号，预计3个工作日到账", df.format(Double.valueOf(cashStr)), CommonUtils.encodePayAccount(mAccountEdt.getText().toString()));
					new SimpleDialog(getActivity(), msg,
							null, null, "确定", null, new android.view.View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// RESULT_OK tells the calling screen that a withdrawal went
									// through.
									setResult(RESULT_OK);
									finishA();
								}
							}, 1).show();
                } else {
                    showToastShort(getActivity(), mCashProtocol.getResaultMsg(result));
                }
            }
        }, new ProtocolAbs.OnErrorListener() {

            @Override
            public void onError(VolleyError error) {

                mOperatingFlag = false;
                showToastShort(getActivity(), error.networkResponse != null
                        ? new String(error.networkResponse.data) : String.valueOf(error));
            }
        });
    }

    /**
     * The checks run in order: account, then name, then amount. Only the first problem found is
     * shown.
     */
    private boolean testWithDrawValid() {
        boolean validFlag = true;
        String toast = "";
        if (TextUtils.isEmpty(mAccountEdt.getText())) {
            toast = "请输入支付宝账号";
        } else if (TextUtils.isEmpty(mNameEdt.getText())) {
            toast = "请输入支付宝姓名";
        } else {
            String withdrawCash = mWithdrawCashEdt.getText().toString();
            try {
                // The amount is rounded to two decimals by formatting and parsing it again, for
                // example "100.126" becomes 100.13 before it is compared with the balance. Empty
                // or non-numeric text throws, and that leads to the invalid-amount message.
                double cash = df.parse(df.format(Double.valueOf(withdrawCash))).doubleValue();
                if (cash > mCashLeft) {
                    toast = "提现金额不可超过可用余额";
                }
            } catch (Exception e) {
                toast = "请输入正确的提现金额";
            }
        }

        // An empty toast string means every check passed.
        if (!toast.isEmpty()) {
            validFlag = false;
            showToast(getActivity(), toast, 2000);
        }
        return validFlag;
    }

    @Override
    protected void bindData() {
        Bundle mBundle = getIntent().getExtras();
        if (mBundle != null) {
            mCashLeft = mBundle.getDouble("CASH_LEFT");
            mWithdrawInfo = mBundle.getString("WITHDRAW_INFO");
            mWithdrawTv.setText(mWithdrawInfo);
            // %s formats the raw double, so a balance of 100 shows as "100.0" rather than in df's
            // two-decimal form.
            mWithdrawCashEdt.setHint(String.format("可提现余额为%s元", mCashLeft));
        }
        // Saved accounts are requested even when the intent carried no extras.
        updateAccountList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Request code 1 matches the launch of HistoryPayCountActivity from the
                // more-accounts button.
                case 1:
                    Bundle mBundle = data.getExtras();
                    if (mBundle != null) {
                        mAccountEdt.setText(mBundle.getString("ACCOUNT"));
                        mNameEdt.setText(mBundle.getString("NAME"));
                    }
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    protected void request() {

    }


    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * Only a non-empty list is stored, and only then is the more-accounts button shown. The cast
     * lets the list be passed to putParcelableArrayList.
     */
    private void updateAccountList() {
        mCashProtocol.requestData(getActivity(), "/my/accountList", mCashProtocol.getPayAccountListParams(),
                new ProtocolAbs.OnRespnseListener() {
                    @Override
                    public void onResponse(boolean success, String result) {
                        if (success) {
                            RtnListBean<PayAccountBean> rtn = mCashProtocol.getPayAccountList(result);
                            List<PayAccountBean> mTempList = rtn.getList();
                            if (mTempList != null && mTempList.size() > 0) {
                                mPayAccountList = (ArrayList<PayAccountBean>) mTempList;
                                mMoreAccountImg.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // A failed load is only logged; the user sees nothing, and the
                            // more-accounts button is not shown by this response.
                            Log.d(TAG, mCashProtocol.getResaultMsg(result));
                        }
                    }
                }, new ProtocolAbs.OnErrorListener() {
                    @Override
                    public void onError(VolleyError error) {
                        Log.d(TAG, error.networkResponse != null
                                ? new String(error.networkResponse.data) : String.valueOf(error));
                    }
                });
    }
}
