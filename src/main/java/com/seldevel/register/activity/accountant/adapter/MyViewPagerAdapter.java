package com.seldevel.register.activity.accountant.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages are the given views, one per question.
 */
public class MyViewPagerAdapter extends PagerAdapter {
    private List<View> mListViews;
    private View mPrimaryItem;

    public MyViewPagerAdapter(List<View> mListViews) {
        this.mListViews = mListViews;
    }

    public void setViewList(List<View> mListViews) {
        this.mListViews = mListViews;
        notifyDataSetChanged();
    }

    /**
     * The page ViewPager shows now (set in setPrimaryItem).
     */
    public View getPrimaryItem() {
        return mPrimaryItem;
    }

    @Override
    public int getCount() {
        return mListViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mListViews.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * After the list changed, pages no longer in it are removed and the others keep their view.
     */
    @Override
    public int getItemPosition(Object object) {
        int index = mListViews.indexOf(object);
        return index >= 0 ? index : POSITION_NONE;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        mPrimaryItem = (View) object;
    }
}
