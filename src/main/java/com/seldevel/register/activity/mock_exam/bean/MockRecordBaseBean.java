/*
 * Holds a server reply envelope whose Data is a single MockRecordBean.
 */
package com.seldevel.register.activity.mock_exam.bean;

public class MockRecordBaseBean {
    public int Status;

    public String Ver;

    public MockRecordBean Data;

    public int ErrCode;

    public String ErrMsg;
}
