/*
 * Holds one question as received: stem, type, order and a list of MockExamInfoBean entries.
 */
package com.seldevel.register.activity.mock_exam.bean;

import java.util.List;

public class MockExamDataBean {
    public int qid;
    public int sid;
    public String stem;
    public int qType;
    public int qOrder;
    public int controlNo;
    public List<MockExamInfoBean> infoList;
}
