/*
 * Note record whose fields all start at zero, an empty string or false, so an instance made with
 * the default constructor has no null strings; isThumbsUp and favourNum are set independently and
 * nothing keeps them in step.
 */
package com.seldevel.register.activity.accountant.bean;

public class NoteBean {
    public int nid = 0;
    public int qid = 0;
    public String content = "";
    public int favourNum = 0;
    public String insertTime = "";
    public int operid = 0;
    public String operName = "";
    public String userPortrait = "";
    public int kid = 0;
    public boolean isThumbsUp = false;
}
