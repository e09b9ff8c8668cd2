/*
 * Pairs an mq_id with a qid; it carries no question text, unlike ChapterQuestionBean.
 */
package com.seldevel.register.activity.accountant.bean;

public class WrongQuestionBean {
    public int mq_id;
    public int qid;
}
