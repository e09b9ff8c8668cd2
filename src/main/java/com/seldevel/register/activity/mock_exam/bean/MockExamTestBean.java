/*
 * Combines a question, one of its entries and its display number; QuestionCardAdapter colours it
 * by tag and mark.
 */
package com.seldevel.register.activity.mock_exam.bean;

public class MockExamTestBean {
    public MockExamDataBean mockExamDataBean;
    public MockExamInfoBean mockExamInfoBean;
    public MockPositionBean mockPositionBean;
    public int tag = 0;
    public int mark = 0;
}
