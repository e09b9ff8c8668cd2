/*
 * Holds one answered question; a Gson instance built with excludeFieldsWithoutExposeAnnotation
 * writes only the @Expose fields, leaving id out.
 */
package com.seldevel.register.activity.mock_exam.bean;

import com.google.gson.annotations.Expose;

public class UserAnswerBean {
    @Expose
    public int qType;
    @Expose
    public int qid;
    @Expose
    public int qiid;
    @Expose
    public String answer = "";
    @Expose
    public double score = 0;
    @Expose
    public String uAnswer = "";
    @Expose
    public double uScore = 0;
    @Expose
    public int isRight = 0;
    public Long id;
}
