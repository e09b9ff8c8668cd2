/*
 * Holds an error code, message, status and version, with Data as an unpaged list of
 * ChapterQuestionBean entries rather than a page object.
 */
package com.seldevel.register.activity.accountant.bean;

import java.util.List;

public class BaseMistakeQuestionBean {
    public int ErrCode;
    public String ErrMsg;
    public int Status;
    public String Ver;
    public List<ChapterQuestionBean> Data;
}
