/*
 * Lists saved chapters in a ListView, one collection_list_item row per ChapterBean showing only
 * its section name. On first use getView inflates a row and caches its ListViewHolder in the view
 * tag; recycled rows reuse that holder, and setContentView writes the name for the current
 * position. setList swaps in new data and asks the list to redraw.
 */
package com.seldevel.register.activity.accountant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seldevel.register.R;
import com.seldevel.register.activity.accountant.bean.ChapterBean;

import java.util.List;

/**
 * "我的收藏"界面ListView的Adapter
 */
public class CollectionListAdapter extends BaseAdapter {
	
	private Context context;
	private LayoutInflater mInflater;
	private List<ChapterBean> chapterBeanList;
	
	public CollectionListAdapter(List<ChapterBean> chapterBeanList, Context mContext) {
		this.context = mContext;
		this.chapterBeanList = chapterBeanList;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		// A null list counts as zero rows, so nothing shows until setList supplies data.
		return chapterBeanList != null ? chapterBeanList.size() : 0;
	}
	
	@Override
	public Object getItem(int position) {
		return chapterBeanList != null ? chapterBeanList.get(position) : null;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ListViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.collection_list_item, null);
			viewHolder = getListViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ListViewHolder) convertView.getTag();
		}
		setContentView(viewHolder, position);
		return convertView;
	}
	
	private void setContentView(ListViewHolder viewHolder, int position) {
		// Guards against a null or empty list; getCount is zero then, so the list does not
		// normally reach this path.
		if (chapterBeanList != null && chapterBeanList.size() > 0) {
			ChapterBean cb = chapterBeanList.get(position);
			viewHolder.textView_section.setText(cb.c_sctname);
		}
	}
	
	private ListViewHolder getListViewHolder(View convertView) {
		ListViewHolder holder = new ListViewHolder();
		holder.textView_section = (TextView) convertView.findViewById(R.id.textView_section);
		return holder;
	}
	
	public class ListViewHolder {
		public TextView textView_section;
	}
	
	public void setList(List<ChapterBean> chapterBeanList) {
		this.chapterBeanList = chapterBeanList;
		notifyDataSetChanged();
	}
	
}
