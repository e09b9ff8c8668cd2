/*
 * Shows each SubjectBean as one row of the platform's simple_list_item_1 layout, with its
 * coursename as the text.
 */
package com.seldevel.register.activity.accountant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seldevel.register.activity.accountant.bean.SubjectBean;

import java.util.List;

/**
 * 科目列表的Adapter: one row per subject, showing its coursename.
 */
public class SubjectListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<SubjectBean> subjectBeanList;

	public SubjectListAdapter(List<SubjectBean> subjectBeanList, Context mContext) {
		this.subjectBeanList = subjectBeanList;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list gives an empty list view instead of an error.
		return subjectBeanList != null ? subjectBeanList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return subjectBeanList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row's position serves as its id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A new row is inflated only when there is no recycled view; the text is set again
			// every time, so a reused row shows the right subject.
			convertView = mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(subjectBeanList.get(position).coursename);
		return convertView;
	}
}
