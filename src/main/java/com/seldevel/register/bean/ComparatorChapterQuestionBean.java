package com.seldevel.register.bean;

import com.seldevel.register.activity.accountant.bean.ChapterQuestionBean;

import java.util.Comparator;

/**
 * Orders questions by type (c_questiontype), and within one type by c_sortid, so the questions of
 * each type follow one another as in a chapter.
 */
public class ComparatorChapterQuestionBean implements Comparator<ChapterQuestionBean> {

    @Override
    public int compare(ChapterQuestionBean lhs, ChapterQuestionBean rhs) {
        if (lhs.c_questiontype != rhs.c_questiontype) {
            return lhs.c_questiontype < rhs.c_questiontype ? -1 : 1;
        }
        return Double.compare(lhs.c_sortid, rhs.c_sortid);
    }
}
