/*
 * Shows one message from the message center: it reads the message id and an origin flag from the
 * launching intent, fetches title, date and content from "/my/messageInfo" and fills three text
 * views. When the origin flag is absent or 0, it also sends a separate "/message/read" request to
 * mark the message read. That request runs alongside the detail request, and its result is ignored
 * apart from logging errors.
 */
package com.mellabex.taok.activitys.my;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.mellabex.taok.R;
import com.mellabex.taok.base.BaseActivity;
import com.mellabex.taok.bean.MyMessageBean;
import com.mellabex.taok.protocols.ProtocolAbs;
import com.mellabex.taok.protocols.my.MyMessageProtocol;
import com.mellabex.taok.widgets.layout.TopBar;

/**
 * 
 * 类名称：MessageDetailActivity
 * 类描述：消息中心详情
 */
public class MessageDetailActivity extends BaseActivity {
    
    private TopBar mTopBar;
    private TextView mTitleTV, mDateTV, mContentTV;
    private MyMessageProtocol mMyMessageProtocol;    
    /**
     * Set from the MSG_ID extra; stays empty when the activity is started without extras.
     */
    private String msgId = "";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail);
        mMyMessageProtocol = new MyMessageProtocol();
        init();
    }
    
    @Override
    protected void initContentView() {
        mTopBar = (TopBar) findViewById(R.id.message_detail_topbar);
        mTitleTV = (TextView) findViewById(R.id.msg_title_tv);
        mDateTV = (TextView) findViewById(R.id.msg_date_tv);
        mContentTV = (TextView) findViewById(R.id.msg_content_tv);
    }
    
    @Override
    protected void setEventListeners() {
        mTopBar.addOnLeftClickListener(new TopBar.OnLeftClickListener() {
            @Override
            public void onLeftClick(View v) {
                finishA();
            }
        });
    }
    
    @Override
    protected void bindData() {
        // Without extras nothing is requested, and the views keep whatever the layout gives them.
        Bundle mBundle = this.getIntent().getExtras();
        if (mBundle != null) {
            msgId = mBundle.getString("MSG_ID");
            // FROM defaults to 0 when missing, so callers that pass no FROM get the message marked
            // read; any other value skips that step.
            int mFrom = mBundle.getInt("FROM", 0);
            if(mFrom == 0){
            	 updateMsgReadFlag(msgId);
            }
           
            // Issued right after the mark-read request without waiting for it, so the two requests
            // may complete in either order.
            mMyMessageProtocol.requestData(getActivity(), "/my/messageInfo",
                    mMyMessageProtocol.getMsgDetailParams(getActivity(), msgId),
                    new ProtocolAbs.OnRespnseListener() {
                        @Override
                        public void onResponse(boolean isSuccess, String result) {
                            if (isSuccess) {
                                MyMessageBean bean = mMyMessageProtocol.getMsgDetail(result);
                                mTitleTV.setText(bean.getTitle());
                                mDateTV.setText(bean.getDate());
                                mContentTV.setText(bean.getContent());
                            } else {
                                showToastShort(getActivity(), mMyMessageProtocol.getResaultMsg(result));
                            }
                        }
                    }, new ProtocolAbs.OnErrorListener() {
                        @Override
                        public void onError(VolleyError error) {
                            // 超时或无连接时没有响应体
                            if (error.networkResponse != null) {
                                // Shows the raw error body, decoded with the platform default
                                // charset; nothing is shown when the error carries no response.
                                showToastShort(getActivity(), new String(error.networkResponse.data));
                            }
                        }
                    });
        }
    }
    
    
    /**
     * 点击标记已读消息
     * */
    private void updateMsgReadFlag(String msgId){
    	// Fire-and-forget: success and failure responses are both ignored.
    	mMyMessageProtocol.requestData(getActivity(), "/message/read", 
    			mMyMessageProtocol.getSetMsgReadParams(getActivity(), msgId), 
    			new ProtocolAbs.OnRespnseListener() {
					
					@Override
					public void onResponse(boolean isSuccess, String result) {
						
					}
				}, new ProtocolAbs.OnErrorListener() {
					
					@Override
					public void onError(VolleyError error) {
						// String.valueOf turns a null error message into the text "null" instead
						// of passing null to the log.
						Log.d("updateMsgReadFlag", String.valueOf(error.getMessage()));
					}
				});
    }
   
    @Override
    protected void request() {
    }
    
    @Override
    public Activity getActivity() {
        return this;
    }
}
