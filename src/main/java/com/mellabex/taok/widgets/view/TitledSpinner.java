/*
 * Labelled dropdown row: a tag, the current value and an optional arrow, opening a popup list of
 * strings when tapped. Construction runs init, which inflates the row in createView, prepares the
 * popup list, and only when XML attributes exist reads them in parseXML and applies them in
 * setLayout. setAdapter supplies the strings shared by the popup adapter and the item-click
 * handler. Picking an item copies it into the value text and dismisses the popup. The popup is
 * created on the first tap and reused afterwards.
 */
package com.mellabex.taok.widgets.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellabex.taok.R;
import com.mellabex.taok.adapters.SimpleSpinnerAdapter;
import com.mellabex.taok.widgets.dialog.IPopupWindow;
import com.mellabex.taok.widgets.interfaces.ViewInitializer;

import java.util.ArrayList;
import java.util.List;

public class TitledSpinner extends LinearLayout implements ViewInitializer, View.OnClickListener {
	Context context;
	View contentView;
	View windowView;
	ListView mLv;
	RelativeLayout mRoot;
	IPopupWindow mIWindow;
	LayoutInflater mInflater;
	TextView mTag;
	TextView mContent;
	ImageView mArrow;
	String mStrTag;
	boolean isArrowShouldShown = true;
	/**
	 * The item-click handler indexes this list by position, so it must be the list the adapter
	 * shows; setAdapter sets both together.
	 */
	List<String> mCardsData = new ArrayList<String>();
	SimpleSpinnerAdapter mAdapter;

	public TitledSpinner(Context context) {
		super(context);
        init(context, null);
	}

	public TitledSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
        init(context, attrs);
	}

    @Override
    public void init(Context context, AttributeSet attrs) {
        this.context = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // createView must run first because setLayout, reached through parseXML, writes into the
        // views it binds.
        createView(context);
        if (attrs != null) {
            parseXML(context, attrs);
        }
    }

    @Override
    public void createView(Context context) {
        contentView = mInflater.inflate(R.layout.layout_titledspinner, null);
        addView(contentView);
        mTag = (TextView) contentView.findViewById(R.id.m_spinner_Tag);
        mContent = (TextView) contentView.findViewById(R.id.m_spinner_Content);
        mArrow = (ImageView) contentView.findViewById(R.id.m_spinner_Arrow);
        mRoot = (RelativeLayout) contentView.findViewById(R.id.m_spinner_root);
        // The whole row, not just the arrow, opens the popup.
        mRoot.setOnClickListener(this);
        initPopupView();
    }

    @Override
    public void parseXML(Context context, AttributeSet attrs) {
        TypedArray mTypedArr = context.obtainStyledAttributes(attrs, R.styleable.TitledSpinner);
        // Index 1 is the arrow flag, default shown; index 0 is the tag text.
        isArrowShouldShown = mTypedArr.getBoolean(1, true);
        mStrTag = mTypedArr.getString(0);
        mTypedArr.recycle();
        setLayout();
    }

    @Override
    public void setLayout() {
        setArrowShown(isArrowShouldShown);
        setTag(mStrTag);
        // During construction the list is still empty, so only setAdapter later fills in the first
        // value.
        if (mCardsData != null && mCardsData.size() > 0) {
            setContent(mCardsData.get(0));
        }
    }

    private void initPopupView() {
        windowView = mInflater.inflate(R.layout.simple_spinner, null);
        mLv = (ListView) windowView.findViewById(R.id.simple_spinner_lv);
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setContent(mCardsData.get(position));
                if (mIWindow != null && mIWindow.isShowing()) {
                    mIWindow.dissmiss();
                }
            }
        });
    }

    private void showPopupWindow() {
        // Built once on the first tap around the prepared list view; later taps reuse the same
        // window.
        if (mIWindow == null) {
            mIWindow = new IPopupWindow();
            mIWindow.createWindow(windowView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, null);
            mIWindow.setAnimationStyle();
        }
        mIWindow.showAsDropDown(mContent, 0, 61);
    }

	/**
	 * A String argument selects this overload rather than View.setTag(Object), so it sets the
	 * label and stores no view tag.
	 */
	public void setTag(String tag) {
		if (!TextUtils.isEmpty(tag))
			mTag.setText(tag);

	}

	/**
	 * Null or empty content is ignored, leaving the previous text in place.
	 */
	public void setContent(String content) {
		if (!TextUtils.isEmpty(content))
			mContent.setText(content);
	}

	public void setArrowShown(boolean shown) {
		if (shown)
			mArrow.setVisibility(View.VISIBLE);
		else
			mArrow.setVisibility(View.GONE);
	}

	/**
	 * Replaces the list and builds a fresh adapter; a null or empty list leaves the shown value
	 * unchanged.
	 */
	public void setAdapter(List<String> data) {
		mCardsData = data;
		mAdapter = new SimpleSpinnerAdapter(context, mCardsData);
		mLv.setAdapter(mAdapter);
		if (mCardsData != null && mCardsData.size() > 0) {
			setContent(mCardsData.get(0));
		}
	}

	@Override
	public void onClick(View v) {
		showPopupWindow();
	}
}
