/*
 * Single-field item holding one c_qid as an element of UserFavBaseBean's Data list.
 */
package com.seldevel.register.activity.accountant.bean;

public class UserFavDataBean {
    public int c_qid;
}
