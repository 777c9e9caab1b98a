/*
 * Keeps app-wide boolean flags as public static fields, each with a getter and setter, so one
 * screen can raise a flag and another can check it. Every flag starts false when the class loads
 * and is lost when the process ends. Nothing here clears a flag after it is read.
 */
package com.dorlarel.feimang.util;

//设置刷新活动 当一个界面需要刷新会通过设置true
//关闭选择图片和拍照的界面也在此通过设置值
public class RefreshCollection {

    public static boolean RefreshBookshelfFollowedActivity = false;

    public static boolean RefreshHomeActivity = false;

    public static boolean RefreshAllPeopleActivity = false;

    public static boolean RefreshBookInfoActivity = false;

    public static boolean closeSelectActivity = false;

    public static boolean closeCameraActivity = false;

    public static boolean isRefreshHomeActivity() {
        return RefreshHomeActivity;
    }

    public static void setRefreshHomeActivity(boolean refreshHomeActivity) {
        RefreshHomeActivity = refreshHomeActivity;
    }

    public static boolean isRefreshBookshelfFollowedActivity() {
        return RefreshBookshelfFollowedActivity;
    }

    public static void setRefreshBookshelfFollowedActivity(boolean refreshBookshelfFollowedActivity) {
        RefreshBookshelfFollowedActivity = refreshBookshelfFollowedActivity;
    }

    public static boolean isRefreshAllPeopleActivity() {
        return RefreshAllPeopleActivity;
    }

    public static void setRefreshAllPeopleActivity(boolean refreshAllPeopleActivity) {
        RefreshAllPeopleActivity = refreshAllPeopleActivity;
    }

    public static boolean isRefreshBookInfoActivity() {
        return RefreshBookInfoActivity;
    }

    public static void setRefreshBookInfoActivity(boolean refreshBookInfoActivity) {
        RefreshBookInfoActivity = refreshBookInfoActivity;
    }

    public static boolean isCloseSelectActivity() {
        return closeSelectActivity;
    }

    /**
     * The parameter has the same name as the field, so the class name is needed. A bare assignment
     * would only change the parameter.
     */
    public static void setCloseSelectActivity(boolean closeSelectActivity) {
        RefreshCollection.closeSelectActivity = closeSelectActivity;
    }

    public static boolean isCloseCameraActivity() {
        return closeCameraActivity;
    }

    /**
     * Needs the class name for the same reason as setCloseSelectActivity.
     */
    public static void setCloseCameraActivity(boolean closeCameraActivity) {
        RefreshCollection.closeCameraActivity = closeCameraActivity;
    }


}
