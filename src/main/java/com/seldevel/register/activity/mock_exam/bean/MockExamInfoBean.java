/*
 * Holds one entry of a question, linked by qid, with its score, option, answer and analysis text.
 */
package com.seldevel.register.activity.mock_exam.bean;

public class MockExamInfoBean {
    public int qiid;
    public int qid;
    public int controlNo;
    public double score;
    public String stem;
    public String option;
    public String answer;
    public String analysis;
}
