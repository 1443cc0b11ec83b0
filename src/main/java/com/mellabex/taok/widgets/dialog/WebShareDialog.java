/*
 * Bottom sheet offering share targets in a horizontally scrolling grid. onCreate inflates the
 * layout, wires the cancel and item clicks, and fills the grid from WebShareAdapter with four
 * items per screen. toggle() applies the bottom, full-width position and animation and then shows
 * or hides the sheet. A tap on an item is mapped by its position to one method of the registered
 * onWebShareListener.
 */
package com.mellabex.taok.widgets.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.mellabex.taok.R;
import com.mellabex.taok.adapters.WebShareAdapter;
import com.mellabex.taok.widgets.view.HorizontalScrollGridView;

public class WebShareDialog extends Dialog {

    private Context context;
    private Activity activity;
    private Resources mRes;

    private TextView mTvCancle;
    private HorizontalScrollGridView mGallery;
    private WebShareAdapter mAdapter;
    private onWebShareListener mL;

    /**
     * The context must be an Activity, because it is cast here and passed to the grid for sizing.
     */
    public WebShareDialog(Context context) {
        super(context, R.style.select_image_dialog_theme);
        this.context = context;
        this.activity = (Activity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_web);
        // 取得ID
        mTvCancle = (TextView) findViewById(R.id.dialog_web_share_cancle);
        mGallery = (HorizontalScrollGridView) findViewById(R.id.dialog_web_share_gallery);
        mTvCancle.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dismiss();
            }
        });
        mGallery.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no listener set, item taps are ignored and the sheet stays open; an item
                // tap never dismisses it here.
                if (mL != null) {
                    // Position order must match the adapter's item order: positions 0 to 4 map to
                    // the five listener methods, and any further position is ignored.
                    switch (position) {
                    case 0:
                        mL._sina();
                        break;
                    case 1:
                        mL._tecent();
                        break;
                    case 2:
                        mL._circle();
                        break;
                    case 3:
                        mL._qq();
                        break;
                    case 4:
                        mL._qzone();
                        break;
                    default:
                        break;
                    }
                }
            }

        });
        // 设置Gallery的Adapter
        setGallery();
        // A touch outside the sheet cancels it.
        setCanceledOnTouchOutside(true);
    }

    private void setGallery() {
        WebShareAdapter mAdapter = new WebShareAdapter(context);
        // The item count is taken from the same adapter instance that is set, so the two stay in
        // step.
        mGallery.setAdapter(activity, mAdapter, mAdapter.getCount());
        // Requests four items per screen width, given the total count.
        mGallery.setNumsInScreen(activity, 4f, mAdapter.getCount());
    }

    public void setOnWebShareListener(onWebShareListener l) {
        // A null argument is ignored, so once a listener is set it cannot be cleared through this
        // method.
        if (l != null) {
            mL = l;
        }
    }

    /**
     * 设置显示的位置和动画设置
     */
    private void setShowLocation() {
        Window window = getWindow();
        // 设置显示位置和动画
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setWindowAnimations(R.style.bottom_dialog_animation);

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    public void toggle() {
        // Reapplied on every toggle, so it overrides any window settings made elsewhere between
        // calls.
        setShowLocation();
        if (isShowing()) {
            dismiss();
        } else {
            show();
        }
    }

    /**
     * 不同的社交平台的分享接口。
     */
    public interface onWebShareListener {
        public void _sina();

        public void _tecent();

        public void _circle();

        public void _qq();

        public void _qzone();
    }
}
