/*
 * Supplies the seven exam titles to a grid and highlights one selected title, starting at index 0.
 * SelectPosition only stores the index, so the highlight moves only when getView runs again for
 * the affected items. ViewHolder caches each item's TextView and its layout text colors so
 * unselected items can be restored.
 */
package com.seldevel.register.activity;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seldevel.register.R;

//科目选择title
public class TitleGridAdapter extends BaseAdapter {
    private String[] xiaoxia = {
              "会计从业资格","初级会计职称","中级会计职称","注册会计师","证券从业资格","期货从业资格","基金从业资格"
    };
    private Context context;
    /**
     * Index into xiaoxia; an index outside 0 to 6 leaves every item unhighlighted.
     */
    private int selectedPosition = 0;// 选中的位置

    public TitleGridAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return xiaoxia.length;
    }

    @Override
    public Object getItem(int i) {
        return xiaoxia[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public void SelectPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public View getView(final int i, View view, ViewGroup parent) {

        if(view == null){
            ViewHolder viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.title_item,null);
            viewHolder.tv = (TextView) view.findViewById(R.id.xiaoxia_item);
            // Captured right after inflation, before any highlight, so it holds the layout's own
            // colors.
            viewHolder.textColors = viewHolder.tv.getTextColors();
            view.setTag(viewHolder);
        }
        // A reused item is set again: its title, and the highlight or the layout defaults.
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        viewHolder.tv.setText(xiaoxia[i]);
        if (i == selectedPosition) {
            //整个文字设置颜色
            viewHolder.tv.setTextColor(context.getResources().getColor(R.color.color_blue_FF5E8CF1));//设置选中时的文字
            //设置背景
            viewHolder.tv.setBackgroundResource(R.drawable.grid_item_select2);//设置选中时的Item背景色
        } else {
            viewHolder.tv.setTextColor(viewHolder.textColors);
            // Resource 0 clears the background left over from a highlighted use.
            viewHolder.tv.setBackgroundResource(0);
        }
        return view;
    }
    class ViewHolder {
        TextView tv;
        ColorStateList textColors;

    }
}
