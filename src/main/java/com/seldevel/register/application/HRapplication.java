package com.seldevel.register.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import com.liulishuo.filedownloader.FileDownloader;
import com.seldevel.register.dao.DaoMaster;
import com.seldevel.register.dao.DaoSession;
import com.seldevel.register.utils.OkHttpDownloadConnection;

import org.greenrobot.greendao.database.Database;

import java.util.LinkedList;
import java.util.List;

/**
 * The application. Holds the values the web portal hands over (project, user, order), keeps the
 * screens registered with addActivity so exit() can close them all, and owns the greenDAO
 * session of the local answer database.
 */
public class HRapplication extends Application {

    /**
     * Database file of the local answers (greenDAO).
     */
    private static final String DB_NAME = "register.db";

    /**
     * Project of the portal (part of the server address, see Constant.getHostURL).
     */
    public static String projectFlag = "";
    /**
     * Id of the user logged in on the portal; "1" is the trial account.
     */
    public static String userID = "";
    public static String orderId = "";
    /**
     * Whether the user may watch the paid videos of the current course.
     */
    public static boolean videoAuthority = false;
    public static int videoType = 0;
    /**
     * Folders under FileDownloadUtils.getDefaultSaveRootPath()/.video that hold the cached
     * videos of 初级经济法基础 and 初级会计实务.
     */
    public static String CJJJFJC = "CJJJFJC";
    public static String CJKJSW = "CJKJSW";

    private static HRapplication instance;
    private List<Activity> activityList = new LinkedList<>();
    private DaoSession daoSession;

    public static HRapplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        FileDownloader.setupOnApplicationOnCreate(this)
                .connectionCreator(new OkHttpDownloadConnection.Creator())
                .commit();
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, DB_NAME, null);
        Database db = helper.getWritableDb();
        daoSession = new DaoMaster(db).newSession();
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    /**
     * 添加Activity到容器中
     */
    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    /**
     * 遍历所有Activity并finish
     */
    public void exit() {
        for (Activity activity : activityList) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activityList.clear();
    }

    /**
     * 获取版本名称
     */
    public static String getVerName(Context context) {
        String verName = "";
        try {
            verName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verName;
    }
}
