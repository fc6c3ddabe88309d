/*
 * Holds process-wide state that activities can share: a User, the ud and userName strings, and a
 * database helper. All of them start empty or null until other code sets them. On start it
 * registers an AppLifecycleHandler to receive lifecycle callbacks for the app's activities.
 */
package com.lorlatia.zt.qibla;

import android.app.Application;

import com.lorlatia.custom.AppLifecycleHandler;
import com.lorlatia.zt.login.Classes.User;
import com.lorlatia.zt.qibla.Database.DataBaseHelper;

public class ApplicationData extends Application {
    public User user;
    public String ud;
    public String userName;
    public DataBaseHelper DBHelper;

    public ApplicationData() {
        user = null;
        ud = "";
        userName = "";
        DBHelper = null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new AppLifecycleHandler());
    }
}
