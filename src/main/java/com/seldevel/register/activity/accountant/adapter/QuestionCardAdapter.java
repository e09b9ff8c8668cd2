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
	 * Section codes in display order: 4 single choice, 5 multiple choice, 6 true/false, 14
	 * indefinite choice, and 9 to 13 for the written question types.
	 */
	private List<Integer> section;
	private List<ChapterQuestionBean> chapterQuestionList;

	private List<ChapterQuestionBean> List1 = new ArrayList<>();//单选
	private List<ChapterQuestionBean> List2 = new ArrayList<>();//多选
	private List<ChapterQuestionBean> List3 = new ArrayList<>();//判断
	private List<ChapterQuestionBean> List4 = new ArrayList<>();//不定项选择
	private List<ChapterQuestionBean> List5 = new ArrayList<>();//计算回答题
	private List<ChapterQuestionBean> List6 = new ArrayList<>();//案例分析题
	private List<ChapterQuestionBean> List7 = new ArrayList<>();//计算分析题
	private List<ChapterQuestionBean> List8 = new ArrayList<>();//综合题
	private List<ChapterQuestionBean> List9 = new ArrayList<>();//简答题

	private Context mContext;
	private View.OnClickListener onClickListener;

	public QuestionCardAdapter(Context mContext, List<Integer> section, List<ChapterQuestionBean> chapterQuestionList,
							   List<ChapterQuestionBean> List1,
							   List<ChapterQuestionBean> List2,
							   List<ChapterQuestionBean> List3,
							   List<ChapterQuestionBean> List4,
							   View.OnClickListener onClickListener) {
		this.mContext = mContext;
		this.section = section;
		this.chapterQuestionList = chapterQuestionList;

		this.List1 = List1;
		this.List2 = List2;
		this.List3 = List3;
		this.List4 = List4;

		this.onClickListener = onClickListener;
	}

	public QuestionCardAdapter(Context mContext, List<Integer> section, List<ChapterQuestionBean> chapterQuestionList,
							   List<ChapterQuestionBean> List1,
							   List<ChapterQuestionBean> List2,
							   List<ChapterQuestionBean> List3,
							   List<ChapterQuestionBean> List5,//计算回答题
							   List<ChapterQuestionBean> List6,//案例分析题
							   List<ChapterQuestionBean> List7,//计算分析题
							   List<ChapterQuestionBean> List8,//综合题
							   List<ChapterQuestionBean> List9,//简答题
							   View.OnClickListener onClickListener) {

		// drop the sections that have no questions
		if (List1.size() <= 0) {
			section.remove(new Integer(4));
		}
		if (List2.size() <= 0) {
			section.remove(new Integer(5));
		}
		if (List3.size() <= 0) {
			section.remove(new Integer(6));
		}

		// Code 14 is never removed here, and List4 stays empty in this constructor, so a section
		// 14 would have no items.
		if (List5.size() <= 0) {
			section.remove(new Integer(9));
		}
		if (List6.size() <= 0) {
			section.remove(new Integer(10));
		}
		if (List7.size() <= 0) {
			section.remove(new Integer(11));
		}
		if (List8.size() <= 0) {
			section.remove(new Integer(12));
		}
		if (List9.size() <= 0) {
			section.remove(new Integer(13));
		}

		this.mContext = mContext;
		this.section = section;
		this.chapterQuestionList = chapterQuestionList;

		this.List1 = List1;
		this.List2 = List2;
		this.List3 = List3;

		this.List5 = List5;
		this.List6 = List6;
		this.List7 = List7;
		this.List8 = List8;
		this.List9 = List9;

		this.onClickListener = onClickListener;
	}

	@Override
	public int getSectionCount() {
		return section.size();
	}

	@Override
	public int getItemCount(int section) {
		// A code outside the known set gives a section with no items.
		return (this.section.get(section) == 4 ? List1.size() :
				(this.section.get(section) == 5 ? List2.size() :
						(this.section.get(section) == 6 ? List3.size() :
								(this.section.get(section) == 14 ? List4.size() :
										(this.section.get(section) == 9 ? List5.size() :
												(this.section.get(section) == 10 ? List6.size() :
														(this.section.get(section) == 11 ? List7.size() :
																(this.section.get(section) == 12 ? List8.size() :
																		(this.section.get(section) == 13 ? List9.size() :
																				0)))))))));
	}

	@Override
	public void onBindHeaderViewHolder(MainVH holder, int section) {
		// An unknown code sets no title, so a recycled header keeps its old text.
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
		// absolutePosition indexes chapterQuestionList directly. That flat list must follow the
		// same order as the sections, one entry per card.
		holder.title_num.setTag(absolutePosition);
		
		Log.e("onBindViewHolder", relativePosition + "***" + absolutePosition);
		
		try {
			holder.title_num.setText(""+ chapterQuestionList.get(absolutePosition).positionBean.position);
			Log.e("chapterQuestionList", chapterQuestionList.get(absolutePosition).positionBean.position + "***");
		} catch (Exception e) {
			holder.title_num.setText("" + relativePosition);
		}
		
		// A non-empty answer gives a green filled card. A null or "" answer gives a gray outlined
		// one.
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
		// Items in section index 1 report type 0, which onCreateViewHolder gives the item layout.
		if (section == 1)
			return 0;
		return super.getItemViewType(section, relativePosition, absolutePosition);
	}

	@Override
	public MainVH onCreateViewHolder(ViewGroup parent, int viewType) {
		final View v;
		int layout;
		switch (viewType) {
			// Type -2 is the header; -1, 0 and any other type use the item layout.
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

		public MainVH(View itemView) {
			super(itemView);
			// Headers and items share this holder, so title or title_num may be null, depending on
			// which layout was inflated.
			title = (TextView) itemView.findViewById(R.id.title);
			title_num = (TextView) itemView.findViewById(R.id.title_num);
		}
	}
}
