/*
 * Lists label groups, each with a title and a flow layout of label chips, and lets the user pick
 * up to three labels in total. Two lists are shared: mAllLabelList is where a tap looks up a label
 * and flips its choosed flag, and mChoosedLabels holds the picked labels that decide chip colours.
 * A tap toggles the label, repaints the chip and sends message 0 to the handler; a fourth pick is
 * refused with message 1. Lookups search only mAllLabelList, so it is filled through
 * setAllLabelList.
 */
package com.mellabex.taok.adapters;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mellabex.taok.R;
import com.mellabex.taok.base.BaseListAdapter;
import com.mellabex.taok.bean.LabelBean;
import com.mellabex.taok.bean.LabelsBean;
import com.mellabex.taok.widgets.layout.FlowLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GeneralLabelListAdapter extends BaseListAdapter<LabelsBean>

{

	private ArrayList<LabelBean> mAllLabelList = new ArrayList<LabelBean>();// 所有标签列表

	private ArrayList<LabelBean> mChoosedLabels = new ArrayList<LabelBean>(); // 保存用户选中的三个标签

	/**
	 * Receives 0 after each toggle and 1 when a fourth pick is refused; it is set by the
	 * three-argument constructor.
	 */
	private Handler mHandler;

	public GeneralLabelListAdapter(Context context, List<LabelsBean> datas) {

		super(context, datas);

	}

	public GeneralLabelListAdapter(Context context, List<LabelsBean> datas,
			Handler mHandler) {
		super(context, datas);
		this.mHandler = mHandler;
	}

	/**
	 * The caller's list itself is stored, and each toggle removes and re-adds entries in it.
	 */
	public void setAllLabelList(ArrayList<LabelBean> mAllLabelList) {
		this.mAllLabelList = mAllLabelList;
	}

	public ArrayList<LabelBean> getAllLabelList() {
		return mAllLabelList;
	}

	public ArrayList<LabelBean> getChoosedLabels() {
		return mChoosedLabels;
	}

	/**
	 * The given list is used directly and is edited as chips are picked or released.
	 */
	public void setChoosedLabels(ArrayList<LabelBean> mChoosedLabels) {
		this.mChoosedLabels = mChoosedLabels;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent)

	{

		ViewHolder mHolder = null;

		if (convertView == null)

		{

			convertView = mLayoutInflater.inflate(
					R.layout.general_label_list_item, null);

			mHolder = new ViewHolder(convertView);

			convertView.setTag(mHolder);

		} else

		{

			mHolder = (ViewHolder) convertView.getTag();

		}

		mHolder.setTitle(mDatas.get(position).getTypeName());

		// All chips are rebuilt each time the row is bound, so their colours follow the current
		// mChoosedLabels.
		mHolder.setFlowLayout(mDatas.get(position).getLabelList());

		return convertView;

	}

	private class ViewHolder {

		TextView mTitleTV;

		FlowLayout mFlowLayout;

		public ViewHolder(View v)

		{

			mTitleTV = (TextView) v.findViewById(R.id.flowlayout_label_title);

			mFlowLayout = (FlowLayout) v

			.findViewById(R.id.flowlayout_label_content);

		}

		public void setTitle(String title)

		{

			if (!TextUtils.isEmpty(title))

			{

				mTitleTV.setText(title);

			}

		}

		public void setFlowLayout(List<LabelBean> labelList)

		{

			if (labelList != null && labelList.size() > 0) {
				ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(

				ViewGroup.MarginLayoutParams.WRAP_CONTENT,

				ViewGroup.MarginLayoutParams.WRAP_CONTENT);

				// Margins are in pixels, 15 on every side of each chip.
				lp.setMargins(15, 15, 15, 15);
				// Clearing first stops a recycled row from keeping the chips of its previous
				// group.
				mFlowLayout.removeAllViews();
				for (int i = 0; i < labelList.size(); i++) {
					// 创建标签view
					final TextView view = new TextView(mContext);

					// A chip is drawn selected only when its id is in mChoosedLabels with flag 1.
					if (isLabelChoosed(labelList.get(i).getID()))
					{
						// 设置选中背景图片
						view.setBackgroundResource(R.drawable.group_item_selected_bg);
						// 设置字体颜色
						view.setTextColor(mContext.getResources().getColor(R.color.white));

					} else
					{
						// 设置未选中背景图片
						view.setBackgroundResource(R.drawable.group_item_bg);
						// 设置字体颜色
						view.setTextColor(mContext.getResources().getColor(
								R.color.textColor_5a5a5a));
					}
					// 14 is in scaled pixels, the default unit of setTextSize(float).
					view.setTextSize(14);
					view.setText(labelList.get(i).getName());
					// The click handler reads this id back to find the label.
					view.setTag(labelList.get(i).getID());
					view.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							String strLabelId = (String) v.getTag();
							// 若标签已选中, 则取消选中
							LabelBean bean = getLabel(strLabelId);
							// The flag on the bean from mAllLabelList decides whether this tap
							// releases or picks; the chip's colour does not.
							if (bean.getChoosedFlag() == 1) {
								// Removing and re-adding after the flag change moves the bean to
								// the end of mAllLabelList.
								mAllLabelList.remove(bean);
								removeChooseLabels(bean.getID());
								bean.setChoosedFlag(0);
								mAllLabelList.add(bean);
								v.setBackgroundResource(R.drawable.group_item_bg);
								((TextView) v).setTextColor(mContext
										.getResources().getColor(
												R.color.textColor_5a5a5a));
								mHandler.sendEmptyMessage(0);
							} else {
								// 若标签未选中并小于3个, 则选中
								if (mChoosedLabels.size() < 3) {
									mAllLabelList.remove(bean);
									bean.setChoosedFlag(1);
									mAllLabelList.add(bean);
									mChoosedLabels.add(bean);
									v.setBackgroundResource(R.drawable.group_item_selected_bg);
									((TextView) v).setTextColor(mContext
											.getResources().getColor(
													R.color.white));
									mHandler.sendEmptyMessage(0);
								} else {
									// With three labels picked, a tap on any unpicked chip changes
									// nothing and only sends 1.
									mHandler.sendEmptyMessage(1);
								}
							}
						}
					});

					mFlowLayout.addView(view, lp);

				}

				mFlowLayout.requestLayout();
			}
		}
		
		/**
		 * Drops the picked entry whose id matches, searching mChoosedLabels by index.
		 */
		private void removeChooseLabels(String id)
		{
			if (mChoosedLabels != null)
			{
				LabelBean item;
				for (int i = 0; i < mChoosedLabels.size(); i++)
				{
					item = mChoosedLabels.get(i);
					if (item.getID().equals(id))
					{
						mChoosedLabels.remove(i);
					}
				}
			}
		}

		/**
		 * Linear search of mAllLabelList; when no id matches, a new LabelBean is returned instead
		 * of null.
		 */
		public LabelBean getLabel(String id)
		{
			Iterator<LabelBean> iterator = mAllLabelList.iterator();
			LabelBean item;
			while (iterator.hasNext())
			{
				item = iterator.next();
				if (item.getID().equals(id))
				{
					return item;
				}
			}

			return (new LabelBean());
		}

		/**
		 * The first entry with a matching id decides: true only if its flag is 1. No match, or a
		 * null list, gives false.
		 */
		private boolean isLabelChoosed(String id)
		{
			if (mChoosedLabels != null)
			{
				Iterator<LabelBean> iterator = mChoosedLabels.iterator();
				LabelBean item;
				while (iterator.hasNext())
				{
					item = iterator.next();
					if (item.getID().equals(id))
					{
						if (item.getChoosedFlag() == 1)
						{
							return true;
						}
						return false;
					}
				}
				return false;
			}
			return false;
		}

	}

}
