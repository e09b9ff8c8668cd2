/*
 * Tally bean with private fields and plain getters and setters: right and mistaken qids held as
 * single strings, a double score, and right, mistaken, made and total counts. All fields start at
 * empty strings or zero. Setters store whatever they are given without checks, so nothing keeps
 * the counts consistent with each other or with the qid strings; callers must update related
 * fields together.
 */
package com.seldevel.register.activity.accountant.bean;

public class UserExamInfoBean {
    /**
     * Each list of qids is kept as one string, not a collection, and its format is decided by the
     * code that sets it.
     */
    private String rightQid = ""; //正确题
    private String mistakeQid = ""; //错误题
    private double scores = 0;
    private int rightNum = 0;
    private int mistakeNum = 0;
    private int makeNumber = 0;
    private int allNum = 0;

    public String getRightQid() {
        return rightQid;
    }

    public void setRightQid(String rightQid) {
        this.rightQid = rightQid;
    }

    public String getMistakeQid() {
        return mistakeQid;
    }

    public void setMistakeQid(String mistakeQid) {
        this.mistakeQid = mistakeQid;
    }

    public double getScores() {
        return scores;
    }

    public void setScores(double scores) {
        this.scores = scores;
    }

    public int getRightNum() {
        return rightNum;
    }

    public void setRightNum(int rightNum) {
        this.rightNum = rightNum;
    }

    public int getMistakeNum() {
        return mistakeNum;
    }

    public void setMistakeNum(int mistakeNum) {
        this.mistakeNum = mistakeNum;
    }

    public int getMakeNumber() {
        return makeNumber;
    }

    public void setMakeNumber(int makeNumber) {
        this.makeNumber = makeNumber;
    }

    public int getAllNum() {
        return allNum;
    }

    public void setAllNum(int allNum) {
        this.allNum = allNum;
    }
}
