/*
 * Has the same shape as BaseMistakeQuestionBean, with Data as an unpaged ChapterQuestionBean list
 * next to the error code, message, status and version fields.
 */
package com.seldevel.register.activity.accountant.bean;

import java.util.List;

public class WrongQuestionListBaseBean {
    public int ErrCode;
    public String ErrMsg;
    public int Status;
    public String Ver;
    public List<ChapterQuestionBean> Data;
}
