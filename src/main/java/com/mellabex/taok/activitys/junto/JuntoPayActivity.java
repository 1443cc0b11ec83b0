/*
 * Collects an amount and a note, trims the amount to at most two decimal places and the note to 20
 * characters, and then acts on the complete button. The FROM extra, read when the views are bound,
 * picks the path. With 0, the amount is prefilled and a password dialog leads to pay(), which
 * sends the request through PayProtocol and opens PaySucceedActivity on success. Any other value
 * builds a pay-request JSON for JuntoPayCodeActivity. The mPaying flag is shared between the
 * dialog listener and the request callbacks.
 */
package com.mellabex.taok.activitys.junto;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.mellabex.taok.R;
import com.mellabex.taok.base.BaseActivity;
import com.mellabex.taok.protocols.ProtocolAbs;
import com.mellabex.taok.protocols.pay.PayProtocol;
import com.mellabex.taok.utils.TestUtils;
import com.mellabex.taok.widgets.dialog.InputPayPasswordDialog;
import com.mellabex.taok.widgets.layout.TopBar;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;

/**
 * Takes an amount and an optional note. It then opens JuntoPayCodeActivity with a JSON payload
 * built from them, to be shown as a QR code. Started by the scanner with FROM 0 and the scanned
 * member's ID (and MONEY when the code has one), it pays that member instead.
 */
public class JuntoPayActivity extends BaseActivity {
    TopBar mTopBar;
    EditText mMoney,mContent;
    Button mComplete;

    private static final int ACTIVITY_FROM_PAY = 0;
    private static final int ACTIVITY_FROM_TAKE = 1;

    /**
     * Stays -1 when the intent has no FROM extra. In that case bindData sets no hint, and the
     * complete button takes the QR code path, as it does for 1.
     */
    private int mCurrentFrom = -1;
    /** The member paid when FROM is 0. */
    private String mOtherId;
    private InputPayPasswordDialog mDialog;
    /** True while a payment request is out, so a second tap sends nothing. */
    private boolean mPaying;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_junto_pay);
        init();
    }

    @Override
    protected void initContentView() {
        mTopBar = (TopBar) findViewById(R.id.juntoPay_topBar);
        mMoney = (EditText) findViewById(R.id.juntoPay_money_in);
        mContent = (EditText) findViewById(R.id.juntoPay_content_in);
        mComplete = (Button) findViewById(R.id.juntoPay_complete);

        // bindData reads mCurrentFrom, so it relies on this method having run first.
        mCurrentFrom = getIntent().getIntExtra("FROM",-1);
        mOtherId = getIntent().getStringExtra("ID");
    }

    @Override
    protected void setEventListeners() {
        mTopBar.addOnLeftClickListener(new TopBar.OnLeftClickListener() {
            @Override
            public void onLeftClick(View v) {
                finishA();
            }
        });
        mComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // isEditVer has already parsed the amount successfully, so parseDouble below
                // cannot throw here; the catch only covers JSONException from put.
                if(isEditVer()) {
                    try {
                        Double val = Double.parseDouble(mMoney.getText().toString());
                        // The amount is normalised before either path, so a typed "5" becomes
                        // "5.00" and "12.5" becomes "12.50".
                        String str = decimalValue(val);
                        // The pay path stops here; its request goes out only after a valid
                        // password is entered in the dialog.
                        if (mCurrentFrom == ACTIVITY_FROM_PAY) {
                            inputPassword(str);
                            return;
                        }
                        // The payload holds the amount and this user's member id, so whoever scans
                        // the code pays this user. The note travels only as the MARK extra and is
                        // not part of the QR data.
                        JSONObject mJson = new JSONObject();
                        mJson.put("request", "pay");
                        mJson.put("value", str);
                        mJson.put("id", mApplication.mMemberId);
                        Intent intent = new Intent(JuntoPayActivity.this,JuntoPayCodeActivity.class);
                        intent.putExtra("FROM",ACTIVITY_FROM_TAKE);             //由于JuntoPayCodeActivity 展示为收钱二维码 所以这里传 FROM_TAKE
                        intent.putExtra("MONEY",str);
                        intent.putExtra("MARK",mContent.getText().toString());
                        intent.putExtra("DATA",mJson.toString());
                        GoTo(intent,1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        mMoney.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String temp = s.toString();

                // Truncates the input to two decimals. For "12.345" the dot is at 2 and the length
                // is 6, so 6 - 1 - 2 = 3 digits follow the dot and the text is cut to substring(0,
                // 5), which is "12.34".
                if (temp.contains(".")) {
                    int posDot = temp.indexOf(".");
                    int count = temp.length();
                    if (count - 1 - posDot > 2) {
                        String subStr = temp.substring(0, posDot + 3);
                        // setText fires this watcher again, but the shortened text has only two
                        // decimals, so the second pass changes nothing; setSelection then puts the
                        // cursor back at the end.
                        mMoney.setText(subStr);
                        mMoney.setSelection(subStr.length());
                    }
                }
            }
        });

        mContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                String temp = s.toString();
                // Caps the note at 20 characters, so a paste of 25 is cut to its first 20. The
                // setText below re-enters this watcher once, and that pass finds the length within
                // the cap.
                int MAX_LENGTH = 20;
                if (s.length() > MAX_LENGTH) {
                    //截取新字符串
                    String newStr = temp.substring(0, MAX_LENGTH);
                    mContent.setText(newStr);
                    // 新字符串的长度
                    mContent.setSelection(newStr.length());
                }
            }
        });
    }



    /**
     * Returns false and shows a toast when the amount is empty, unparsable or parses to zero. Returns true
     * otherwise.
     */
    private boolean isEditVer() {
        boolean result = false;
        String mValue = mMoney.getText().toString();

        if(TextUtils.isEmpty(mValue)) {
            showToast2s(JuntoPayActivity.this,"请输入金额");
            return result;
        }

        Double val;
        try {
            val = Double.parseDouble(mValue);
        } catch (NumberFormatException e) {
            showToast2s(JuntoPayActivity.this,"请输入金额");
            return result;
        }
        // The Double is unboxed for the comparison, so "0", "0.0" and "0.00" are all rejected as
        // zero.
        if(val == 0) {
            showToast2s(JuntoPayActivity.this,"请输入金额");
            return result;
        }

        result = true;
        return result;
    }

    @Override
    protected void request() {
    }

    /**
     * Asks for the pay password; the dialog stays open on a wrong entry or a refused payment.
     */
    private void inputPassword(final String value) {
        mDialog = new InputPayPasswordDialog(this, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is cleared in both the response and the error callback, so a failed
                // request lets the user try again.
                if (mPaying)
                    return;
                // The dialog hands the entered password over as the clicked view's tag.
                String password = (String) v.getTag();
                // Emptiness is checked before format, so an empty entry gets the empty-password
                // message rather than the format one.
                if (TestUtils.isEmpty(password)) {
                    showToastShort(getActivity(), getResources().getString(R.string.pay_password_cannot_be_empty));
                } else if (!TestUtils.isPasswordFormat(password)) {
                    showToastShort(getActivity(), getResources().getString(R.string.pay_password_limit_toast));
                } else {
                    pay(value, password);
                }
            }
        }, false);
        mDialog.show();
    }

    /** Pays value to mOtherId through /pay/scanPay, then shows PaySucceedActivity. */
    private void pay(final String value, String password) {
        // Set before the request is sent, so the dialog listener drops any tap made while the
        // request is pending.
        mPaying = true;
        final PayProtocol protocol = new PayProtocol();
        protocol.requestData(this, protocol.getUrl(), protocol.getParams(mOtherId, value, password),
                new ProtocolAbs.OnRespnseListener() {
                    @Override
                    public void onResponse(boolean success, String result) {
                        mPaying = false;
                        if (success) {
                            // The dialog is dismissed only on success. On a refused payment it
                            // stays open and the server's message is shown as a toast, so the user
                            // can re-enter the password.
                            mDialog.dismiss();
                            Bundle bundle = new Bundle();
                            // PaySucceedActivity reads FROM 0 as a payment and shows VALUE as the
                            // amount spent.
                            bundle.putInt("FROM", ACTIVITY_FROM_PAY);
                            bundle.putString("VALUE", value);
                            startActivityF(JuntoPayActivity.this, PaySucceedActivity.class, bundle);
                        } else {
                            showToastShort(getActivity(), protocol.getResaultMsg(result));
                        }
                    }
                }, new ProtocolAbs.OnErrorListener() {
                    @Override
                    public void onError(VolleyError error) {
                        mPaying = false;
                        // networkResponse is null when no response was received
                        if (error.networkResponse != null)
                            showToastShort(getActivity(), new String(error.networkResponse.data));
                    }
                });
    }

    @Override
    protected void bindData() {

        // Only the pay path prefills the amount, from the MONEY extra. A missing extra leaves the
        // field empty.
        if(mCurrentFrom == ACTIVITY_FROM_PAY) {
            mMoney.setHint("请输入付款金额");
            mTopBar.setTitle("付款");
            mMoney.setText(getIntent().getStringExtra("MONEY"));
        }else if(mCurrentFrom == ACTIVITY_FROM_TAKE) {
            mMoney.setHint("请输入收钱金额");
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * 将金额处理为小数点后两位数
     * */
    private String decimalValue(Double d) {
        String result = "";
        // BigDecimal.valueOf goes through Double.toString, so 5 gives "5.0" and 12.34 gives
        // "12.34"; toPlainString then drops any exponent.
        StringBuffer sb = new StringBuffer(BigDecimal.valueOf(d).toPlainString());
        String temp = sb.toString();
        // Works on the plain, never scientific, form of the value. For 5 that is "5.0", one digit
        // after the dot, so a "0" is appended to give "5.00". "12.34" is returned unchanged.
        if (temp.contains(".")) {
            int index = temp.indexOf(".");
            int point = temp.length() - 1 - index;
            if (point == 1) {
                result = sb.append("0").toString();
            } else if (point < 1) {
                result = "0.00";
            }else{
                result = sb.toString();
            }
        } else {
            // There is no dot only when the plain form is a whole number. For example, 1e20 has
            // the Double.toString form "1.0E20" and prints as 100000000000000000000, so ".00" is
            // appended.
            result = sb.append(".00").toString();
        }
        return result;
    }
}
