/*
 * Holds a server reply envelope whose Data payload arrives as a plain string.
 */
package com.seldevel.register.activity.mock_exam.bean;

public class SaveRecordBean {

        public int Status;

        public String Ver;

        public String Data;

        public int ErrCode;

        public String ErrMsg;
}
