/*
 * Fills a list of video entries, each row showing a title, an explanation, a thumbnail loaded with
 * Glide and a lock icon. The icon's state depends on the item's isCharge value and on the global
 * HRapplication.videoAuthority flag. getView obtains a row and its ListViewHolder and hands them
 * to setContentView, which binds every field of the VideoListBean at that position. setList
 * replaces the data and redraws.
 */
package com.seldevel.register.activity.accountant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.seldevel.register.R;
import com.seldevel.register.activity.accountant.bean.VideoListBean;
import com.seldevel.register.application.HRapplication;

import java.util.List;

public class VideoListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * Held by reference; a null list is treated as empty by getCount and getItem.
     */
    private List<VideoListBean> videoListBean;
    private Context context;

    public VideoListAdapter(List<VideoListBean> videoListBean, Context mContext) {
        this.context = mContext;
        this.videoListBean = videoListBean;
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return videoListBean != null ? videoListBean.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return videoListBean != null ? videoListBean.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.video_list_item, null);
            viewHolder = getListViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            if (viewHolder == null) {
                convertView = mInflater.inflate(R.layout.video_list_item, null);
                viewHolder = getListViewHolder(convertView);
                convertView.setTag(viewHolder);
            }
            viewHolder = (ListViewHolder) convertView.getTag();
        }
        setContentView(viewHolder, position);
        return convertView;
    }

    private void setContentView(ListViewHolder viewHolder, int position) {
        if (videoListBean != null && videoListBean.size() > 0) {
            VideoListBean vlb = videoListBean.get(position);
            viewHolder.textView_title.setText(vlb.section);
            viewHolder.textView_videoExplain.setText(vlb.videoExplain);
            // An explanation equal to the literal "略" is shown as blank rather than printed; the
            // text was set just above, so this overrides it.
            if ("略".equals(vlb.videoExplain)) {
                viewHolder.textView_videoExplain.setText("");
            }
            // The suffix "@360w_360h" is appended to the image address before loading, and the
            // image_loading drawable is shown until Glide delivers the picture.
            Glide.with(context).load(vlb.videoImg + "@360w_360h")
                    .placeholder(R.drawable.image_loading).into(viewHolder.imageView_video);
            // isCharge 0 hides the lock and removes its space (GONE); any other value shows it.
            // Each branch sets visibility, so a recycled row never keeps the previous item's lock
            // state.
            if (vlb.isCharge == 0) {
                viewHolder.imageView_lock.setVisibility(View.GONE);

            } else {
                viewHolder.imageView_lock.setVisibility(View.VISIBLE);
                // With videoAuthority true the icon becomes INVISIBLE, still taking its space so
                // the layout matches locked rows; otherwise the lock drawable is set explicitly.
                if (HRapplication.videoAuthority) {
                    viewHolder.imageView_lock.setVisibility(View.INVISIBLE);
                } else {
                    viewHolder.imageView_lock.setImageDrawable(context.getResources().getDrawable(R.drawable.lock));
                }
            }
        }
    }

    /**
     * Looks up the four child views once per inflated row, so later binds only read holder fields.
     */
    private ListViewHolder getListViewHolder(View convertView) {
        ListViewHolder holder = new ListViewHolder();
        holder.textView_title = (TextView) convertView
                .findViewById(R.id.textView_title);
        holder.textView_videoExplain = (TextView) convertView
                .findViewById(R.id.textView_videoExplain);
        holder.imageView_video = (ImageView) convertView
                .findViewById(R.id.imageView_video);
        holder.imageView_lock = (ImageView) convertView.findViewById(R.id.imageView_lock);
        return holder;
    }

    public class ListViewHolder {
        public TextView textView_title;
        public TextView textView_videoExplain;
        public ImageView imageView_video;
        public ImageView imageView_lock;
    }

    public void setList(List<VideoListBean> videoListBean) {
        this.videoListBean = videoListBean;
        this.notifyDataSetChanged();
    }

}
