/*
 * Bottom sheet for choosing where a new avatar comes from: camera, album or cancel. Callers
 * register the two listeners and then call toggle(), which pins the window to the bottom at full
 * width with a slide animation and then shows or hides it. Each option click dismisses first and
 * then fires the matching callback.
 */
package com.mellabex.taok.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.mellabex.taok.R;

/**
 *          头像更新的对话框
 * 
 */

public class UpdateImageDialog extends Dialog implements android.view.View.OnClickListener {

    Context context;

    TextView mTakeCamera;
    TextView mImageStore;
    TextView mCancle;

    /**
     * Both listeners may be null; a camera or album tap with no listener set does nothing and
     * leaves the dialog open.
     */
    OnCameraListener mOnCameraL;
    OnImageStoreListener mOnAlbumL;

    /**
     * 基于指定的对话框主题实例化一个头像更换对话框
     */
    public UpdateImageDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    /**
     * 基于默认对话框主题实例化一个头像更换对话框
     */
    public UpdateImageDialog(Context context) {
        super(context, R.style.select_image_dialog_theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_update_avatar);

        mTakeCamera = (TextView) findViewById(R.id.dialog_select_image_camera);
        mImageStore = (TextView) findViewById(R.id.dialog_select_image_store);
        mCancle = (TextView) findViewById(R.id.dialog_select_image_cancle);

        mTakeCamera.setOnClickListener(this);
        mImageStore.setOnClickListener(this);
        mCancle.setOnClickListener(this);
    }

    /**
     * 设置对话框的样式
     */
    private void setShowLocation() {
        // This works before the first show because a Dialog owns its window from construction;
        // zero decor padding lets the MATCH_PARENT width reach both screen edges.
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

    /**
     * 设置监听者
     */
    public void setOnTakeCameraListener(OnCameraListener l) {
        mOnCameraL = l;
    }

    /**
     * 设置选择相册的Listener
     */
    public void setOnSelectImageStoreListener(OnImageStoreListener l) {
        mOnAlbumL = l;
    }

    /**
     * 切换显示和不显示的状态。
     */
    public void toggle() {
        // The layout is reapplied on every toggle, so settings changed elsewhere on the window are
        // overwritten each time.
        setShowLocation();
        if (isShowing()) {
            dismiss();
        } else {
            show();
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id, since this dialog is the single click listener for all three
        // rows.
        switch (v.getId()) {
        case R.id.dialog_select_image_camera:
            if (mOnCameraL != null) {
                // Dismissed before the callback, so the callback sees the dialog already closing
                // and may show other UI.
                dismiss();
                mOnCameraL.onCamera();
            }
            break;
        case R.id.dialog_select_image_store:
            if (mOnAlbumL != null) {
                dismiss();
                mOnAlbumL.onImageStore();
            }
            break;
        // Cancel always closes, with no callback.
        case R.id.dialog_select_image_cancle:
            dismiss();
            break;
        default:
            break;
        }
    }

    /**
     * 当选择拍照的时候，执行回调
     */
    public interface OnCameraListener {
        /**
         * 当选择拍照时回调
         */
        public void onCamera();
    }

    /**
     * 当选择相册的时候，执行回调
     */
    public interface OnImageStoreListener {
        /**
         * 当选择相册时回调
         */
        public void onImageStore();
    }

}
