package com.seldevel.register.dao;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

/**
 * One answer of a mock exam kept on the device (table USER_ANSWER_DAO), so an interrupted exam
 * can be resumed. sid is the exam the answer belongs to.
 */
@Entity
public class UserAnswerDao {
    @Id(autoincrement = true)
    private Long id;
    public int qid;
    public int qiid;
    private int qType;
    private String answer;
    private double score;
    private String uAnswer;
    private double uScore;
    private int isRight;
    private int sid;

    @Generated
    public UserAnswerDao(Long id, int qid, int qiid, int qType, String answer,
            double score, String uAnswer, double uScore, int isRight, int sid) {
        this.id = id;
        this.qid = qid;
        this.qiid = qiid;
        this.qType = qType;
        this.answer = answer;
        this.score = score;
        this.uAnswer = uAnswer;
        this.uScore = uScore;
        this.isRight = isRight;
        this.sid = sid;
    }

    @Generated
    public UserAnswerDao() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getQid() {
        return this.qid;
    }

    public void setQid(int qid) {
        this.qid = qid;
    }

    public int getQiid() {
        return this.qiid;
    }

    public void setQiid(int qiid) {
        this.qiid = qiid;
    }

    public int getQType() {
        return this.qType;
    }

    public void setQType(int qType) {
        this.qType = qType;
    }

    public String getAnswer() {
        return this.answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public double getScore() {
        return this.score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public String getUAnswer() {
        return this.uAnswer;
    }

    public void setUAnswer(String uAnswer) {
        this.uAnswer = uAnswer;
    }

    public double getUScore() {
        return this.uScore;
    }

    public void setUScore(double uScore) {
        this.uScore = uScore;
    }

    public int getIsRight() {
        return this.isRight;
    }

    public void setIsRight(int isRight) {
        this.isRight = isRight;
    }

    public int getSid() {
        return this.sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }
}
