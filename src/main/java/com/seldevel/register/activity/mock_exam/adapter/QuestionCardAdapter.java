/*
 * Builds a sectioned answer-card grid for a mock exam, one section per question type, where each
 * item is a numbered button whose look shows the question's state. The section list holds type
 * codes (4, 5, 6 or 14), and each code selects one of four per-type lists and a header label. An
 * item's number text comes from the per-type list at the relative position, but its colour and
 * click tag come from mockExamTestList at the absolute position, so that list has to follow the
 * same order as the sections laid end to end.
 */
package com.seldevel.register.activity.mock_exam.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.sectionedrecyclerview.SectionedRecyclerViewAdapter;
import com.seldevel.register.R;
import com.seldevel.register.activity.mock_exam.bean.MockExamTestBean;

import java.util.ArrayList;
import java.util.List;

public class QuestionCardAdapter extends SectionedRecyclerViewAdapter<QuestionCardAdapter.MainVH> {

    private Context mContext;
    private List<MockExamTestBean> mockExamTestList;
    /**
     * Type code of each section, in display order; a repeated code produces a repeated section.
     */
    private List<Integer> section;
    /**
     * These defaults are replaced by the constructor, which keeps the caller's lists themselves,
     * so later edits by the caller show on the next bind.
     */
    private List<MockExamTestBean> singleChoiceList = new ArrayList<>();
    private List<MockExamTestBean> multipleChoiceList = new ArrayList<>();
    private List<MockExamTestBean> trueFalseList = new ArrayList<>();
    private List<MockExamTestBean> indefiniteChoiceList = new ArrayList<>();
    /**
     * Attached to every item number; the handler reads the view's tag to get the absolute
     * position.
     */
    private View.OnClickListener onClickListener;

    public QuestionCardAdapter(Context context, List<Integer> section, List<MockExamTestBean> mockExamTestList, List<MockExamTestBean> singleChoiceList, List<MockExamTestBean> multipleChoiceList, List<MockExamTestBean> trueFalseList, List<MockExamTestBean> indefiniteChoiceList, View.OnClickListener onClickListener) {
        mContext = context;
        this.section = section;
        this.mockExamTestList = mockExamTestList;
        this.singleChoiceList = singleChoiceList;
        this.multipleChoiceList = multipleChoiceList;
        this.trueFalseList = trueFalseList;
        this.indefiniteChoiceList = indefiniteChoiceList;
        this.onClickListener = onClickListener;
    }

    @Override
    public int getSectionCount() {
        return section.size();
    }

    @Override
    public int getItemCount(int section) {
        // A code other than 4, 5, 6 or 14 leaves size at 0, so that section shows only its header;
        // e.g. sections [4, 6] with three single-choice and two true/false questions yield 3 and 2
        // items.
        int size = 0;
        if (this.section.get(section) == 4) {
            size = singleChoiceList.size();
        }
        if (this.section.get(section) == 5) {
            size = multipleChoiceList.size();
        }
        if (this.section.get(section) == 6) {
            size = trueFalseList.size();
        }
        if (this.section.get(section) == 14) {
            size = indefiniteChoiceList.size();
        }
        return size;
    }

    /**
     * Labels read single choice, multiple choice, true/false and indefinite choice for codes 4, 5,
     * 6 and 14; any other code sets no title.
     */
    @Override
    public void onBindHeaderViewHolder(MainVH holder, int section) {
        if (this.section.get(section) == 4) {
            holder.title.setText("单选");
        }
        if (this.section.get(section) == 5) {
            holder.title.setText("多选");
        }
        if (this.section.get(section) == 6) {
            holder.title.setText("判断");
        }
        if (this.section.get(section) == 14) {
            holder.title.setText("不定项选择");
        }
    }

    @Override
    public void onBindViewHolder(MainVH holder, int section, int relativePosition, int absolutePosition) {
        // The listener and tag are set on every bind because holders are recycled; the tag uses
        // the same absolute numbering as mockExamTestList below.
        holder.title_num.setOnClickListener(onClickListener);
        holder.title_num.setTag(absolutePosition);


        // position is a String, so setText shows it as text rather than a resource id; e.g. the
        // second true/false item shows trueFalseList.get(1)'s number.
        if (this.section.get(section) == 4) {
            holder.title_num.setText(singleChoiceList.get(relativePosition).mockPositionBean.position);
        }
        if (this.section.get(section) == 5) {
            holder.title_num.setText(multipleChoiceList.get(relativePosition).mockPositionBean.position);
        }
        if (this.section.get(section) == 6) {
            holder.title_num.setText(trueFalseList.get(relativePosition).mockPositionBean.position);
        }
        if (this.section.get(section) == 14) {
            holder.title_num.setText(indefiniteChoiceList.get(relativePosition).mockPositionBean.position);
        }

        // Tag 0 gives a grey outline with grey text and tag 1 green with white text; mark is
        // checked last, so mark 1 turns the item red even when tag is 1.
        if (mockExamTestList.get(absolutePosition).tag == 0) {
            holder.title_num.setBackground(mContext.getResources().getDrawable(R.drawable.gray_boder_round_bg));
            holder.title_num.setTextColor(mContext.getResources().getColor(R.color.gray));
        }
        if (mockExamTestList.get(absolutePosition).tag == 1) {
            holder.title_num.setBackground(mContext.getResources().getDrawable(R.drawable.green_round_bg));
            holder.title_num.setTextColor(mContext.getResources().getColor(R.color.white));
        }
        if (mockExamTestList.get(absolutePosition).mark == 1) {
            holder.title_num.setBackground(mContext.getResources().getDrawable(R.drawable.red_round_bg));
            holder.title_num.setTextColor(mContext.getResources().getColor(R.color.white));
        }
    }

    /**
     * The test is on the section index, not its type code, so items of whichever section comes
     * second report view type 0 instead of the library default.
     */
    @Override
    public int getItemViewType(int section, int relativePosition, int absolutePosition) {
        if (section == 1)
            return 0;
        return super.getItemViewType(section, relativePosition, absolutePosition);
    }

    @Override
    public MainVH onCreateViewHolder(ViewGroup parent, int viewType) {
        // Headers get the header layout; every other view type, including the 0 from
        // getItemViewType, gets the main item layout.
        final int layout;
        switch (viewType) {
            case VIEW_TYPE_HEADER:
                layout = R.layout.qc_list_item_header;
                break;
            case VIEW_TYPE_ITEM:
                layout = R.layout.qc_list_item_main;
                break;
            default:
                layout = R.layout.qc_list_item_main;
                break;
        }
        View v = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new MainVH(v);
    }

    /**
     * One holder serves both layouts: headers write only title and items only title_num.
     */
    public static class MainVH extends RecyclerView.ViewHolder {

        final TextView title, title_num;

        public MainVH(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            title_num = (TextView) itemView.findViewById(R.id.title_num);
        }
    }
}
