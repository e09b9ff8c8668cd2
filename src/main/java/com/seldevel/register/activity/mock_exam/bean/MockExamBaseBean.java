/*
 * Holds a server reply envelope whose Data is a list of MockExamDataBean questions.
 */
package com.seldevel.register.activity.mock_exam.bean;

import java.util.List;

public class MockExamBaseBean {
    public int Status;

    public String Ver;

    public List<MockExamDataBean> Data;

    public int ErrCode;

    public String ErrMsg;
}
