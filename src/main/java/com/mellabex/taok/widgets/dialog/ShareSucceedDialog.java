/*
 * Shows a share-succeeded dialog with an amount and a unit passed to the constructor. A cancel
 * image dismisses it, and a collect area calls the registered OnCollectListener. The texts are
 * applied in onCreateView, so they must be given at construction; null or empty values keep the
 * layout's own text.
 */
package com.mellabex.taok.widgets.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellabex.taok.R;

public class ShareSucceedDialog extends BaseDialog {
    private OnCollectListener listener = null;

    private ImageView mCancle;
    private TextView mMoney;
    private TextView mUnit;
    private LinearLayout mCollect;

    private String mStrValue;
    private String mStrUnit;

    public ShareSucceedDialog(Context context, String money, String unit) {
        super(context, false);
        mStrValue = money;
        mStrUnit = unit;
    }

    /**
     * Null is ignored, and a later non-null listener replaces an earlier one.
     */
    public void setOnCollectListener(OnCollectListener l) {
        if (l != null) {
            listener = l;
        }

    }

    @Override
    protected View onCreateView() {
        View mView = getView(R.layout.dialog_share_successed);
        mCancle = (ImageView) mView.findViewById(R.id.dialog_share_succeed_cancle);
        mMoney = (TextView) mView.findViewById(R.id.dialog_share_succeed_money);
        mUnit = (TextView) mView.findViewById(R.id.dialog_share_succeed_unit);
        mCollect = (LinearLayout) mView.findViewById(R.id.dialog_share_succeed_collectLay);

        if (!TextUtils.isEmpty(mStrValue)) {
            mMoney.setText(mStrValue);
        }

        if (!TextUtils.isEmpty(mStrUnit)) {
            mUnit.setText(mStrUnit);
        }

        mCancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The dialog stays open after a collect tap; the listener decides what happens next.
        mCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCollect();
                }
            }
        });

        return mView;
    }

    /**
     * Called on each tap of the collect area, but only while a listener is set.
     */
    public interface OnCollectListener {
        void onCollect();
    }

}
