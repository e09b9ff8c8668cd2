/*
 * Lists wrongly answered questions. Each row starts with the question's mistake count in color,
 * followed by its text, then its answer, its tips, and redo and remove buttons. getView reuses
 * rows through a ListViewHolder tag, setContentView binds the ChapterQuestionBean at each
 * position, and getHtmlString builds the HTML that Html.fromHtml turns into the styled question
 * line. The redo and remove buttons share one listener set through setItemLayoutOnClick, and each
 * carries its bean as a tag.
 */
package com.seldevel.register.activity.accountant.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seldevel.register.R;
import com.seldevel.register.activity.accountant.bean.ChapterQuestionBean;
import com.seldevel.register.utils.Utils;

import java.util.List;

public class WrongRankingAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<ChapterQuestionBean> chapterQuestionBeanList;
    private Context context;
    /**
     * Null until setItemLayoutOnClick runs; buttons on rows bound before that get no click
     * listener.
     */
    private View.OnClickListener itemBtnOnClick;

    public WrongRankingAdapter(List<ChapterQuestionBean> chapterQuestionBeanList, Context mContext) {
        this.context = mContext;
        this.chapterQuestionBeanList = chapterQuestionBeanList;
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, and getItem likewise returns null for it, while an index
        // outside a non-null list still throws.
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
            convertView = mInflater.inflate(R.layout.wrong_ranking_expandable, null);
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
            // The question line carries no row number; it is built as HTML so the mistake count
            // c_MistakeNum can be colored, then parsed by Html.fromHtml into styled text.
            viewHolder.textView_question.setText(Html.fromHtml(getHtmlString(chapterQuestionBean.c_text, chapterQuestionBean.c_MistakeNum)));
            viewHolder.textView_answer.setText("答案：" + Utils.answerByType(chapterQuestionBean.c_questiontype, chapterQuestionBean.c_answer));
            viewHolder.textView_tips.setText("解析：" + chapterQuestionBean.c_tips);
            // Both buttons get the same bean, so the shared listener learns which question was
            // clicked from the tag.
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
     * Does not redraw; set the listener before rows are bound, or call setList afterwards so
     * existing rows pick it up.
     */
    public void setItemLayoutOnClick(View.OnClickListener itemBtnOnClick) {
        this.itemBtnOnClick = itemBtnOnClick;
    }

    /**
     * Puts the count inside a blue font tag ahead of the text. For example, num 3 and str "Q" give
     * " ( <font color="#1E90FF">3</font> ) Q", shown as ( 3 ) Q with the 3 colored. str is
     * appended unescaped, so any markup inside it is parsed too.
     */
    private String getHtmlString(String str, int num) {
        StringBuffer bufferText = new StringBuffer();
        bufferText.append(" ( <font color=\"#1E90FF\">");
        bufferText.append(num);
        bufferText.append("</font> ) ");
        bufferText.append(str);
        return bufferText.toString();
    }
}
