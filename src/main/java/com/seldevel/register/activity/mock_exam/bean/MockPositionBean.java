/*
 * Holds a question's display number as text, defaulting to "0", plus a size count.
 */
package com.seldevel.register.activity.mock_exam.bean;

public class MockPositionBean {
    public String position = "0";
    public int size = 0;
}
