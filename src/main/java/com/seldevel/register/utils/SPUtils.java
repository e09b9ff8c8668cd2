package com.seldevel.register.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * SharedPreferences helper. Settings (e.g. "Verson", the update version the user ignores, and
 * the time left of each mock exam) go to one file. The saved video downloads go to another, one
 * entry per download: key the video's URL, value the path of its file. The names to show for the
 * video files go to a third: key the file name, value the display name.
 */
public class SPUtils {

    /**
     * 保存设置的文件名
     */
    private static final String FILE_NAME = "register_config";
    /**
     * 保存下载地址的文件名
     */
    private static final String URL_FILE_NAME = "register_video_url";
    /**
     * 保存视频名称的文件名
     */
    private static final String VIDEO_NAME_FILE_NAME = "register_video_name";

    private Context context;

    public SPUtils(Context context) {
        this.context = context;
    }

    /**
     * 保存数据，根据值的类型调用对应的方法
     */
    public static void put(Context context, String key, Object object) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            editor.putString(key, String.valueOf(object));
        }
        editor.apply();
    }

    /**
     * 读取数据，类型由默认值决定
     */
    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        } else {
            return sp.getString(key, (String) defaultObject);
        }
    }

    /**
     * 查询某个key是否已经存在
     */
    public static boolean contains(Context context, String key) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).contains(key);
    }

    /**
     * Milliseconds left of the mock exam sid; 0 when none is saved.
     */
    public static long getTimeLeft(Context context, int sid) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getLong("timeLeft" + sid, 0);
    }

    public static void setTimeLeft(Context context, int sid, long time) {
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putLong("timeLeft" + sid, time).apply();
    }

    /**
     * All saved downloads: key the URL, value the path of the file.
     */
    public static Map<String, ?> getAllURL(Context context) {
        return context.getSharedPreferences(URL_FILE_NAME, Context.MODE_PRIVATE).getAll();
    }

    /**
     * Saves a download: its URL and the path of its file.
     */
    public static void putURL(Context context, String url, String path) {
        context.getSharedPreferences(URL_FILE_NAME, Context.MODE_PRIVATE).edit().putString(url, path).apply();
    }

    public static void removeURL(Context context, String url) {
        context.getSharedPreferences(URL_FILE_NAME, Context.MODE_PRIVATE).edit().remove(url).apply();
    }

    /**
     * Display name saved for the video file fileName, or "" when there is none.
     */
    public String getVideoMap(String fileName) {
        return context.getSharedPreferences(VIDEO_NAME_FILE_NAME, Context.MODE_PRIVATE).getString(fileName, "");
    }

    public void putVideoMap(String fileName, String name) {
        context.getSharedPreferences(VIDEO_NAME_FILE_NAME, Context.MODE_PRIVATE).edit().putString(fileName, name).apply();
    }

    public void removeVideoMap(String fileName) {
        context.getSharedPreferences(VIDEO_NAME_FILE_NAME, Context.MODE_PRIVATE).edit().remove(fileName).apply();
    }
}
