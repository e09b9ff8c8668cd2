/*
 * Binds NoteBean items into a RecyclerView using the bottom-sheet item layout: name, insert time,
 * note text, and a thumbs-up button whose count, background and text colour reflect the bean. View
 * lookups and the click listener are wired once per holder in onCreateViewHolder, while
 * onBindViewHolder only refreshes content, styling and tags. setList replaces the backing list and
 * redraws everything.
 */
package com.seldevel.register.activity.accountant.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seldevel.register.R;
import com.seldevel.register.activity.accountant.bean.NoteBean;

import java.util.ArrayList;
import java.util.List;

public class CloudNoteRecyclerViewAdapter extends RecyclerView.Adapter<CloudNoteRecyclerViewAdapter.ViewHolder> {
	
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * The empty list is overwritten by the constructor argument, which may be null; getItemCount
	 * treats null as zero items.
	 */
	private List<NoteBean> noteBeanList = new ArrayList<>();
	private View.OnClickListener onClickListener;
	
	public CloudNoteRecyclerViewAdapter(Context context, List<NoteBean> noteBeanList, View.OnClickListener onClickListener) {
		mInflater = LayoutInflater.from(context);
		this.noteBeanList = noteBeanList;
		this.mContext = context;
		this.onClickListener = onClickListener;
	}

	@Override
	public int getItemCount() {
		return noteBeanList == null ? 0 : noteBeanList.size();
	}

	// inflate a layout from the recyclerviews xml and return the holder
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View view = mInflater.inflate(R.layout.bottom_sheet_dialog_item, viewGroup, false);
		ViewHolder viewHolder = new ViewHolder(view);
		viewHolder.textView_name = (TextView) view.findViewById(R.id.textView_name);
		viewHolder.textView_time = (TextView) view.findViewById(R.id.textView_time);
		viewHolder.textView_thumbs_up = (TextView) view.findViewById(R.id.textView_thumbs_up);
		viewHolder.textView_note = (TextView) view.findViewById(R.id.textView_note);
		// Attached once per created holder because the listener does not depend on position; the
		// item it acts on comes from the tags set during binding.
		viewHolder.textView_thumbs_up.setOnClickListener(onClickListener);
		return viewHolder;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public void onBindViewHolder(ViewHolder viewHolder, final int position) {
		
		if (noteBeanList != null && noteBeanList.size() > 0) {
			NoteBean nb = noteBeanList.get(position);
			viewHolder.textView_name.setText(nb.operName);
			viewHolder.textView_time.setText(nb.insertTime);
			viewHolder.textView_thumbs_up.setText(mContext.getString(R.string.cloud_notes_thumbs_up, nb.favourNum + ""));
			
			// The plain tag gives the shared listener the note and the tag keyed by the button's
			// id gives its adapter position.
			viewHolder.textView_thumbs_up.setTag(nb);
			viewHolder.textView_thumbs_up.setTag(R.id.textView_thumbs_up, position);
			// A liked note gets the blue background with white text, any other note the outlined
			// background with gray text. Both branches set both values, so a recycled holder never
			// keeps the previous note's styling.
			if (nb.isThumbsUp) {
				viewHolder.textView_thumbs_up.setBackground(mContext.getResources().getDrawable(R.drawable.thumbs_up_blue_bg));
				viewHolder.textView_thumbs_up.setTextColor(mContext.getResources().getColor(R.color.white));
			} else {
				viewHolder.textView_thumbs_up.setBackground(mContext.getResources().getDrawable(R.drawable.thumbs_up_bg));
				viewHolder.textView_thumbs_up.setTextColor(mContext.getResources().getColor(R.color.gray));
			}
			
			viewHolder.textView_note.setText(nb.content);
		}
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		public TextView textView_name;
		public TextView textView_time;
		public TextView textView_thumbs_up;
		public TextView textView_note;

		public ViewHolder(View itemView) {
			super(itemView);
		}
		
	}

	public void setList(List<NoteBean> noteBeanList) {
		this.noteBeanList = noteBeanList;
		notifyDataSetChanged();
	}

}
