/*
 * Shows the outcome of a prize grab in a fixed-width dialog: the type given at construction picks
 * the image, text and button, and the detail button hands the click to the caller's listener
 * before closing. The constructor only stores values, and the views are looked up and filled in
 * onCreate, so the content cannot change after the dialog is first created.
 */
package com.mellabex.taok.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellabex.taok.R;

/**
 * 夺宝抽奖抽取福利返回提示
 */
public class SnatchWelfareResultDialog extends Dialog {
    private ImageView mCloseBtn;
    private ImageView mDesImg;
    private TextView mTitleTv;
    private TextView mContentTv;
    private Button mDetailBtn;
    /**
     * Selects the layout variant in initView: 0 and 1 show the given text with a detail button,
     * and 2 shows a fixed message with the title and button hidden; any other value leaves the
     * layout as inflated.
     */
    private int mDialogType;
    private String mContentStr;
    private View.OnClickListener mDetailClickListener;
    private Context mContext;

    public SnatchWelfareResultDialog(Context context, String contentStr, View.OnClickListener clickListener,
                                     int dialogType) {
        super(context, R.style.SimpleDialogStyle);
        this.mContentStr = contentStr;
        this.mDetailClickListener = clickListener;
        this.mDialogType = dialogType;
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.snatch_welfare_dialog);
        initView();

        WindowManager.LayoutParams params = getWindow().getAttributes();
        WindowManager mWM = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        // Width is 87% of the display width, truncated to whole pixels, so 1080 px gives 939 px;
        // the height stays as the style sets it.
        params.width = (int) (mWM.getDefaultDisplay().getWidth() * 0.87);
        getWindow().setAttributes(params);
        // Touching outside does not close it; the close button and the detail button call
        // dismiss().
        setCanceledOnTouchOutside(false);
    }

    private void initView() {
        mCloseBtn = (ImageView) findViewById(R.id.dialog_close_btn);
        mDesImg = (ImageView) findViewById(R.id.dialog_des_img);
        mTitleTv = (TextView) findViewById(R.id.dialog_title_tv);
        mContentTv = (TextView) findViewById(R.id.dialog_content_tv);
        mDetailBtn = (Button) findViewById(R.id.dialog_detail_btn);

        // 0: 会员卡, 1: 优惠券, 2: 未抢到
        switch (mDialogType) {
            case 0:
                mDesImg.setImageResource(R.drawable.get_vipcard_img);
                mContentTv.setText(mContentStr);
                mDetailBtn.setText("查看会员卡");
                break;
            case 1:
                mDesImg.setImageResource(R.drawable.get_coupon_img);
                mContentTv.setText(mContentStr);
                mDetailBtn.setText("查看优惠券");
                break;
            case 2:
                mDesImg.setImageResource(R.drawable.get_nothing_img);
                mTitleTv.setVisibility(View.GONE);
                mDetailBtn.setVisibility(View.GONE);
                mContentTv.setText("啊哦，来晚一步，被别人抢走了！");
                break;
        }

        mCloseBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mDetailBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The caller's listener runs first, with the button as the view, and then the
                // dialog closes; in type 2 the button is hidden, so the user cannot reach this
                // path.
                mDetailClickListener.onClick(v);
                dismiss();
            }
        });
    }
}
