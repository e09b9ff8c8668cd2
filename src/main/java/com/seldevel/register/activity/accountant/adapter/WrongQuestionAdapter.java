/*
 * Lists questions the user answered wrongly, each row showing the numbered question text, its
 * answer formatted by Utils.answerByType, the tips, and redo and remove buttons. getView reuses
 * rows through a ListViewHolder tag, and setContentView binds the ChapterQuestionBean at that
 * position. Both buttons share one listener supplied through setItemLayoutOnClick, and the bean on
 * each button's tag tells that listener which question to act on.
 */
package com.seldevel.register.activity.accountant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seldevel.register.R;
import com.seldevel.register.activity.accountant.bean.ChapterQuestionBean;
import com.seldevel.register.utils.Utils;

import java.util.List;

public class WrongQuestionAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<ChapterQuestionBean> chapterQuestionBeanList;
    private Context context;
    /**
     * Shared listener for the redo and remove buttons; it stays null until setItemLayoutOnClick is
     * called, and binding with null leaves the buttons without a listener.
     */
    private View.OnClickListener itemBtnOnClick;

    public WrongQuestionAdapter(List<ChapterQuestionBean> chapterQuestionBeanList, Context mContext) {
        this.context = mContext;
        this.chapterQuestionBeanList = chapterQuestionBeanList;
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return chapterQuestionBeanList != null ? chapterQuestionBeanList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return chapterQuestionBeanList != null ? chapterQuestionBeanList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.wrong_question_expandable, null);
            viewHolder = getListViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ListViewHolder) convertView.getTag();
        }
        setContentView(viewHolder, position);
        return convertView;
    }

    private void setContentView(ListViewHolder viewHolder, int position) {
        if (chapterQuestionBeanList != null && chapterQuestionBeanList.size() > 0) {
            ChapterQuestionBean chapterQuestionBean = chapterQuestionBeanList.get(position);
            // Numbering is one-based and follows the list order: position 0 with text "Q" shows
            // "1.Q".
            viewHolder.textView_question.setText((position + 1) + "." + chapterQuestionBean.c_text);
            // The answer is passed together with the question type to Utils.answerByType and
            // prefixed with a fixed label; the tips get their own label the same way.
            viewHolder.textView_answer.setText("答案：" + Utils.answerByType(chapterQuestionBean.c_questiontype, chapterQuestionBean.c_answer));
            viewHolder.textView_tips.setText("解析：" + chapterQuestionBean.c_tips);
            // Both buttons carry the same bean, so the listener has to use the clicked view itself
            // to tell redo from remove.
            viewHolder.textView_redo.setTag(chapterQuestionBean);
            viewHolder.textView_remove.setTag(chapterQuestionBean);
            viewHolder.textView_redo.setOnClickListener(itemBtnOnClick);
            viewHolder.textView_remove.setOnClickListener(itemBtnOnClick);
        }
    }

    private ListViewHolder getListViewHolder(View convertView) {
        ListViewHolder holder = new ListViewHolder();
        holder.textView_question = (TextView) convertView
                .findViewById(R.id.textView_question);
        holder.textView_answer = (TextView) convertView
                .findViewById(R.id.textView_answer);
        holder.textView_tips = (TextView) convertView
                .findViewById(R.id.textView_tips);
        holder.textView_redo = (TextView) convertView
                .findViewById(R.id.textView_redo);
        holder.textView_remove = (TextView) convertView
                .findViewById(R.id.textView_remove);
        return holder;
    }

    public class ListViewHolder {
        public TextView textView_question;
        public TextView textView_answer;
        public TextView textView_tips;
        public TextView textView_redo;
        public TextView textView_remove;
    }

    public void setList(List<ChapterQuestionBean> chapterQuestionBeanList) {
        this.chapterQuestionBeanList = chapterQuestionBeanList;
        this.notifyDataSetChanged();
    }

    /**
     * Only stores the listener and does not call notifyDataSetChanged, so rows already bound keep
     * the old one until they are drawn again; set it before the list is shown.
     */
    public void setItemLayoutOnClick(View.OnClickListener itemBtnOnClick) {
        this.itemBtnOnClick = itemBtnOnClick;
    }

}
