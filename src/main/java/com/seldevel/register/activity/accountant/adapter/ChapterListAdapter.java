/*
 * Feeds a ListView of chapter rows from a list of ChapterBean. Each row is inflated from the
 * expandable layout, and its views are cached in a ListViewHolder stored in the row's tag. getView
 * reuses a recycled row's holder, and setContentView refills it with the chapter name, a mode
 * label chosen by the type given at construction, and a progress record built from the bean's
 * start time and status. The four action buttons of every row share one click listener set through
 * setItemLayoutOnClick, and each carries the bean and its position as tags so the listener can
 * tell which row fired. setList swaps the data and redraws.
 */
package com.seldevel.register.activity.accountant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.andexert.expandablelayout.library.ExpandableLayoutItem;
import com.seldevel.register.R;
import com.seldevel.register.activity.accountant.bean.ChapterBean;

import java.util.List;

/**
 * 章节列表
 */
public class ChapterListAdapter extends BaseAdapter {
	
	/**
	 * Shared by all four row buttons and read only at bind time, so rows bound before
	 * setItemLayoutOnClick is called keep whatever listener they had then.
	 */
	private View.OnClickListener itemBtnOnClick;
	private Context context;
	private LayoutInflater mInflater;
	private List<ChapterBean> chapterBeenList;
	/**
	 * Picks the button label: 0 is chapter practice, 1 is mock exam and 2 is targeted practice.
	 * Any other value leaves the label as the layout or a recycled row had it.
	 */
	private int type;
	
	public ChapterListAdapter(List<ChapterBean> chapterBeenList, Context mContext, int type) {
		this.context = mContext;
		this.type = type;
		this.chapterBeenList = chapterBeenList;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		// A null list shows as an empty list rather than throwing.
		return chapterBeenList != null ? chapterBeenList.size() : 0;
	}
	
	@Override
	public Object getItem(int position) {
		return chapterBeenList != null ? chapterBeenList.get(position) : null;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ListViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.expandable_layout_listview, null);
			viewHolder = getListViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ListViewHolder) convertView.getTag();
		}
		// Runs for fresh and recycled rows alike, so a reused row has its texts, listeners and
		// tags overwritten for the new position.
		setContentView(viewHolder, position);
		return convertView;
	}
	
	private void setContentView(ListViewHolder viewHolder, int position) {
		if (chapterBeenList != null && chapterBeenList.size() > 0) {
			ChapterBean chapterBean = chapterBeenList.get(position);
			viewHolder.textView_chapter.setText(chapterBean.c_sctname);
			
			viewHolder.textView_record.setText("记录");
			
			if (type == 0) {
				viewHolder.textView_zjlx.setText("章节\n练习");
			}
			if (type == 1) {
				viewHolder.textView_zjlx.setText("模拟\n考试");
			}
			if (type == 2) {
				viewHolder.textView_zjlx.setText("专项\n练习");
			}
			
			// With no start time the record line is hidden. With one, status -1 hides it too,
			// status 0 shows "<time> unfinished" and status 1 or 9 shows "<time> completed". Those
			// last three statuses also relabel the button "continue studying". Any other status
			// keeps the plain "record" text and the mode label.
			if (chapterBean.c_begintime != null) {
				viewHolder.textView_record.setVisibility(View.VISIBLE);
				if (chapterBean.c_status == -1) {
					viewHolder.textView_record.setVisibility(View.GONE);
				}
				if (chapterBean.c_status == 0) {
					viewHolder.textView_zjlx.setText("继续\n学习");
					viewHolder.textView_record.setText(chapterBean.c_begintime + " 未完成");
				}
				if (chapterBean.c_status == 1 || chapterBean.c_status == 9) {
					viewHolder.textView_zjlx.setText("继续\n学习");
					viewHolder.textView_record.setText(chapterBean.c_begintime + " 已完成");
				}
			} else {
				viewHolder.textView_record.setVisibility(View.GONE);
			}
			
			viewHolder.textView_zjlx.setOnClickListener(itemBtnOnClick);
			viewHolder.textView_ctcz.setOnClickListener(itemBtnOnClick);
			viewHolder.textView_wdsc.setOnClickListener(itemBtnOnClick);
			viewHolder.textView_qkjl.setOnClickListener(itemBtnOnClick);
			
			// The plain tag holds the bean and the tag keyed by each button's own id holds the row
			// position, so a listener reads getTag() for the item and getTag(v.getId()) for its
			// index.
			viewHolder.textView_zjlx.setTag(chapterBean);
			viewHolder.textView_ctcz.setTag(chapterBean);
			viewHolder.textView_wdsc.setTag(chapterBean);
			viewHolder.textView_qkjl.setTag(chapterBean);
			
			viewHolder.textView_zjlx.setTag(R.id.textView_zjlx, position);
			viewHolder.textView_ctcz.setTag(R.id.textView_ctcz, position);
			viewHolder.textView_wdsc.setTag(R.id.textView_wdsc, position);
			viewHolder.textView_qkjl.setTag(R.id.textView_qkjl, position);
		}
	}
	
	private ListViewHolder getListViewHolder(View convertView) {
		ListViewHolder holder = new ListViewHolder();
		holder.textView_chapter = (TextView) convertView.findViewById(R.id.textView_chapter);
		holder.textView_record = (TextView) convertView.findViewById(R.id.textView_record);
		holder.textView_zjlx = (TextView) convertView.findViewById(R.id.textView_zjlx);
		holder.textView_ctcz = (TextView) convertView.findViewById(R.id.textView_ctcz);
		holder.textView_wdsc = (TextView) convertView.findViewById(R.id.textView_wdsc);
		holder.textView_qkjl = (TextView) convertView.findViewById(R.id.textView_qkjl);
		holder.imageView_arrow = (ImageView) convertView.findViewById(R.id.imageView_arrow);
		holder.expandableLayout = (ExpandableLayoutItem) convertView.findViewById(R.id.expandableLayout);
		return holder;
	}
	
	public class ListViewHolder {
		public TextView textView_chapter;
		public TextView textView_record;
		public TextView textView_zjlx;
		public TextView textView_ctcz;
		public TextView textView_wdsc;
		public TextView textView_qkjl;
		public ImageView imageView_arrow;
		public ExpandableLayoutItem expandableLayout;
	}
	
	public void setList(List<ChapterBean> chapterBeenList) {
		this.chapterBeenList = chapterBeenList;
		notifyDataSetChanged();
	}
	
	public void setItemLayoutOnClick(View.OnClickListener itemBtnOnClick) {
		this.itemBtnOnClick = itemBtnOnClick;
	}
	
}
