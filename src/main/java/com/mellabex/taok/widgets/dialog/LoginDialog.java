/*
 * Wraps a SimpleDialog of type 0 (SIMPLE_DIALOG) that asks the user to log in. Its cancel button
 * only closes it, while the positive button closes it and opens LoginActivity from the given
 * Activity. show and dismiss pass straight through to the wrapped dialog.
 */
package com.mellabex.taok.widgets.dialog;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.mellabex.taok.R;
import com.mellabex.taok.activitys.log.LoginActivity;

public class LoginDialog {

    private final static String STR_UNLOGIN = "您当前尚未登录，现在登录？";

    private SimpleDialog mSimpleDialog;

    public LoginDialog(final Activity context) {
        super();
        // The hint is null because the simple type shows no input field. The click listeners use
        // mSimpleDialog, which is assigned before any click can arrive.
        mSimpleDialog = new SimpleDialog(context, STR_UNLOGIN, null, "取消", "去登录", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mSimpleDialog.dismiss();
            }
        }, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mSimpleDialog.dismiss();
                login(context);
            }
        }, 0);
    }

    private void login(Activity context) {
        Intent in = new Intent(context, LoginActivity.class);
        in.putExtra("LoginFrom", "Activity_Finish");
        context.startActivity(in);
        // Must come right after startActivity so the horizontal enter and exit animations apply to
        // this transition.
        context.overridePendingTransition(R.anim.anim_intent_enter_horizontal, R.anim.anim_intent_exit_horizontal);
    }

    public void dismiss() {
        if (mSimpleDialog != null)
            mSimpleDialog.dismiss();
    }

    public void show() {
        if (mSimpleDialog != null) {
            mSimpleDialog.show();
        }
    }

}
