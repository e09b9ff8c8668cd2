/*
 * Holds one mock exam result from the server: counts, time, score, ranking fields and a uJson
 * string.
 */
package com.seldevel.register.activity.mock_exam.bean;

public class MockRecordBean {
    public int rid;
    public int sid;
    public int kid;
    public int operid;
    public int SimulateNum;
    public int rightNum;
    public int mistakeNum;
    public int useTime;
    public int qCount;
    public int uScore;
    public String Ranking;
    public int userRanking;
    public String uJson;
}
