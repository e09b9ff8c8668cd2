/*
 * Shows notes in a ListView, one bottom-sheet item row per NoteBean with the author name, the
 * insert time and a thumbs-up count formatted through a string resource. getView builds a new row
 * and holder on every call, then setContentView fills them from the bean at that position. setList
 * replaces the backing list and triggers a redraw. The holder also finds a note text view, which
 * this adapter does not fill.
 */
package com.seldevel.register.activity.accountant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seldevel.register.R;
import com.seldevel.register.activity.accountant.bean.NoteBean;

import java.util.List;

/**
 * 记笔记界面ListView的Adapter
 */
public class CloudNoteListAdapter extends BaseAdapter {
	
	private Context context;
	private LayoutInflater mInflater;
	private List<NoteBean> noteBeanList;
	
	/**
	 * The list may be null; getCount then reports zero rows.
	 */
	public CloudNoteListAdapter(List<NoteBean> noteBeanList, Context mContext) {
		this.context = mContext;
		this.noteBeanList = noteBeanList;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return noteBeanList != null ? noteBeanList.size() : 0;
	}
	
	@Override
	public Object getItem(int position) {
		return noteBeanList != null ? noteBeanList.get(position) : null;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ListViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.bottom_sheet_dialog_item, null);
			viewHolder = getListViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			// recycled views are always re-inflated
			boolean isCreate = true;
			if (isCreate) {
				convertView = mInflater.inflate(R.layout.bottom_sheet_dialog_item, null);
				viewHolder = getListViewHolder(convertView);
				convertView.setTag(viewHolder);
			}
			// Reads back the holder tagged onto the row inflated just above, not the one on the
			// recycled view passed in.
			viewHolder = (ListViewHolder) convertView.getTag();
		}
		setContentView(viewHolder, position);
		return convertView;
	}
	
	private void setContentView(ListViewHolder viewHolder, int position) {
		// Skips binding when the list is null or empty; getCount is zero in both cases, so the
		// ListView does not ask for rows then.
		if (noteBeanList != null && noteBeanList.size() > 0) {
			NoteBean nb = noteBeanList.get(position);
			viewHolder.textView_name.setText(nb.operName);
			viewHolder.textView_time.setText(nb.insertTime);
			// favourNum is joined with an empty string so it reaches the format resource as a
			// String argument.
			viewHolder.textView_thumbs_up.setText(context.getString(R.string.cloud_notes_thumbs_up, nb.favourNum + ""));
		}
	}
	
	private ListViewHolder getListViewHolder(View convertView) {
		ListViewHolder holder = new ListViewHolder();
		holder.textView_name = (TextView) convertView.findViewById(R.id.textView_name);
		holder.textView_time = (TextView) convertView.findViewById(R.id.textView_time);
		holder.textView_thumbs_up = (TextView) convertView.findViewById(R.id.textView_thumbs_up);
		holder.textView_note = (TextView) convertView.findViewById(R.id.textView_note);
		return holder;
	}
	
	public class ListViewHolder {
		public TextView textView_name;
		public TextView textView_time;
		public TextView textView_thumbs_up;
		public TextView textView_note;
	}
	
	public void setList(List<NoteBean> noteBeanList) {
		this.noteBeanList = noteBeanList;
		notifyDataSetChanged();
	}
	
}
