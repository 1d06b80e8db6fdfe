/*
 * Holds app-wide login state, the favorites database access and a list of open activities used at
 * shutdown. Login responses are parsed by taking their "Data" node into userInfo and setting
 * loggedIn. loadUserInfo prefers that in-memory copy and falls back to the login result stored in
 * UserPrefs. clearUserInfo resets both memory and storage. onCreate must run first: it gives
 * UserPrefs its context and records the instance that getInstance returns.
 */
package com.fenbevex;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.fenbevex.model.EmptyUserInfo;
import com.fenbevex.model.Favorite;
import com.fenbevex.model.UserInfo;
import com.fenbevex.ui.activity.LoginActivity;

import de.greenrobot.dao.query.QueryBuilder;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;

import unnamed.FavoriteDaoMaster;
import unnamed.FavoriteDaoSession;
import unnamed.JsonMapper;
import unnamed.UserPrefs;
import unnamed.StatsAgent;

public class MyApp extends Application {

    // 调试模式
    public static boolean debugMode = false;

    /**
     * Set in onCreate, so getInstance returns the running Application object once the app has
     * started.
     */
    private static MyApp instance;

    /**
     * Null until a login result is parsed; clearUserInfo replaces it with an EmptyUserInfo
     * placeholder.
     */
    private UserInfo userInfo;

    public boolean loggedIn = false;

    /**
     * Weak references let finished activities be garbage collected. Entries are never removed, so
     * exitApp skips references that have been cleared.
     */
    private List<WeakReference<Activity>> activities = new LinkedList<WeakReference<Activity>>();

    /**
     * 缓存用户登录信息
     */
    public void cacheUserInfo(String userInfoJson) {
        try {
            Log.d("Myapp", userInfoJson);
            // Only the "Data" subtree of the response is mapped to UserInfo. On any parse or
            // mapping error the exception is printed, and userInfo and loggedIn keep their
            // previous values.
            JsonNode dataNode = JsonMapper.getMapper().readTree(userInfoJson).getPath("Data");

            userInfo = JsonMapper.getMapper().readValue(dataNode.toString(), UserInfo.class);
            loggedIn = true;
        } catch (JsonParseException e) {
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断用户是否尚未登录
     */
    public boolean isEmptyUser() {
        // True both when nothing has been loaded yet, because getUserInfo turns null into an
        // EmptyUserInfo, and after clearUserInfo.
        return getUserInfo() instanceof EmptyUserInfo;
    }

    public void clearUserInfo() {
        loggedIn = false;
        userInfo = new EmptyUserInfo();

        // Clearing the stored login result stops loadUserInfo from restoring the session from
        // preferences.
        UserPrefs.setAutoLogin(false);
        UserPrefs.setLoginResult("");
    }

    public UserInfo getUserInfo() {
        if (userInfo == null) {
            return new EmptyUserInfo();
        }

        return userInfo;
    }

    /**
     * 加载用户信息
     */
    public UserInfo loadUserInfo(Activity activity) {
        // Cache hit. After clearUserInfo, loggedIn is false, so control falls through to
        // preferences, which are then empty and yield an EmptyUserInfo.
        if (loggedIn && userInfo != null) {
            Log.d("UserInfo", "get user from cache");
            return userInfo;
        } else {
            String loginResult = UserPrefs.getLoginResult();
            if (TextUtils.isEmpty(loginResult)) {
                return new EmptyUserInfo();
            } else {
                // 若本地存储有用户信息，则获取并使用。
                try {
                    Log.d("UserInfo", "get user from sp");
                    Log.d("UserInfo", loginResult);
                    JsonNode dataNode = JsonMapper.getMapper().readTree(loginResult).getPath("Data");
                    userInfo = JsonMapper.getMapper().readValue(dataNode.toString(), UserInfo.class);
                    loggedIn = true;
                } catch (JsonParseException e) {
                    e.printStackTrace();
                } catch (JsonMappingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // If parsing failed, this returns whatever userInfo held before, which can be
                // null.
                return userInfo;
            }
        }
    }

    /**
     * 收藏功能的数据库初始化工作
     */
    public FavoriteDaoSession getDaoSession(Context context) {
        FavoriteDaoMaster.DevOpenHelper helper = new FavoriteDaoMaster.DevOpenHelper(context, "com.dorrolor.www.fav", null);
        SQLiteDatabase db = helper.getWritableDatabase();
        FavoriteDaoMaster daoMaster = new FavoriteDaoMaster(db);
        FavoriteDaoSession daoSession = daoMaster.newSession();

        // These are static QueryBuilder flags, so SQL and value logging becomes global once it is
        // enabled and is not turned off here.
        if (MyApp.debugMode) {
            QueryBuilder.LOG_SQL = true;
            QueryBuilder.LOG_VALUES = true;
        }

        return daoSession;
    }

    /**
     * 获取收藏内容
     */
    public QueryBuilder<Favorite> getFavoriteList(Context context) {
        // Returns an unexecuted query builder; the caller adds conditions and runs it.
        return getDaoSession(context).getFavoriteDao()
                .queryBuilder();
    }

    public static MyApp getInstance() {
        if (instance == null) {
            instance = new MyApp();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(new WeakReference<Activity>(activity));
    }

    public void exitApp() {
        // Finishes every activity that is still alive, reports the process kill to StatsAgent, and
        // then terminates the JVM.
        Iterator<WeakReference<Activity>> iterator = activities.iterator();
        WeakReference<Activity> reference = null;
        while (iterator.hasNext()) {
            reference = iterator.next();

            if (reference.get() != null) {
                reference.get().finish();
            }
        }

        StatsAgent.onKillProcess(this);
        System.exit(0);
    }

    public void redirectToLogin(Activity activity) {
        // The calling activity is finished after the login screen starts, so pressing back does
        // not return to it.
        activity.startActivity(new Intent(activity, LoginActivity.class));
        activity.finish();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // UserPrefs needs this context before any stored login result can be read or written.
        UserPrefs.setContext(this);
        instance = this;
    }
}
