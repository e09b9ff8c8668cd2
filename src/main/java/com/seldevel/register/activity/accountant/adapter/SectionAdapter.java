/*
 * Backs a grid or list of section labels, one TextView per SectionBean, and highlights at most one
 * row. getView inflates section_grid_item only when no recycled view is offered, caches its
 * TextView in a ListViewHolder stored as the view's tag, and setContentView rebinds text, tag,
 * click listener and highlight on every call. Callers swap data with setList and move the
 * highlight with setPosition, and both redraw through notifyDataSetChanged.
 */
package com.seldevel.register.activity.accountant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seldevel.register.R;
import com.seldevel.register.activity.accountant.bean.SectionBean;

import java.util.List;

public class SectionAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<SectionBean> sectionBeanList;
    private Context context;
    private View.OnClickListener onClickListener;
    /**
     * Index of the highlighted row; -1 matches no position, so nothing is highlighted until
     * setPosition is called.
     */
    private int selectedPosition = -1;

    public SectionAdapter(List<SectionBean> sectionBeanList, Context mContext,
                          View.OnClickListener onClickListener) {
        this.context = mContext;
        this.sectionBeanList = sectionBeanList;
        this.onClickListener = onClickListener;
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid shows no rows instead of failing.
        return sectionBeanList != null ? sectionBeanList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return sectionBeanList != null ? sectionBeanList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListViewHolder viewHolder = null;
        // A null convertView means no recycled row is available; otherwise the holder saved in its
        // tag is reused, which skips findViewById.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.section_grid_item, null);
            viewHolder = getListViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ListViewHolder) convertView.getTag();
        }
        setContentView(viewHolder, position);
        return convertView;
    }

    private void setContentView(ListViewHolder viewHolder, int position) {
        if (sectionBeanList != null && sectionBeanList.size() > 0) {
            SectionBean sb = sectionBeanList.get(position);
            // The bean rides on the TextView so the shared click listener can tell which section
            // was tapped by reading getTag.
            viewHolder.textView_section.setTag(sb);
            viewHolder.textView_section.setText(sb.section);
            viewHolder.textView_section.setOnClickListener(onClickListener);
            // Both branches set selection and color because a recycled view keeps the state of the
            // row it last showed; with selectedPosition 2, only row 2 turns limegreen and every
            // other row is reset to dimgray.
            if (selectedPosition == position) {
                viewHolder.textView_section.setSelected(true);
                viewHolder.textView_section.setTextColor(context.getResources().getColor(R.color.limegreen));
            } else {
                viewHolder.textView_section.setSelected(false);
                viewHolder.textView_section.setTextColor(context.getResources().getColor(R.color.dimgray));
            }
        }
    }

    private ListViewHolder getListViewHolder(View convertView) {
        ListViewHolder holder = new ListViewHolder();
        holder.textView_section = (TextView) convertView
                .findViewById(R.id.textView_section);
        return holder;
    }

    public class ListViewHolder {
        public TextView textView_section;
    }

    public void setList(List<SectionBean> sectionBeanList) {
        this.sectionBeanList = sectionBeanList;
        this.notifyDataSetChanged();
    }

    public void setPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        this.notifyDataSetChanged();
    }

}
