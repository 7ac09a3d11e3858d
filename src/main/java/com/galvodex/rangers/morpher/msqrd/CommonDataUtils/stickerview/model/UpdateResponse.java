package com.galvodex.rangers.morpher.msqrd.CommonDataUtils.stickerview.model;

/** The UPDATE_ACTION broadcast's JSON: service status, ads flag and update info. */
public class UpdateResponse {
    public int status;
    public int adsFlag;
    public UpdateInfo updateInfo;

    public static class UpdateInfo {
        /**
         * 2 means a forced update and 1 an optional one, as read by DialogHelper.showUpdateDialog.
         */
        public int updateType;
        public int versionCode;
        public String message;
    }
}
