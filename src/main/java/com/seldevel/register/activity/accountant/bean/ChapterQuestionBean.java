/*
 * Serializable question record whose c_-prefixed fields sit beside per-user state: mistake count,
 * correctness flag, user answer, subjective score, collection flag and a PositionBean. The
 * per-user fields start at zero, an empty string or false, so a fresh instance has a non-null
 * userAnswer.
 */
package com.seldevel.register.activity.accountant.bean;

import java.io.Serializable;

public class ChapterQuestionBean implements Serializable, Cloneable{
    public int c_MistakeNum = 0;
    public int isRight = 0;
    public int c_sctid;
    public int c_questiontype;
    public int c_qid;
    public int isVideo;
    public String c_text;
    public String c_options;
    public String c_answer;
    public String userAnswer = "";//用户答案
    public double c_score;
    public double uScore = 0;//用户得分（主观题）
    public int c_assistantsortid;
    public String c_tips;
    public double c_sortid;
    public boolean isCollection = false;
    public PositionBean positionBean;

    /**
     * Shallow copy through Object.clone copies primitives and references, so the copy shares the
     * original's PositionBean and changing position or size on one changes both; because the class
     * implements Cloneable, super.clone succeeds and null is not returned.
     */
    @Override
    public Object clone() {
        ChapterQuestionBean chapterQuestionBean = null;
        try{
            chapterQuestionBean = (ChapterQuestionBean)super.clone();
        }catch(CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return chapterQuestionBean;
    }
}
