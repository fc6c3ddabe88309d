package com.lorlatia.zt.recommendation;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;

import com.lorlatia.methods.HttpGetRequest;
import com.lorlatia.zt.qibla.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Client of the maker's app-list server (R.string.apps_api). The newest date the server reported
 * is kept as RECOMMEND_LATEST; AppHomeFragment copies it to RECOMMEND_SEEN when the list is opened.
 */
public class Recommend {

    private String token = "";

    public static class AppCategory {
        private final int id;
        private final String name;
        private final int count;

        public AppCategory(int id, String name, int count) {
            this.id = id;
            this.name = name;
            this.count = count;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getCount() {
            return count;
        }
    }

    public interface BackListener {
        void onBack();
    }

    public interface ListClickListener {
        void onClick(int type, String name);
    }

    public interface CheckDateListener {
        void onResult(boolean show);
    }

    public interface FetchAppResult {
        void onResult(int newCat, List<AppCategory> categories);
    }

    public void SetAppToken(String token) {
        this.token = token;
    }

    /**
     * Hands back this app's category and all categories. A failed request hands back nothing.
     */
    public void FetchApps(Activity activity, final FetchAppResult result) {
        new HttpGetRequest(activity, json -> {
            try {
                JSONObject jObj = new JSONObject(json);
                JSONArray data = jObj.getJSONArray("data");
                List<AppCategory> categories = new ArrayList<>();
                for (int i = 0; i < data.length(); i++) {
                    JSONObject category = data.getJSONObject(i);
                    categories.add(new AppCategory(category.getInt("id"), category.getString("name"), category.optInt("count")));
                }
                result.onResult(jObj.getInt("category"), categories);
            } catch (JSONException ignored) {
            }
        }).execute(activity.getString(R.string.apps_api) + "categories", token);
    }

    /**
     * true while the server's newest date is later than the one seen when the list was last
     * opened; false when the server can't be read.
     */
    public void CheckDate(Activity activity, final CheckDateListener listener) {
        final Context context = activity.getApplicationContext();
        new HttpGetRequest(activity, json -> {
            try {
                String latest = new JSONObject(json).getString("date");
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("RECOMMEND_LATEST", latest).apply();
                String seen = PreferenceManager.getDefaultSharedPreferences(context).getString("RECOMMEND_SEEN", "");
                listener.onResult(latest.compareTo(seen) > 0);
            } catch (JSONException e) {
                listener.onResult(false);
            }
        }).execute(activity.getString(R.string.apps_api) + "date", token);
    }
}
