/*
 * Builds a sectioned answer card in which each section is a question type, identified by an
 * integer code in the section list. Each section has a header naming the type and one numbered
 * cell per question. getSectionCount and getItemCount map each code to its per-type list (4 single
 * choice, 5 multiple choice, 6 true/false, 14 indefinite choice, 9 to 13 the written types), and
 * onBindHeaderViewHolder maps the same codes to titles. Each cell looks up its question in the
 * flat chapterQuestionList by absolute position, shows the question's number, turns green once
 * answered, and passes that position as the tag to one shared click listener. The second
 * constructor edits the caller's section list in place.
 */
package com.seldevel.register.activity.accountant.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.sectionedrecyclerview.SectionedRecyclerViewAdapter;
import com.seldevel.register.R;
import com.seldevel.register.activity.accountant.bean.ChapterQuestionBean;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView+SectionedRecyclerViewAdapter 题卡
 */
public class QuestionCardAdapter extends SectionedRecyclerViewAdapter<QuestionCardAdapter.MainVH> {

	/**
	 * Ordered type codes, one per section; this order is the on-screen order of the sections.
	 */
	private List<Integer> section;
	/**
	 * Flat question list indexed by absolutePosition in onBindViewHolder, so its order must match
	 * the sections and the per-type lists.
	 */
	private List<ChapterQuestionBean> chapterQuestionList;

	private List<ChapterQuestionBean> singleChoiceList = new ArrayList<>();//单选
	private List<ChapterQuestionBean> multipleChoiceList = new ArrayList<>();//多选
	private List<ChapterQuestionBean> trueFalseList = new ArrayList<>();//判断
	private List<ChapterQuestionBean> indefiniteChoiceList = new ArrayList<>();//不定项选择
	private List<ChapterQuestionBean> calculationAnswerList = new ArrayList<>();//计算回答题
	private List<ChapterQuestionBean> caseAnalysisList = new ArrayList<>();//案例分析题
	private List<ChapterQuestionBean> calculationAnalysisList = new ArrayList<>();//计算分析题
	private List<ChapterQuestionBean> comprehensiveList = new ArrayList<>();//综合题
	private List<ChapterQuestionBean> shortAnswerList = new ArrayList<>();//简答题

	private Context mContext;
	private View.OnClickListener onClickListener;

	/**
	 * Objective-question form: the section codes are kept as given and the written-type lists stay
	 * empty, so any code from 9 to 13 in section yields a section with no cells.
	 */
	public QuestionCardAdapter(Context mContext, List<Integer> section, List<ChapterQuestionBean> chapterQuestionList,
							   List<ChapterQuestionBean> singleChoiceList,
							   List<ChapterQuestionBean> multipleChoiceList,
							   List<ChapterQuestionBean> trueFalseList,
							   List<ChapterQuestionBean> indefiniteChoiceList,
							   View.OnClickListener onClickListener) {
		this.mContext = mContext;
		this.section = section;
		this.chapterQuestionList = chapterQuestionList;

		this.singleChoiceList = singleChoiceList;
		this.multipleChoiceList = multipleChoiceList;
		this.trueFalseList = trueFalseList;
		this.indefiniteChoiceList = indefiniteChoiceList;

		this.onClickListener = onClickListener;
	}

	public QuestionCardAdapter(Context mContext, List<Integer> section, List<ChapterQuestionBean> chapterQuestionList,
							   List<ChapterQuestionBean> singleChoiceList,
							   List<ChapterQuestionBean> multipleChoiceList,
							   List<ChapterQuestionBean> trueFalseList,
							   List<ChapterQuestionBean> calculationAnswerList,//计算回答题
							   List<ChapterQuestionBean> caseAnalysisList,//案例分析题
							   List<ChapterQuestionBean> calculationAnalysisList,//计算分析题
							   List<ChapterQuestionBean> comprehensiveList,//综合题
							   List<ChapterQuestionBean> shortAnswerList,//简答题
							   View.OnClickListener onClickListener) {

		// drop the sections that have no questions
		if (singleChoiceList.size() <= 0) {
			// Boxing the code makes remove(Object) delete the value 4 rather than the element at
			// index 4, which a plain int would select. For example, [4, 5, 6, 9] with no
			// true/false questions becomes [4, 5, 9].
			section.remove(new Integer(4));
		}
		if (multipleChoiceList.size() <= 0) {
			section.remove(new Integer(5));
		}
		if (trueFalseList.size() <= 0) {
			section.remove(new Integer(6));
		}

		// Code 14 is never removed here, and indefiniteChoiceList stays empty in this constructor, so a section
		// 14 would have no items.
		if (calculationAnswerList.size() <= 0) {
			section.remove(new Integer(9));
		}
		if (caseAnalysisList.size() <= 0) {
			section.remove(new Integer(10));
		}
		if (calculationAnalysisList.size() <= 0) {
			section.remove(new Integer(11));
		}
		if (comprehensiveList.size() <= 0) {
			section.remove(new Integer(12));
		}
		if (shortAnswerList.size() <= 0) {
			section.remove(new Integer(13));
		}

		this.mContext = mContext;
		this.section = section;
		this.chapterQuestionList = chapterQuestionList;

		this.singleChoiceList = singleChoiceList;
		this.multipleChoiceList = multipleChoiceList;
		this.trueFalseList = trueFalseList;

		this.calculationAnswerList = calculationAnswerList;
		this.caseAnalysisList = caseAnalysisList;
		this.calculationAnalysisList = calculationAnalysisList;
		this.comprehensiveList = comprehensiveList;
		this.shortAnswerList = shortAnswerList;

		this.onClickListener = onClickListener;
	}

	@Override
	public int getSectionCount() {
		return section.size();
	}

	@Override
	public int getItemCount(int section) {
		// Resolves the code at this section index to its list size, and any unmatched code gives
		// zero cells. For example, section [4, 6] with three single-choice and two true/false
		// questions gives 3 cells, then 2.
		return (this.section.get(section) == 4 ? singleChoiceList.size() :
				(this.section.get(section) == 5 ? multipleChoiceList.size() :
						(this.section.get(section) == 6 ? trueFalseList.size() :
								(this.section.get(section) == 14 ? indefiniteChoiceList.size() :
										(this.section.get(section) == 9 ? calculationAnswerList.size() :
												(this.section.get(section) == 10 ? caseAnalysisList.size() :
														(this.section.get(section) == 11 ? calculationAnalysisList.size() :
																(this.section.get(section) == 12 ? comprehensiveList.size() :
																		(this.section.get(section) == 13 ? shortAnswerList.size() :
																				0)))))))));
	}

	@Override
	public void onBindHeaderViewHolder(MainVH holder, int section) {
		// A code without a match leaves the header text as the layout or a recycled holder had it.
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

		if (this.section.get(section) == 9) {
			holder.title.setText("计算回答题");
		}
		if (this.section.get(section) == 10) {
			holder.title.setText("案例分析题");
		}
		if (this.section.get(section) == 11) {
			holder.title.setText("计算分析题");
		}
		if (this.section.get(section) == 12) {
			holder.title.setText("综合题");
		}
		if (this.section.get(section) == 13) {
			holder.title.setText("简答题");
		}
	}

	@Override
	public void onBindViewHolder(MainVH holder, int section, int relativePosition, int absolutePosition) {
		holder.title_num.setOnClickListener(onClickListener);
		// The absolute position is the tag the shared listener uses to find the tapped question.
		holder.title_num.setTag(absolutePosition);
		
		Log.e("onBindViewHolder", relativePosition + "***" + absolutePosition);
		
		// If the question lacks a positionBean or the index is out of range, the cell falls back
		// to showing its position within the section.
		try {
			holder.title_num.setText(""+ chapterQuestionList.get(absolutePosition).positionBean.position);
			Log.e("chapterQuestionList", chapterQuestionList.get(absolutePosition).positionBean.position + "***");
		} catch (Exception e) {
			holder.title_num.setText("" + relativePosition);
		}
		
		// A question counts as answered when userAnswer is neither null nor empty. Both branches
		// set the background and text colour, so recycled cells are fully restyled.
		if (chapterQuestionList.get(absolutePosition).userAnswer != null
				&& !"".equals(chapterQuestionList.get(absolutePosition).userAnswer)) {
			holder.title_num.setBackground(mContext.getResources().getDrawable(R.drawable.green_round_bg));
			holder.title_num.setTextColor(mContext.getResources().getColor(R.color.white));
		} else {
			holder.title_num.setBackground(mContext.getResources().getDrawable(R.drawable.gray_boder_round_bg));
			holder.title_num.setTextColor(mContext.getResources().getColor(R.color.gray));
		}
		
	}

	@Override
	public int getItemViewType(int section, int relativePosition, int absolutePosition) {
		// Cells of the section at index 1 report view type 0, which onCreateViewHolder sends to
		// its default branch, the same cell layout as -1.
		if (section == 1)
			return 0;
		return super.getItemViewType(section, relativePosition, absolutePosition);
	}

	@Override
	public MainVH onCreateViewHolder(ViewGroup parent, int viewType) {
		final View v;
		int layout;
		// -2 selects the header layout; -1 and every other type select the numbered-cell layout.
		switch (viewType) {
			case -2:
				layout = R.layout.qc_list_item_header;
				break;
			case -1:
				layout = R.layout.qc_list_item_main;
				break;
			default:
				layout = R.layout.qc_list_item_main;
				break;
		}

		v = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);

		return new MainVH(v);
	}

	public static class MainVH extends RecyclerView.ViewHolder {
		final TextView title;
		final TextView title_num;

		/**
		 * Both lookups run whichever layout was inflated; header binding uses only title and cell
		 * binding uses only title_num.
		 */
		public MainVH(View itemView) {
			super(itemView);
			title = (TextView) itemView.findViewById(R.id.title);
			title_num = (TextView) itemView.findViewById(R.id.title_num);
		}
	}
}
