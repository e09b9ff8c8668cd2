/*
 * Serializable pair of ints, both defaulting to zero; ChapterQuestionBean holds one, and clones of
 * that bean share it.
 */
package com.seldevel.register.activity.accountant.bean;

import java.io.Serializable;

public class PositionBean implements Serializable {
    public int position = 0; //条目位置
    public int size = 0; //父容器长度
}
