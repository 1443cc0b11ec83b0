/*
 * Asks whether to install a newer app version and, on confirm, downloads the package and installs
 * it. The view is built in onCreateView with the progress bar hidden. Tapping update reveals the
 * bar and starts the download through VersionManager, with an inner callback that drives the bar.
 * Once the file exists at VersionManager's target path, the callback starts installation and
 * closes the dialog.
 */
package com.mellabex.taok.widgets.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.mellabex.taok.R;
import com.mellabex.taok.manager.VersionManager;
import com.mellabex.taok.utils.FileUtils;

import java.io.File;

/**
 * 版本更新的Dialog
 * 
 */
public class VersionUpdateDialog extends BaseDialog {

    private ProgressBar mProgress;
    private TextView mTvMessage;
    private Button mBtnCancle;
    private Button mBtnUpdate;

    private String mDownloadUrl;
    private String mVersionName;

    public VersionUpdateDialog(Context context, String downloadUrl, String versionName) {
        super(context, false);
        mDownloadUrl = downloadUrl;
        mVersionName = versionName;
    }

    @Override
    protected View onCreateView() {
        View mView = getView(R.layout.dialog_update_version);
        mTvMessage = (TextView) mView.findViewById(R.id.dialog_version_message);
        mProgress = (ProgressBar) mView.findViewById(R.id.dialog_version_progress);
        mBtnCancle = (Button) mView.findViewById(R.id.dialog_version_cancle);
        mBtnUpdate = (Button) mView.findViewById(R.id.dialog_version_update);

        mTvMessage.setText("发现新版本" + mVersionName + "，是否立即更新？");
        // Hidden until the user confirms, so the prompt shows only the message and the two
        // buttons.
        mProgress.setVisibility(View.GONE);

        // 按钮的方法
        mBtnCancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mBtnUpdate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The bar is shown even if the URL is empty, in which case no download starts.
                mProgress.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(mDownloadUrl)) {

                    VersionManager.download(mContext, mDownloadUrl, new OnDownloadListener());
                }
            }
        });
        return mView;
    }

    class OnDownloadListener extends RequestCallBack<File> {

        @Override
        public void onFailure(HttpException error, String arg1) {
            // On failure the dialog stays open with the bar visible, so the user can tap update
            // again or cancel.
            Toast.makeText(mContext, "apk下载失败", 2000).show();
        }

        @Override
        public void onSuccess(ResponseInfo<File> arg0) {
            // 安装下载好的apk
            String target = VersionManager.getTarget();
            // The downloaded file is found through VersionManager's target path, not through the
            // response; if nothing is there, the dialog stays open.
            boolean isFileExists = FileUtils.isFileExists(target);
            if (isFileExists) {
                VersionManager.install(mContext, target);
                dismiss();
            }

        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            super.onLoading(total, current, isUploading);
            // 计算下载进度的百分比值
            int progress = (int) ((double) current / total * 100);
            mProgress.setProgress(progress);
        }

    }
}
