/*
 * Builds server URLs. getHostURL picks a project's host by its flag, and each request appends one
 * of the path constants below to that host. Every path starts with a slash because the host has no
 * trailing one.
 */
package com.seldevel.register.utils;

import android.text.TextUtils;

/**
 * Server addresses. Every request URL is getHostURL(projectFlag) followed by one of the paths
 * below.
 */
public class Constant {

    /**
     * Server of the project the portal named, e.g. "zk" gives "http://zk.kaoshi.example" (no
     * trailing slash). An empty flag falls back to "zk".
     */
    public static String getHostURL(String projectFlag) {
        return "http://" + (TextUtils.isEmpty(projectFlag) ? "zk" : projectFlag) + ".kaoshi.example";
    }

    /**
     * Pictures of a question's tables: QuestionImageURL + qid + "." + n + ".png".
     */
    public static final String QuestionImageURL = "/QuestionImage/";

    /**
     * Portal pages: the mock exam list, and the score of one exam (followed by its sid).
     */
    public static final String Simulate = "/Simulate";
    /**
     * Ends in "sid=", so the exam's sid is appended directly: sid 7 gives "/SimulateScore?sid=7".
     */
    public static final String SimulateScore = "/SimulateScore?sid=";

    public static final String AddFav = "/api/AddFav";
    public static final String AddNote = "/api/AddNote";
    public static final String AddNoteThumbsUp = "/api/AddNoteThumbsUp";
    public static final String AllWrongQuestion = "/api/AllWrongQuestion";
    public static final String CataLogList = "/api/CataLogList";
    public static final String ChapterList = "/api/ChapterList";
    public static final String ChapterRecord = "/api/ChapterRecord";
    public static final String CollectionList = "/api/CollectionList";
    public static final String DeleteExamRecord = "/api/DeleteExamRecord";
    public static final String DeleteNote = "/api/DeleteNote";
    public static final String FavSectionList = "/api/FavSectionList";
    public static final String MistakeList = "/api/MistakeList";
    public static final String MistakeRanking = "/api/MistakeRanking";
    public static final String MockExamAddSimulate = "/api/MockExamAddSimulate";
    public static final String MockExamQuestion = "/api/MockExamQuestion";
    public static final String MockExamSaveRecord = "/api/MockExamSaveRecord";
    public static final String NoteListByQid = "/api/NoteListByQid";
    public static final String QuestionByQid = "/api/QuestionByQid";
    public static final String QuestionOfChapter = "/api/QuestionOfChapter";
    public static final String RemoveExamRecord = "/api/RemoveExamRecord";
    public static final String RemoveMistake = "/api/RemoveMistake";
    public static final String RemoveNoteThumbsUp = "/api/RemoveNoteThumbsUp";
    public static final String RemoverFav = "/api/RemoverFav";
    public static final String SaveExamOther = "/api/SaveExamOther";
    public static final String SaveUserAnswer = "/api/SaveUserAnswer";
    public static final String SaveUserExam = "/api/SaveUserExam";
    public static final String SaveUserProgress = "/api/SaveUserProgress";
    public static final String SubjectPrivilege = "/api/SubjectPrivilege";
    public static final String UpdateNote = "/api/UpdateNote";
    public static final String UserExamRecord = "/api/UserExamRecord";
    public static final String UserFavListByQid = "/api/UserFavListByQid";
    public static final String UserFavNote = "/api/UserFavNote";
    public static final String UserRightsList = "/api/UserRightsList";
    public static final String UserSlefNote = "/api/UserSlefNote";
    public static final String VideoInfo = "/api/VideoInfo";
    public static final String WrongFeedback = "/api/WrongFeedback";
}
