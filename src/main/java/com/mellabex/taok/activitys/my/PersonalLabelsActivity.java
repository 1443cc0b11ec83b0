/*
 * Lets the user pick labels from a server-supplied grouped list or create custom ones, then hands
 * the chosen labels back to the caller. bindData seeds mChoosedLabelList from the incoming
 * "ChoosedLabelList" extra and draws the chips, then updateGeneralLabels fetches
 * "/system/tagList", flags labels that are already chosen and builds a GeneralLabelListAdapter.
 * The adapter is given both lists and mHandler, so the activity and the adapter work on shared
 * list objects and resync through handler messages. The top bar's right button either returns the
 * selection directly to a caller that sent FROM "FLAG_FROM_REGISTERINFO", or first posts the ids
 * to "/member/updateTag".
 */
package com.mellabex.taok.activitys.my;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.mellabex.taok.R;
import com.mellabex.taok.adapters.GeneralLabelListAdapter;
import com.mellabex.taok.base.BaseActivity;
import com.mellabex.taok.bean.LabelBean;
import com.mellabex.taok.bean.LabelsBean;
import com.mellabex.taok.protocols.ProtocolAbs;
import com.mellabex.taok.protocols.my.MyLabelProtocol;
import com.mellabex.taok.utils.CommonUtils;
import com.mellabex.taok.utils.TestUtils;
import com.mellabex.taok.widgets.dialog.LoadingDialog;
import com.mellabex.taok.widgets.layout.FlowLayout;
import com.mellabex.taok.widgets.layout.TopBar;
import com.mellabex.taok.widgets.view.NoDataWebview;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签设置
 */
@SuppressLint("NewApi")
public class PersonalLabelsActivity extends BaseActivity
{
	/**
	 * Label groups from the last successful tag-list response; stays null until then.
	 */
	private List<LabelsBean> datas;
	private GeneralLabelListAdapter mAdapter;

    /**
     * Set when the retry image is tapped and cleared by both callbacks of updateGeneralLabels, so
     * taps made while a request is running start no second request.
     */
    private Boolean isNoDataViewOperating = false;// 没有网络等错误信息界面的点击不可用标记
    private LoadingDialog mLoadingDialog;// 下载进度提示框
    
	private MyLabelProtocol mMyLabelProtocol;

	/**
	 * Labels shown as chips, in display order; getChoosedIds sends their ids in this same order.
	 */
	private ArrayList<LabelBean> mChoosedLabelList = new ArrayList<LabelBean>();
	/**
	 * Every label from every group plus custom labels added here; the adapter reads it to style
	 * each entry.
	 */
	private ArrayList<LabelBean> mAllLabelList = new ArrayList<LabelBean>();
	
	/**
	 * The add path refuses a new custom label once the chosen list holds this many.
	 */
	private static  int MAX_CHOOSED_LABEL_COUNT = 3;
	/**
	 * Set while an addTag request is pending and cleared in both its callbacks, so repeated taps
	 * on the add button send one request at a time.
	 */
	private boolean mAddingFlag = false;
	/**
	 * Same guard for the updateTag request sent by the top bar's right button.
	 */
	private boolean mReleasingFlag = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_labels);
		
		mMyLabelProtocol = new MyLabelProtocol();

		init();
	}

    @Override
    protected void initContentView()
    {
    	mTopBar = (TopBar) findViewById(R.id.personal_label_topBar);
    	mInputEdit = (EditText) findViewById(R.id.my_input_label_edt);
    	mInputNumTv = (TextView) findViewById(R.id.my_input_num_tv);
    	mChoosedLabelLayout = (FlowLayout) findViewById(R.id.choosed_labels_layout);
    	mAddBtn = (Button) findViewById(R.id.my_label_add_btn);
    	mGeneralLabelList = (ListView) findViewById(R.id.general_label_list);
    	mNoDataView = (NoDataWebview) findViewById(R.id.nodata_view);
    }
    
	/**
	 * Passed to every adapter; what 0 replaces both list references with the adapter's copies and
	 * redraws the chips, what 1 shows the label-limit toast, and any other value is ignored.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 0:
				mAllLabelList = mAdapter.getAllLabelList();
				mChoosedLabelList = mAdapter.getChoosedLabels();
				refreshChoosedLabelLayout();
				break;
			case 1:
				showToastShort(PersonalLabelsActivity.this,mResource.getString(R.string.my_label_limited_toast));
				break;
			}
		}
	};

    /**
     * Builds a fresh adapter rather than notifying the old one, handing it the current lists and
     * datas; runs after each successful tag-list load and after a chip is removed.
     */
    private void refreshFlowLayout()
    {
    	mAdapter = new GeneralLabelListAdapter(this, datas, mHandler);
    	mAdapter.setAllLabelList(mAllLabelList);
    	mAdapter.setChoosedLabels(mChoosedLabelList);
    	
    	mGeneralLabelList.setAdapter(mAdapter);
    }

    @Override
    protected void setEventListeners()
    {
    	mTopBar.addOnLeftClickListener(new TopBar.OnLeftClickListener()
		{
			@Override
			public void onLeftClick(View v)
			{
				finishA();
			}
		});
    	
    	mTopBar.addOnRightClickListener(mReleaseListener);
    	
    	mAddBtn.setOnClickListener(mAddClickListener);
    	
		mInputEdit.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// Shows the current length against 8, for example typing "abc" shows "3/8".
				mInputNumTv.setText(mInputEdit.getText().length() + "/8");
			}
		});
		
	    // 无数据等错误界面的点击事件
        mNoDataView.addOnImgClickListener(new NoDataWebview.OnImgClickListener()
		{
			@Override
			public void onImgClick(View v)
			{
                if (!isNoDataViewOperating)
                {
                	isNoDataViewOperating = true;
                	updateGeneralLabels();
                }
			}
		});
    }
    
    /**
     * Joins ids with commas and drops the trailing one, so ids 12 and 7 give "12,7"; an empty or
     * null list gives "", which the release listener treats as nothing chosen.
     */
    private String getChoosedIds()
    {
		StringBuffer buffer = new StringBuffer();
		if (mChoosedLabelList != null && mChoosedLabelList.size() > 0)
		{
			for (LabelBean item : mChoosedLabelList)
			{
				buffer.append(item.getID()).append(",");
			}
			buffer.deleteCharAt(buffer.length() - 1);
		}
		return buffer.toString();
    }

	private TopBar.OnRightClickListener mReleaseListener = new TopBar.OnRightClickListener()
	{
		@Override
		public void onRightClick(View v)
		{
			// 将选择的标签id传给服务器端
			if(getChoosedIds().isEmpty())
			{
				showToastShort(getActivity(), "请设置标签");
			}
			else
			{
				// Bundle中传递此页面选中的标签列表
				if (getIntent().getExtras() != null&&
						"FLAG_FROM_REGISTERINFO".equals(getIntent().getExtras().getString("FROM")))
				{
					Intent mIntent = new Intent();
					Bundle mBundle = new Bundle();
					mBundle.putParcelableArrayList("ChoosedLabelList", mChoosedLabelList);
					mIntent.putExtras(mBundle);
					setResult(RESULT_OK, mIntent);
					finishA();
				}
				else
				{
					if (!mReleasingFlag)
					{
						mReleasingFlag = true;
						mMyLabelProtocol.requestData(getActivity(), "/member/updateTag", mMyLabelProtocol.getModifyParams(getActivity(), getChoosedIds()),
								new ProtocolAbs.OnRespnseListener()
								{
									@Override
									public void onResponse(boolean isSuccess, String result)
									{
										mReleasingFlag = false;
										if (isSuccess)
										{
											// 将标签发布到服务器成功
											Intent mIntent = new Intent();
											Bundle mBundle = new Bundle();
											mBundle.putParcelableArrayList("ChoosedLabelList", mChoosedLabelList);
											mIntent.putExtras(mBundle);
											setResult(RESULT_OK, mIntent);
											finishA();
										}
										else
										{
											showToastShort(getActivity(), mMyLabelProtocol.getResaultMsg(result));
										}
									}
								}, new ProtocolAbs.OnErrorListener()
								{
									@Override
									public void onError(VolleyError error)
									{
										mReleasingFlag = false;
										// A failure without a response body only clears the flag,
										// with no message to the user.
										if (error.networkResponse != null && error.networkResponse.data != null)
										{
											showToastShort(getActivity(), new String(error.networkResponse.data));
										}
									}
								});
					}
				}
			}
		}
	};

    private View.OnClickListener mAddClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Checks run in order: empty text, label format, count limit, then the in-flight flag,
			// and each failing check shows its own toast.
			final String mInoutLabelStr = mInputEdit.getText().toString().trim();
			if (!mInoutLabelStr.isEmpty())
			{
				if (TestUtils.isLabelFormat(mInoutLabelStr))
				{
					// Checked before the request, so no label is created on the server once the
					// limit is reached.
					if(mChoosedLabelList.size() == MAX_CHOOSED_LABEL_COUNT)
					{
						showToastShort(PersonalLabelsActivity.this, mResource.getString(R.string.my_label_limited_toast));
						return;
					}
					if (!mAddingFlag)
					{
						mAddingFlag = true;
						// 添加标签要网络请求并返回一个ID
						mMyLabelProtocol.requestData(getActivity(), "/system/addTag", mMyLabelProtocol.getAddParams(getActivity(), mInoutLabelStr),
								new ProtocolAbs.OnRespnseListener()
								{
									@Override
									public void onResponse(boolean isSuccess, String result)
									{
										mAddingFlag = false;
										if (isSuccess)
										{
											// 将新增标签名字和返回的id添加到已选择列表的选择数组中
											final String id = mMyLabelProtocol.getAddId(result);
											// 判断自定义的标签是否已经存在
											if (isLabelChoosed(id))
											{
												showToastShort(getActivity(), getResources().getString(R.string.label_has_been_added));
											}
											else
											{
												LabelBean bean = new LabelBean();
												bean.setID(id);
												bean.setName(mInoutLabelStr);
												bean.setChoosedFlag(1);
												mChoosedLabelList.add(bean);
												mAdapter.setChoosedLabels(mChoosedLabelList);
												
												// Also appended to the full list, so the adapter
												// shows the custom label as selected.
												mAllLabelList.add(bean);
												mAdapter.setAllLabelList(mAllLabelList);
												
												// 清空编辑框的内容
												mInputEdit.setText("");
												// 重置展示标签和列表中的所有标签
												refreshChoosedLabelLayout();
											}
										}
										else
										{
											showToastShort(getActivity(), mMyLabelProtocol.getResaultMsg(result));
										}
									}
								}, new ProtocolAbs.OnErrorListener()
								{
									@Override
									public void onError(VolleyError error)
									{
										mAddingFlag = false;
										if (error.networkResponse != null && error.networkResponse.data != null)
										{
											showToastShort(getActivity(), new String(error.networkResponse.data));
										}
									}
								});
					}
				}
				else
				{
					showToastShort(PersonalLabelsActivity.this, mResource.getString(R.string.my_label_content_limited_toast));
				}
			}
			else
			{
				showToastShort(PersonalLabelsActivity.this, mResource.getString(R.string.my_label_content_empty_toast));
			}
		}
	};

    @Override
    protected void bindData()
    {
		// Incoming labels are flagged 1 so isLabelChoosed recognises them once the tag list
		// arrives; their chips are drawn before the list loads.
		Bundle mBundle = getIntent().getExtras();
		if (mBundle != null)
		{
			ArrayList<LabelBean> mTempList = mBundle.getParcelableArrayList("ChoosedLabelList");
			if (mTempList != null && mTempList.size() > 0)
			{
				for (LabelBean bean : mTempList)
				{
					bean.setChoosedFlag(1);
					mChoosedLabelList.add(bean);
				}
			}
			refreshChoosedLabelLayout();
		}
		// The tag list is fetched whether or not any labels were passed in.
		updateGeneralLabels();
    }
    
    private void updateGeneralLabels()
    {
        // Shows a loading dialog; both callbacks hide it and clear the retry guard.
        mLoadingDialog = showLoadingDialog(mLoadingDialog);
        mMyLabelProtocol.requestData(getActivity(), "/system/tagList", null, new ProtocolAbs.OnRespnseListener()
		{
			@Override
			public void onResponse(boolean isSuccess, String result)
			{
				isNoDataViewOperating = false;
				hideLoadingDialog(mLoadingDialog);
				if (isSuccess)
				{
					// A null parse result becomes an empty list so the loop and the adapter always
					// receive a list.
					datas = mMyLabelProtocol.getGeneralLabelList(result);
					if (datas == null)
					{
						datas = new ArrayList<LabelsBean>();
					}
					// Hidden only when groups exist; an empty successful result leaves the no-data
					// view as it was.
					if (datas.size() > 0)
					{
						mNoDataView.setVisibility(View.GONE);
					}
					
					if(datas != null && datas.size() > 0)
					{
						for(LabelsBean labelsBean : datas)
						{
							ArrayList<LabelBean> labelList = labelsBean.getLabelList();
							if(labelList != null && labelList.size() > 0)
							{
								for(LabelBean labelBean : labelList)
								{
									// 已选择的标签标记为选中
									if (isLabelChoosed(labelBean.getID()))
		    						{
										labelBean.setChoosedFlag(1);
		    						}
									mAllLabelList.add(labelBean);
								}
							}
						}
					}
					refreshFlowLayout();
				}
				else
				{
					CommonUtils.OnOtherErrorWebviewSet(getResources(), mNoDataView);
					mNoDataView.setVisibility(View.VISIBLE);
					showToastShort(getActivity(), mMyLabelProtocol.getResaultMsg(result));
				}
			}
		}, new ProtocolAbs.OnErrorListener()
		{
			@Override
			public void onError(VolleyError error)
			{
				// The no-data view is set up from the error and shown; tapping its image retries
				// the load.
				CommonUtils.OnErrorWebviewSet(getResources(), mNoDataView, error);
				isNoDataViewOperating = false;
				hideLoadingDialog(mLoadingDialog);
				mNoDataView.setVisibility(View.VISIBLE);
				if (error.networkResponse != null && error.networkResponse.data != null)
				{
					showToastShort(getActivity(), new String(error.networkResponse.data));
				}
			}
		});
    }

    @Override
    protected void request()
    {
    }

	@Override
	public Activity getActivity()
	{
		return this;
	}

	/**
	 * Clears and reinflates one chip per chosen label, tagging each chip's text with the label id
	 * so its click handler can find the bean.
	 */
	private void refreshChoosedLabelLayout()
	{
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		mChoosedLabelLayout.removeAllViews();
		
		if (mChoosedLabelList != null && mChoosedLabelList.size() > 0)
		{
			for (int i = 0; i < mChoosedLabelList.size(); i++)
			{
				final View mConvertView = mInflater.inflate(R.layout.layout_choosed_label_item, null);
				final TextView mTV = (TextView) mConvertView.findViewById(R.id.choosed_label_tv);
				mTV.setText(mChoosedLabelList.get(i).getName());
				mTV.setTag(mChoosedLabelList.get(i).getID());
				/* 为每个item添加点击事件 */
				mConvertView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						TextView mLabelTV = (TextView) v.findViewById(R.id.choosed_label_tv);
						
						// 在选择列表中移除
						LabelBean bean = getLabel(mLabelTV.getTag().toString());
						
						mChoosedLabelList.remove(bean);
						if (mAdapter != null)
						{
							mAdapter.setChoosedLabels(mChoosedLabelList);
						}
						
						// 在所有标签列表中更新其标签样式
						mAllLabelList.remove(bean);
						bean.setChoosedFlag(0);
						mAllLabelList.add(bean);
						if (mAdapter != null)
						{
							mAdapter.setAllLabelList(mAllLabelList);
						}
						
						refreshChoosedLabelLayout();
						// The list is rebuilt only once the tag list has loaded at least once.
						if (mAdapter != null)
						{
							refreshFlowLayout();
						}
					}
				});
				mChoosedLabelLayout.addView(mConvertView, llp);
			}
		}
	}
	
	/**
	 * Linear search of the chosen list by id; if nothing matches it returns a new LabelBean rather
	 * than null, so callers can read it directly.
	 */
	private LabelBean getLabel(String id)
	{
		if (mChoosedLabelList != null && mChoosedLabelList.size() > 0)
		{
			for (LabelBean item : mChoosedLabelList)
			{
				if(item.getID().equals(id))
					return item;
			}
		}
		return new LabelBean();
	}
	
	/**
	 * 根据id判断出选择的标签列表中是否存在该标签
	 * @param id
	 * @return
	 */
	private boolean isLabelChoosed(String id)
	{
		// True only when a bean found in the chosen list carries flag 1; bindData and the add path
		// set that flag on every label they add.
		if(getLabel(id).getChoosedFlag() == 1)
			return true;
		else
			return false;
	}

    @Override
    protected void onDestroy()
    {
    	super.onDestroy();
    	// Releases the no-data view's resources after the base class has run its teardown.
    	mNoDataView.clearMemory();
    }
    
	/**
	 * View references assigned in initContentView.
	 */
	private TopBar mTopBar;
	private EditText mInputEdit;
	private TextView mInputNumTv;
	private FlowLayout mChoosedLabelLayout;
	private Button mAddBtn;
	private ListView mGeneralLabelList;
    private NoDataWebview mNoDataView;

}
