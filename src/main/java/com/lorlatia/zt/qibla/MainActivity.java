/*
 * Runs the app's single screen. It shows a two-page pager with prayer times and a compass, a side
 * drawer, and a fragment container that sits over the pages, along with banner and interstitial
 * ads and the prayer alarms. The chosen location is kept in default SharedPreferences, either as a
 * city id or as device coordinates with a city name, and Initialize turns it into a call to
 * RequestPrayerTimes. RequestPrayerTimes reads a yearly JSON cache file or fetches and writes one,
 * then hands the text to ParsePrayerTimesData. ParsePrayerTimesData fills the day list, reports
 * progress through TIME_STATUS and a "times" broadcast, schedules the next alarm and updates the
 * countdown. Each alarm reaches AlarmBroadcastReceiver, which posts a notification and schedules
 * the following alarm from the same cache, so the alarms form a chain.
 */
package com.lorlatia.zt.qibla;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lorlatia.methods.HttpGetRequest;
import com.lorlatia.zt.qibla.Adapters.PanelAdapter;
import com.lorlatia.zt.qibla.Adapters.ViewPagerAdapter;
import com.lorlatia.zt.qibla.Dialogs.ChooseLocationDialog;
import com.lorlatia.zt.qibla.Dialogs.ConsentDialog;
import com.lorlatia.zt.qibla.Fragments.AboutFragment;
import com.lorlatia.zt.qibla.Fragments.ChooseCityFragment;
import com.lorlatia.zt.qibla.Fragments.ChooseMapFragment;
import com.lorlatia.zt.qibla.Fragments.CompassFragment;
import com.lorlatia.zt.qibla.Fragments.MapFragment;
import com.lorlatia.zt.qibla.Fragments.SettingFragment;
import com.lorlatia.zt.qibla.Fragments.TimeFragment;
import com.lorlatia.zt.qibla.Methods.Methods;
import com.lorlatia.zt.recommendation.AppHomeFragment;
import com.lorlatia.zt.recommendation.AppListFragment;
import com.lorlatia.zt.recommendation.Recommend;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mapbox.mapboxsdk.Mapbox;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    /**
     * Static, so it counts starts and stops across instances of this activity. onStart adds one
     * and onStop removes one. Crossing from 0 to 1 marks a return to the foreground and sets
     * appActive. Falling back to 0 marks leaving it and clears appActive and alreadyChecked.
     */
    private static int sessionDepth = 0;

    /**
     * Request code sent with the permission request and matched again in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_LOCATION = 1;
    /**
     * Both location permissions are requested together. The result handler reads only
     * grantResults[0], which is the coarse permission given this order.
     */
    private static String[] PERMISSIONS_LOCATION = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};

    TabLayout tabLayout;
    ViewPager pager;
    ViewPagerAdapter viewPagerAdapter;

    public LinearLayout mDrawerHolder, chooseLocationBtn, mapBtn, fragmentOverlay;
    public DrawerLayout mDrawerLayout;
    public RecyclerView mDrawerList;
    public TextView chooseLocationText, menuBtn;
    TextView menuIcon;
    public ProgressBar progressBar;
    public ProgressDialog loader;

    /**
     * Back presses counted by ExitApp inside its exit window. At 0 the next press only shows the
     * warning; at 1 it finishes the activity.
     */
    public int index = 0;
    /**
     * Number of fragments opened over the home pages. Each Open...Fragment method adds one before
     * GoToFragment pushes a single back stack entry. GoBack removes one per pop, and
     * OpenHomeFragment resets it to 0.
     */
    public int backStackIndex = 0;
    /**
     * Read by the menu button while a fragment covers the pages: true sends the user home, false
     * pops one back stack entry. OpenHomeFragment sets it to true.
     */
    public boolean fromHome = true;
    /**
     * True while the pager is the visible content; OpenHomeFragment sets it. While it is true the
     * menu button toggles the drawer. ParsePrayerTimesData refreshes the tagged time fragment only
     * when it is false.
     */
    public boolean mainPagesVisible = true;
    public boolean alreadyChecked = false;
    public boolean shownEmailDialog = false;
    public boolean shownExpireDialog = false;
    /**
     * Cleared in onStop when the last start is stopped and set again in onStart. Volley responses
     * that arrive while it is false are dropped, so nothing is cached or parsed for them.
     */
    public boolean appActive = true;
    /**
     * Cleared by NetworkReceiver on the first broadcast that reports a connected network.
     */
    public boolean firstNetwork = true;
    public boolean screenOff = false;
    public boolean firstListLoad = true;

    public MapFragment mapFragment;
    ChooseMapFragment chooseMapFragment;
    ChooseCityFragment chooseCityFragment;
    public SettingFragment settingFragment;
    public AboutFragment aboutFragment;
    AppHomeFragment appHomeFragment;
    AppListFragment appListFragment;

    private Classes classes = new Classes();
    /**
     * Drawer entries. The third argument is the type that MainMenuClick dispatches on: 1 compass
     * page, 2 map, 5 times page, 4 settings, 10 share, 3 about and 13 other apps.
     */
    public List<Classes.PanelItem> firstPanelItems = Arrays.asList(
            classes.new PanelItem("قبله نما", R.string.nearIcon, 1),
            classes.new PanelItem("نمایش در نقشه", R.string.mapIcon, 2),
            classes.new PanelItem("اوقات شرعی", R.string.timeIcon, 5),
            classes.new PanelItem("تنظیمات", R.string.settingIcon, 4),
            classes.new PanelItem("اشتراک با دوستان", R.string.shareIcon, 10),
            classes.new PanelItem("درباره", R.string.aboutIcon, 3),
            classes.new PanelItem("معرفی سایر نرم افزارها", R.string.appsIcon, 13));

    /**
     * Guards CheckLocationServices so that repeated checks show at most one consent dialog at a
     * time, for example one check from each onStart. Both dialog buttons clear it again.
     */
    public boolean showingServiceDialog = false;
    /**
     * Held while the SCREEN_ON preference is set. OpenHomeFragment acquires or releases it, and
     * onDestroy releases it.
     */
    PowerManager.WakeLock mWakeLock;
    Methods methods = new Methods();
    Recommend recommend = new Recommend();
    /**
     * Answer of the last Recommend.CheckDate call. menuIcon's visibility mirrors it, and it is
     * passed on to AppHomeFragment.
     */
    public boolean showDot = false;
    /**
     * Filled by the FetchApps callback together with myCategory and handed to
     * AppHomeFragment.SetData. Until that callback runs it is the empty list and myCategory is 0.
     */
    List<Recommend.AppCategory> appCategories = new ArrayList<>();
    int myCategory = 0;
    public int fortuneCount = 0;
    /**
     * Counts actions toward an interstitial. CountForAd tries to show one from 3 upward, and only
     * a shown ad resets the count to 0.
     */
    public int calcCount = 0;

    public PanelAdapter adapter;

    public ApplicationData applicationData;

    List<Fragment> fragments = new ArrayList<>();
    /**
     * Tab labels in page order, matching fragments: index 0 is the time page and index 1 the
     * compass page.
     */
    List<String> tabTitles = Arrays.asList("اوقات شرعی", "قبله نما");

    /**
     * Every day of the current year in file order. Each successful parse clears and rebuilds it.
     */
    public List<Classes.PrayerTime> prayerTimes = new ArrayList<>();
    /** One request queue serves every times request, so its worker threads are started once. */
    RequestQueue queue;
    /**
     * Today's entry from the last parse. It stays null until a parse finds today's readable date.
     */
    public Classes.PrayerTime currentPrayerTime = null;

    /**
     * Built from the cities.json asset by GetCities. Initialize looks up the saved city id here,
     * and every location fallback takes entry 0, so the list must be filled before either runs.
     */
    public List<Classes.City> cityList = new ArrayList<>();

    /**
     * Set when both location providers were off. onStart then runs CheckLocationServices again, so
     * the flow continues when the user comes back from the location settings screen.
     */
    public boolean servicesWereOff = false;
    public boolean firstInit = true;

    public boolean hasSensor = false;

    public float needleDegree = 0;

    private AdView mAdView;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Null whenever no loaded ad is ready. The load callback sets it, and it is cleared when an ad
     * is shown or fails to load.
     */
    private InterstitialAd mInterstitialAd;

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Mapbox gets its key before the layout is inflated and before any map fragment opens,
        // because the Mapbox SDK must be set up before its views are used.
        Mapbox.getInstance(this, getString(R.string.map_key));

        // The theme is applied before setContentView so the inflated views pick it up.
        setTheme(R.style.AppTheme1);
        setContentView(R.layout.activity_main);

        tabLayout = findViewById(R.id.tab_layout);
        pager = findViewById(R.id.pager);
        progressBar = findViewById(R.id.loadingProgress);
        chooseLocationText = findViewById(R.id.chooseLocationText);
        chooseLocationBtn = findViewById(R.id.chooseLocationBtn);
        mapBtn = findViewById(R.id.mapBtn);
        menuBtn = findViewById(R.id.menuBtn);
        menuIcon = findViewById(R.id.menuIcon);
        mDrawerLayout = findViewById(R.id.drawer_layout);
        mDrawerHolder = findViewById(R.id.leftPanel);
        mDrawerList = findViewById(R.id.leftPanelList);
        fragmentOverlay = findViewById(R.id.fragmentOverlay);
        fragmentOverlay.setVisibility(View.GONE);

        // The banner stays hidden until an ad arrives. The container and spinner are hidden so the
        // pager is the first thing shown.
        mAdView = findViewById(R.id.adView);
        mAdView.setVisibility(View.GONE);
        findViewById(R.id.fragmentContainer).setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // The initialization callback is empty; the banner request below does not wait for it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // The banner is shown only once an ad has loaded, so a failed load leaves no empty area.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mAdView.setVisibility(View.VISIBLE);
            }
        });
        // Starts loading the first interstitial so that CountForAd has one ready by the time the
        // count reaches 3.
        ReadyInterstitialAd();

        applicationData = (ApplicationData) getApplication();

        recommend.SetAppToken(getString(R.string.app_id));

        // Decides whether the new-apps dot is shown. The answer drives menuIcon and rebinds the
        // drawer list.
        recommend.CheckDate(this, new Recommend.CheckDateListener() {
            @Override
            public void onResult(boolean show) {
                showDot = show;
                if (showDot)
                    menuIcon.setVisibility(View.VISIBLE);
                else
                    menuIcon.setVisibility(View.GONE);
                // Rebinds the drawer so item 13's dot follows the answer.
                adapter.notifyDataSetChanged();
            }
        });

        // Keeps the category and app list that OpenAppCategoryFragment passes on later.
        recommend.FetchApps(this, new Recommend.FetchAppResult() {
            @Override
            public void onResult(int newCat, List<Recommend.AppCategory> categories) {
                myCategory = newCat;
                appCategories = categories;
            }


        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mDrawerList.setLayoutManager(layoutManager);
        // A drawer click closes the drawer first and then routes the item's type through
        // MainMenuClick.
        adapter = new PanelAdapter(this, firstPanelItems, new PanelAdapter.OnPanelClickListener() {
            @Override
            public void onItemClick(int type) {
                mDrawerLayout.closeDrawer(mDrawerHolder);
                MainMenuClick(type);
            }
        });
        mDrawerList.setAdapter(adapter);

        menuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With the pages visible the button opens or closes the drawer. Over a fragment it
                // goes home when fromHome is set; otherwise it pops one back stack entry without
                // changing backStackIndex.
                if (mainPagesVisible) {
                    if (mDrawerLayout.isDrawerOpen(mDrawerHolder)) {
                        mDrawerLayout.closeDrawer(mDrawerHolder);
                    } else {
                        mDrawerLayout.openDrawer(mDrawerHolder);
                    }
                } else if (mainPagesVisible) {
                    OpenHomeFragment();
                } else {
                    if (fromHome) {
                        OpenHomeFragment();
                    } else {
                        try {
                            getSupportFragmentManager().popBackStack();
                        } catch (Exception ex) {
                        }
                    }
                }
            }
        });

        // Sets the home state, applies the screen-on lock and counts toward the first
        // interstitial, so calcCount starts at 1.
        OpenHomeFragment();


        // Created here because onResume registers it and onPause unregisters it, and both need the
        // same instance.
        receiver = new NetworkReceiver();

        // Cities are loaded before Initialize below, because Initialize matches the saved city id
        // against cityList.
        GetCities();
        // Page 0 is the time page and page 1 the compass page. The fragment tags built from
        // getItemId(1), and the literal ":0" in UpdateUpcommingTime, rely on this order.
        fragments.add(new TimeFragment().newInstance());
        fragments.add(new CompassFragment().newInstance());


        tabLayout.addTab(tabLayout.newTab().setText("اوقات شرعی"));
        tabLayout.addTab(tabLayout.newTab().setText("قبله نما"));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setupWithViewPager(pager);

        // The tab count here is 2, from the two addTab calls above.
        viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), fragments, tabLayout.getTabCount());
        pager.setAdapter(viewPagerAdapter);
        // The app opens on the compass page.
        pager.setCurrentItem(1);

        //custom tab views; the first tab has no divider
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            assert tab != null;
            // Each tab gets an inflated custom view titled from tabTitles. tabTitles has two
            // entries, so the tab count must not exceed two or get(i) throws.
            RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.tab_item, tabLayout, false);

            TextView tabTextView = relativeLayout.findViewById(R.id.tabTitle);
            View divider = relativeLayout.findViewById(R.id.tabDivider);
            tabTextView.setText(tabTitles.get(i));
            if (i == 0)
                divider.setVisibility(View.GONE);

            tab.setCustomView(relativeLayout);
        }

        // Loads the saved location's times, or asks for a location when none is saved.
        Initialize();

        // The map and location buttons each also count toward the interstitial.
        mapBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OpenMapFragment();
                CountForAd();
            }
        });
        chooseLocationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OpenLocationDialog();
                CountForAd();
            }
        });
    }

    /**
     * Uses the most exact alarm the API level offers. From M, setExactAndAllowWhileIdle also fires
     * during Doze. From KITKAT, setExact is needed because set became inexact there, and below
     * that set is already exact. All three use RTC_WAKEUP, so the trigger is wall-clock epoch
     * milliseconds and the device wakes for it.
     */
    static void setExactAlarm(AlarmManager alarmManager, long triggerAtMillis, PendingIntent pendingIntent) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
        else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
        else
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
    }

    /**
     * Static, so it can handle an alarm without any activity instance. It builds the notification
     * from the intent's extras and then schedules the next alarm, which keeps one pending alarm in
     * the chain at a time.
     */
    public static class AlarmBroadcastReceiver extends BroadcastReceiver {
        private Methods methods = new Methods();
        private Classes classes = new Classes();

        @Override
        public void onReceive(final Context context, Intent intent) {
            // PRAYER_INDEX selects the ALARM_LIST_ switch below and falls back to 0 when the extra
            // is absent.
            String alarmName = intent.getStringExtra("PRAYER_NAME");
            int alarmIndex = intent.getIntExtra("PRAYER_INDEX", 0);
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            // EARLY_VALUE is how many minutes ahead of the prayer the alarm was set. A value of 0
            // selects the its_time text; any other value selects remaining_to, with the number
            // converted by ReplaceNumber.
            int early = preferences.getInt("EARLY_VALUE", 0);
            String text = context.getString(R.string.its_time, alarmName);
            if (early != 0)
                text = context.getString(R.string.remaining_to, methods.ReplaceNumber(String.valueOf(early)), alarmName);

            // Only a prayer whose ALARM_LIST_<index> preference is true gets a notification and
            // reschedules the chain from here.
            if (preferences.getBoolean("ALARM_LIST_" + alarmIndex, false)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Create the NotificationChannel
                    String id = context.getString(R.string.default_notification_channel_id);
                    CharSequence name = context.getString(R.string.default_notification_channel_name);
                    int importance = NotificationManager.IMPORTANCE_HIGH;
                    NotificationChannel channel = new NotificationChannel(id, name, importance);
                    // Register the channel with the system; you can't change the importance
                    // or other notification behaviors after this
                    NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
                    notificationManager.createNotificationChannel(channel);
                }

                // Tapping the notification brings back MainActivity. CLEAR_TOP with SINGLE_TOP
                // reuses a running instance instead of stacking a new one.
                Intent notificationIntent = new Intent(context, MainActivity.class);
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
                RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_layout);
                // Title and body are drawn into bitmaps with the bundled font file, because
                // RemoteViews has no way to set a custom typeface on a text view.
                contentView.setImageViewBitmap(R.id.notifTitle, methods.getTextBitmap(context, alarmName, ContextCompat.getColor(context, R.color.darkText), 16, "iranyekanregular.ttf"));
                contentView.setImageViewBitmap(R.id.notifText, methods.getTextBitmap(context, text, ContextCompat.getColor(context, R.color.grayText), 14, "iranyekanregular.ttf"));
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
                // The small icon is looked up by the drawable name "icon" in this package.
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                        .setSmallIcon(context.getResources().getIdentifier("icon", "drawable", context.getPackageName()))
                        .setAutoCancel(true)
                        .setContentIntent(contentIntent)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                // Below N the custom layout is set with setContent; from N onward it is set with
                // setCustomContentView.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
                    mBuilder.setContent(contentView);
                else
                    mBuilder.setCustomContentView(contentView);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Set the Notification Channel for the Notification Manager.
                    mBuilder.setChannelId(context.getString(R.string.default_notification_channel_id)); // Channel ID

                }
                Notification notification = mBuilder.build();
                // The fixed id 1001 makes each new prayer notification replace the one before it.
                notificationManager.notify(1001, notification);

                // Continues the chain by scheduling the alarm for the prayer after this one.
                SetAlarms(context);
            }
        }

        /**
         * Schedules the single next prayer alarm from the cached yearly file and replaces any
         * pending one. Nothing is scheduled when the file is missing, when its status is not OK,
         * or when parsing throws.
         */
        void SetAlarms(final Context context) {
            try {
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
                // A bare intent with request code 0 matches the scheduled alarm's PendingIntent,
                // because PendingIntent matching ignores extras. Cancelling it therefore removes
                // the pending alarm before a new one is set.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmBroadcastReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
                if (alarmManager != null) {
                    alarmManager.cancel(pendingIntent);
                }
                pendingIntent.cancel();
            } catch (NullPointerException ex) {
            }

            //In this method, we get today and tomorrow times. According to this times, we set alarms
            final Calendar calendar = Calendar.getInstance();
            // Today and tomorrow are found by string equality with each day's readable field, so
            // the "dd MMM yyyy" output must match that field exactly.
            String today = methods.calendarToString(calendar, "dd MMM yyyy");
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DATE, 1);
            String tomorrow = methods.calendarToString(cal, "dd MMM yyyy");

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            // Location 0 means the device location, whose cache file name also carries USER_CITY.
            final int location = preferences.getInt("USER_LOCATION", 0);
            final int early = preferences.getInt("EARLY_VALUE", 0);

            // The cache is one file per year and location, named times_<year>_<location>.ini, or
            // times_<year>_0_<city>.ini for the device's location. When it is absent, nothing is
            // scheduled.
            String json = methods.readFromFile("times_" + calendar.get(Calendar.YEAR) + "_" + location + (location == 0 ? "_" + preferences.getString("USER_CITY", "") : "") + ".ini", context);
            if (!json.equals("")) {
                try {
                    JSONObject jObj = new JSONObject(json);
                    if (jObj.getString("status").equals("OK")) {
                        Classes.PrayerTime todayTime = null;
                        Classes.PrayerTime tomorrowTime = null;
                        JSONObject data = jObj.getJSONObject("data");
                        // Months are keyed "1" to "12". A missing key throws JSONException, which
                        // ends in the catch with no alarm set.
                        for (int i = 1; i <= 12; i++) {
                            JSONArray month = data.getJSONArray(String.valueOf(i));
                            for (int j = 0; j < month.length(); j++) {
                                JSONObject day = month.getJSONObject(j);
                                JSONObject timings = day.getJSONObject("timings");
                                JSONObject date = day.getJSONObject("date");

                                Classes.PrayerTime prayerTime = classes.new PrayerTime(date.getString("readable"), methods.RemoveTimeZone(timings.getString("Fajr")),
                                        methods.RemoveTimeZone(timings.getString("Sunrise")),
                                        methods.RemoveTimeZone(timings.getString("Dhuhr")),
                                        methods.RemoveTimeZone(timings.getString("Asr")),
                                        methods.RemoveTimeZone(timings.getString("Sunset")),
                                        methods.RemoveTimeZone(timings.getString("Maghrib")),
                                        methods.RemoveTimeZone(timings.getString("Isha")));

                                if (date.getString("readable").equals(today))
                                    todayTime = prayerTime;
                                if (date.getString("readable").equals(tomorrow))
                                    tomorrowTime = prayerTime;
                            }
                        }
                        final Classes.PrayerTime finalTodayTime = todayTime;
                        // Sets the alarm from today and tomorrow. At the year's end tomorrow is next
                        // year's first day, from the cached file or from the fetched one.
                        final GotNextYear setAlarm = new GotNextYear() {
                            @Override
                            public void onSuccess(Classes.PrayerTime tomorrowTime) {

                                // finalTodayTime exists because the anonymous class can capture
                                // only effectively final locals, and todayTime is reassigned in
                                // the loop.
                                Classes.PrayerObject pObj = methods.getNextPrayerTime(context, finalTodayTime, tomorrowTime, early);
                                Calendar cal = Calendar.getInstance();
                                cal.setTime(pObj.getDate());
                                // The alarm fires early minutes before the prayer. For example, a
                                // prayer at 18:30 with EARLY_VALUE 10 gives a trigger at 18:20.
                                cal.add(Calendar.MINUTE, -early);

                                Intent intent = new Intent(context, AlarmBroadcastReceiver.class);
                                intent.putExtra("PRAYER_NAME", pObj.getName());
                                intent.putExtra("PRAYER_TEXT", pObj.getText());
                                intent.putExtra("PRAYER_INDEX", pObj.getIndex());
                                //pending intent that will be used as alarm manager
                                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                                //using the alarm manager
                                AlarmManager alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
                                // The same request code 0 and FLAG_UPDATE_CURRENT replace the
                                // extras of any matching pending intent, so only one alarm is
                                // pending.
                                setExactAlarm(alarmManager, cal.getTimeInMillis(), pendingIntent);
                            }
                        };
                        // tomorrowTime stays null when tomorrow's date is not in this year's file,
                        // as on the last day of the year.
                        if (tomorrowTime == null) {//END OF YEAR
                            Calendar c1 = Calendar.getInstance();
                            c1.set(calendar.get(Calendar.YEAR), Calendar.DECEMBER, 25);
                            Calendar c2 = Calendar.getInstance();
                            c2.set(calendar.get(Calendar.YEAR) + 1, Calendar.JANUARY, 1);
                            // c1 is 25 December and c2 is 1 January of the next year, both at
                            // the current time of day. The product of the two compareTo results
                            // is 1 only when now lies between them, and 0 when it equals either end. Both cases pass the >= 0
                            // test. Example: on 28 December the product is (-1)*(-1) = 1, so it
                            // passes; on 10 December it is 1*(-1) = -1, so it fails. The next
                            // year's file is therefore fetched only in the last week of the year.
                            if (c1.getTime().compareTo(calendar.getTime()) * calendar.getTime().compareTo(c2.getTime()) >= 0) {
                                String json1 = methods.readFromFile("times_" + (calendar.get(Calendar.YEAR) + 1) + "_" + location + ".ini", context);
                                if (json1.equals("")) {
                                    // The fetched text is cached before it is parsed, so the next
                                    // scheduling run reads the file instead of fetching again.
                                    HttpGetRequest getRequest = new HttpGetRequest(null, new HttpGetRequest.TaskListener() {
                                        @Override
                                        public void onFinished(String result) {
                                            methods.writeToFile("times_" + (calendar.get(Calendar.YEAR) + 1) + "_" + location + ".ini", result, context);
                                            GetNextYearDate(result, setAlarm);
                                        }
                                    });

                                    // Requests the whole next year (annual=true) for the saved
                                    // coordinates, and sends "0" for a coordinate that was never
                                    // saved.
                                    getRequest.execute(context.getString(R.string.times_api) + "latitude=" + preferences.getString("USER_LAT", "0") + "&longitude=" + preferences.getString("USER_LNG", "0") + "&method=7&month=1&year=" + (calendar.get(Calendar.YEAR) + 1) + "&annual=true", "");
                                } else
                                    GetNextYearDate(json1, setAlarm);
                            }
                        } else
                            setAlarm.onSuccess(tomorrowTime);

                    }
                } catch (JSONException ex) {
                    Log.e("JSON Parser", "Error parsing data " + ex.toString());
                }


            }

        }

        //Builds the prayer time of the first day of the year from a yearly response and passes it to the listener
        void GetNextYearDate(String json, final GotNextYear next) {
            // Month key "1", entry 0, is the first day of January. A status other than OK or any
            // parse error passes null to the listener instead.
            try {
                JSONObject jObj = new JSONObject(json);
                if (jObj.getString("status").equals("OK")) {
                    JSONObject data = jObj.getJSONObject("data");
                    JSONArray month = data.getJSONArray("1");
                    JSONObject day = month.getJSONObject(0);
                    JSONObject timings = day.getJSONObject("timings");
                    JSONObject date = day.getJSONObject("date");

                    Classes.PrayerTime prayerTime = classes.new PrayerTime(date.getString("readable"), methods.RemoveTimeZone(timings.getString("Fajr")),
                            methods.RemoveTimeZone(timings.getString("Sunrise")),
                            methods.RemoveTimeZone(timings.getString("Dhuhr")),
                            methods.RemoveTimeZone(timings.getString("Asr")),
                            methods.RemoveTimeZone(timings.getString("Sunset")),
                            methods.RemoveTimeZone(timings.getString("Maghrib")),
                            methods.RemoveTimeZone(timings.getString("Isha")));
                    next.onSuccess(prayerTime);

                } else {
                    next.onSuccess(null);
                }
            } catch (JSONException ex) {
                Log.e("JSON Parser", "Error parsing data " + ex.toString());
                next.onSuccess(null);
            }

        }

    }

    /**
     * Same scheduling as the receiver's SetAlarms, run with this activity as the context.
     * ParsePrayerTimesData calls it first, so the cache file must already hold the data being
     * parsed.
     */
    public void SetAlarms() {
        try {
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(MainActivity.this, 0, new Intent(MainActivity.this, AlarmBroadcastReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
            if (alarmManager != null) {
                alarmManager.cancel(pendingIntent);
            }
            pendingIntent.cancel();
        } catch (NullPointerException ex) {
        }

        //In this method, we get today and tomorrow times. According to this times, we set alarms
        final Calendar calendar = Calendar.getInstance();
        String today = methods.calendarToString(calendar, "dd MMM yyyy");
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, 1);
        String tomorrow = methods.calendarToString(cal, "dd MMM yyyy");

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
        final int selectedLocation = preferences.getInt("USER_LOCATION", 0);
        // Coordinates are parsed here for the request URL. A stored value that is not a number
        // makes Double.parseDouble throw NumberFormatException.
        final double selectedLatitude = Double.parseDouble(preferences.getString("USER_LAT", "0"));
        final double selectedLongitude = Double.parseDouble(preferences.getString("USER_LNG", "0"));
        final int early = preferences.getInt("EARLY_VALUE", 0);

        String json = methods.readFromFile("times_" + calendar.get(Calendar.YEAR) + "_" + selectedLocation + (selectedLocation == 0 ? "_" + preferences.getString("USER_CITY", "") : "") + ".ini", this);
        if (!json.equals("")) {
            try {
                JSONObject jObj = new JSONObject(json);
                if (jObj.getString("status").equals("OK")) {
                    Classes.PrayerTime todayTime = null;
                    Classes.PrayerTime tomorrowTime = null;
                    JSONObject data = jObj.getJSONObject("data");
                    for (int i = 1; i <= 12; i++) {
                        JSONArray month = data.getJSONArray(String.valueOf(i));
                        for (int j = 0; j < month.length(); j++) {
                            JSONObject day = month.getJSONObject(j);
                            JSONObject timings = day.getJSONObject("timings");
                            JSONObject date = day.getJSONObject("date");

                            Classes.PrayerTime prayerTime = classes.new PrayerTime(date.getString("readable"), methods.RemoveTimeZone(timings.getString("Fajr")),
                                    methods.RemoveTimeZone(timings.getString("Sunrise")),
                                    methods.RemoveTimeZone(timings.getString("Dhuhr")),
                                    methods.RemoveTimeZone(timings.getString("Asr")),
                                    methods.RemoveTimeZone(timings.getString("Sunset")),
                                    methods.RemoveTimeZone(timings.getString("Maghrib")),
                                    methods.RemoveTimeZone(timings.getString("Isha")));

                            if (date.getString("readable").equals(today))
                                todayTime = prayerTime;
                            if (date.getString("readable").equals(tomorrow))
                                tomorrowTime = prayerTime;
                        }
                    }
                    // Only on the year's last day is tomorrow missing from this file, so its
                    // first-of-January entry must come from next year's data.
                    if (tomorrowTime == null) {//END OF YEAR
                        Calendar c1 = Calendar.getInstance();
                        c1.set(calendar.get(Calendar.YEAR), Calendar.DECEMBER, 25);
                        Calendar c2 = Calendar.getInstance();
                        c2.set(calendar.get(Calendar.YEAR) + 1, Calendar.JANUARY, 1);
                        // The same last-week-of-the-year test as in the receiver decides whether
                        // next year's data is looked at; outside that week nothing is scheduled on
                        // this path.
                        if (c1.getTime().compareTo(calendar.getTime()) * calendar.getTime().compareTo(c2.getTime()) >= 0) {
                            String json1 = methods.readFromFile("times_" + (calendar.get(Calendar.YEAR) + 1) + "_" + selectedLocation + ".ini", this);
                            if (json1.equals("")) {
                                // Final copy of todayTime for the nested callback, which runs only
                                // after the fetch completes.
                                final Classes.PrayerTime finalTodayTime1 = todayTime;
                                HttpGetRequest getRequest = new HttpGetRequest(null, new HttpGetRequest.TaskListener() {
                                    @Override
                                    public void onFinished(String result) {
                                        methods.writeToFile("times_" + (calendar.get(Calendar.YEAR) + 1) + "_" + selectedLocation + ".ini", result, MainActivity.this);
                                        GetNextYearDate(result, new GotNextYear() {
                                            @Override
                                            public void onSuccess(Classes.PrayerTime tomorrowTime) {

                                                Classes.PrayerObject pObj = methods.getNextPrayerTime(MainActivity.this, finalTodayTime1, tomorrowTime, early);
                                                Calendar cal = Calendar.getInstance();
                                                cal.setTime(pObj.getDate());
                                                cal.add(Calendar.MINUTE, -early);

                                                //set the intent and pass the alarm information
                                                Intent intent = new Intent(MainActivity.this, AlarmBroadcastReceiver.class);
                                                intent.putExtra("PRAYER_NAME", pObj.getName());
                                                intent.putExtra("PRAYER_TEXT", pObj.getText());
                                                intent.putExtra("PRAYER_INDEX", pObj.getIndex());
                                                //pending intent that will be used as alarm manager
                                                PendingIntent pendingIntent = PendingIntent.getBroadcast(MainActivity.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                                                //using the alarm manager
                                                AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                                                setExactAlarm(alarmManager, cal.getTimeInMillis(), pendingIntent);
                                            }
                                        });
                                    }
                                });
                                getRequest.execute(getString(R.string.times_api) + "latitude=" + selectedLatitude + "&longitude=" + selectedLongitude + "&method=7&month=1&year=" + (calendar.get(Calendar.YEAR) + 1) + "&annual=true", "");
                            } else {
                                final Classes.PrayerTime finalTodayTime = todayTime;
                                GetNextYearDate(json1, new GotNextYear() {
                                    @Override
                                    public void onSuccess(Classes.PrayerTime tomorrowTime) {

                                        Classes.PrayerObject pObj = methods.getNextPrayerTime(MainActivity.this, finalTodayTime, tomorrowTime, early);
                                        Calendar cal = Calendar.getInstance();
                                        cal.setTime(pObj.getDate());
                                        cal.add(Calendar.MINUTE, -early);

                                        //set the intent and pass the alarm information
                                        Intent intent = new Intent(MainActivity.this, AlarmBroadcastReceiver.class);
                                        intent.putExtra("PRAYER_NAME", pObj.getName());
                                        intent.putExtra("PRAYER_TEXT", pObj.getText());
                                        intent.putExtra("PRAYER_INDEX", pObj.getIndex());
                                        //pending intent that will be used as alarm manager
                                        PendingIntent pendingIntent = PendingIntent.getBroadcast(MainActivity.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                                        //using the alarm manager
                                        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                                        setExactAlarm(alarmManager, cal.getTimeInMillis(), pendingIntent);
                                    }
                                });
                            }
                        }
                    } else {
                        // Normal case: both days are in this year's file, so the next alarm is set
                        // at once, early minutes before the prayer.
                        Classes.PrayerObject pObj = methods.getNextPrayerTime(MainActivity.this, todayTime, tomorrowTime, early);
                        Calendar alarmTime = Calendar.getInstance();
                        alarmTime.setTime(pObj.getDate());
                        alarmTime.add(Calendar.MINUTE, -early);

                        //set the intent and pass the alarm information
                        Intent intent = new Intent(MainActivity.this, AlarmBroadcastReceiver.class);
                        intent.putExtra("PRAYER_NAME", pObj.getName());
                        intent.putExtra("PRAYER_TEXT", pObj.getText());
                        intent.putExtra("PRAYER_INDEX", pObj.getIndex());
                        //pending intent that will be used as alarm manager
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(MainActivity.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        //using the alarm manager
                        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                        setExactAlarm(alarmManager, alarmTime.getTimeInMillis(), pendingIntent);
                    }

                }
            } catch (JSONException ex) {
                Log.e("JSON Parser", "Error parsing data " + ex.toString());
            }


        }

    }

    /**
     * Loads the current year's times for the saved location, from the cache file when present and
     * from the network otherwise. In the last week of the year it also prefetches next year's
     * file. It can run on a worker thread when reached through Initialize from LocationChanged or
     * a location listener.
     */
    public void RequestPrayerTimes() {
        final Calendar calendar = Calendar.getInstance();
        String today = methods.calendarToString(calendar, "dd MMM yyyy");

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        final int selectedLocation = preferences.getInt("USER_LOCATION", 0);
        final double selectedLatitude = Double.parseDouble(preferences.getString("USER_LAT", "0"));
        final double selectedLongitude = Double.parseDouble(preferences.getString("USER_LNG", "0"));
        final String userCity = preferences.getString("USER_CITY", "");

        // For example, location 0 with city X reads times_Y_0_X.ini and location 12 reads
        // times_Y_12.ini, where Y is the current year.
        String json;
        if (selectedLocation == 0)
            json = methods.readFromFile("times_" + calendar.get(Calendar.YEAR) + "_" + selectedLocation + "_" + userCity + ".ini", this);
        else
            json = methods.readFromFile("times_" + calendar.get(Calendar.YEAR) + "_" + selectedLocation + ".ini", this);
        // With no cache, a yearly request is sent. Listeners first see status 0, and the spinner
        // shows until parsing finishes or the request fails.
        if (json.equals("")) {
            SharedPreferences.Editor edit = preferences.edit();
            edit.putInt("TIME_STATUS", 0);
            edit.apply();
            Intent intent = new Intent("times");
            intent.putExtra("status", 0);
            sendBroadcast(intent);
            // Posted to the UI thread because this method may be running on a geocoder worker
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.VISIBLE);
                }
            });
            // Created on first use and reused by every later request.
            if (queue == null)
                queue = Volley.newRequestQueue(this);
            // Calendar.MONTH is 0-based, hence +1. With annual=true the response carries every
            // month of the year.
            String seURL = getString(R.string.times_api) + "latitude=" + selectedLatitude + "&longitude=" + selectedLongitude + "&method=7&month=" + (calendar.get(Calendar.MONTH) + 1) + "&year=" + calendar.get(Calendar.YEAR) + "&annual=true";
            JsonObjectRequest jsObjRequest = new JsonObjectRequest
                    (Request.Method.GET, seURL, null, new com.android.volley.Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            if (appActive) {
                                if (selectedLocation == 0)
                                    methods.writeToFile("times_" + calendar.get(Calendar.YEAR) + "_" + selectedLocation + "_" + userCity + ".ini", response.toString(), MainActivity.this);
                                else
                                    methods.writeToFile("times_" + calendar.get(Calendar.YEAR) + "_" + selectedLocation + ".ini", response.toString(), MainActivity.this);
                                ParsePrayerTimesData(response.toString(), today);
                            }
                        }
                    }, new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Toast.makeText(MainActivity.this, R.string.error, Toast.LENGTH_LONG).show();
                        }
                    });

            // Volley calls this listener on the main thread. The response is written to the cache
            // before parsing, because ParsePrayerTimesData starts with SetAlarms, which reads the
            // file and not this string.
            StringRequest stringRequest = new StringRequest(Request.Method.GET, seURL, new com.android.volley.Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // A response arriving while the app is in the background is dropped:
                            // nothing is cached or parsed.
                            if (appActive) {
                                if (selectedLocation == 0)
                                    methods.writeToFile("times_" + calendar.get(Calendar.YEAR) + "_" + selectedLocation + "_" + userCity + ".ini", response, MainActivity.this);
                                else
                                    methods.writeToFile("times_" + calendar.get(Calendar.YEAR) + "_" + selectedLocation + ".ini", response, MainActivity.this);
                                ParsePrayerTimesData(response, today);
                            }
                        }
                    }, new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Toast.makeText(MainActivity.this, R.string.error, Toast.LENGTH_LONG).show();
                            // A failed request ends the reading state with the error status.
                            progressBar.setVisibility(View.GONE);
                            SharedPreferences.Editor edit = preferences.edit();
                            edit.putInt("TIME_STATUS", 2);
                            edit.apply();
                            Intent intent = new Intent("times");
                            intent.putExtra("status", 2);
                            sendBroadcast(intent);
                        }
                    }
            );
            queue.add(stringRequest);
        } else {
            // Cached data is parsed directly, with no status 0 broadcast and no spinner.
            ParsePrayerTimesData(json, today);
        }

        Calendar c1 = Calendar.getInstance();
        c1.set(calendar.get(Calendar.YEAR), Calendar.DECEMBER, 25);
        Calendar c2 = Calendar.getInstance();
        c2.set(calendar.get(Calendar.YEAR) + 1, Calendar.JANUARY, 1);
        // The last-week test runs whether today's data came from the cache or the network. This
        // prefetch only stores next year's file for the year-end paths.
        if (c1.getTime().compareTo(calendar.getTime()) * calendar.getTime().compareTo(c2.getTime()) >= 0) {
            String json1 = methods.readFromFile("times_" + (calendar.get(Calendar.YEAR) + 1) + "_" + selectedLocation + ".ini", this);
            if (json1.equals("")) {
                if (queue == null)
                    queue = Volley.newRequestQueue(this);
                String seURL = getString(R.string.times_api) + "latitude=" + selectedLatitude + "&longitude=" + selectedLongitude + "&method=7&month=1&year=" + (calendar.get(Calendar.YEAR) + 1) + "&annual=true";
                StringRequest stringRequest = new StringRequest
                        (Request.Method.GET, seURL, new com.android.volley.Response.Listener<String>() {

                            @Override
                            public void onResponse(String response) {
                                if (appActive) {
                                    // Only cached here. ParsePrayerTimesData and SetAlarms read it
                                    // when tomorrow falls in the next year.
                                    methods.writeToFile("times_" + (calendar.get(Calendar.YEAR) + 1) + "_" + selectedLocation + ".ini", response, MainActivity.this);
                                }
                            }
                        }, new com.android.volley.Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Toast.makeText(MainActivity.this, R.string.error, Toast.LENGTH_LONG).show();
                            }
                        });
                queue.add(stringRequest);
            }
        }

    }

    /**
     * Turns a yearly JSON text into prayerTimes, currentPrayerTime, a status broadcast, the next
     * alarm and the compass countdown. today must use the same "dd MMM yyyy" form as the readable
     * dates, or no day matches.
     */
    public void ParsePrayerTimesData(String json, String today) {
        //stores the yearly times in the list, then uses today's and tomorrow's times to update the UI
        SetAlarms();
        try {
            final Calendar calendar = Calendar.getInstance();

            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DATE, 1);
            String tomorrow = methods.calendarToString(cal, "dd MMM yyyy");

            JSONObject jObj = new JSONObject(json);
            if (jObj.getString("status").equals("OK")) {
                Log.e("ZTurl", "here 2");
                // The list is cleared only after the status is OK, so a rejected response keeps
                // the previous list.
                prayerTimes.clear();
                Classes.PrayerTime todayTime = null;
                Classes.PrayerTime tomorrowTime = null;
                JSONObject data = jObj.getJSONObject("data");
                for (int i = 1; i <= 12; i++) {
                    JSONArray month = data.getJSONArray(String.valueOf(i));
                    for (int j = 0; j < month.length(); j++) {
                        JSONObject day = month.getJSONObject(j);
                        JSONObject timings = day.getJSONObject("timings");
                        JSONObject date = day.getJSONObject("date");


                        Classes.PrayerTime prayerTime = classes.new PrayerTime(date.getString("readable"), methods.RemoveTimeZone(timings.getString("Fajr")),
                                methods.RemoveTimeZone(timings.getString("Sunrise")),
                                methods.RemoveTimeZone(timings.getString("Dhuhr")),
                                methods.RemoveTimeZone(timings.getString("Asr")),
                                methods.RemoveTimeZone(timings.getString("Sunset")),
                                methods.RemoveTimeZone(timings.getString("Maghrib")),
                                methods.RemoveTimeZone(timings.getString("Isha")));

                        prayerTimes.add(prayerTime);

                        // Both checks run on every entry, so today and tomorrow are found in one
                        // pass over all days.
                        if (date.getString("readable").equals(today)) {
                            currentPrayerTime = prayerTime;
                            todayTime = prayerTime;
                        }
                        if (date.getString("readable").equals(tomorrow))
                            tomorrowTime = prayerTime;
                    }
                }

                // Read again here because the year-end fetch below needs the location id and
                // coordinates.
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                final int selectedLocation = preferences.getInt("USER_LOCATION", 0);
                final double selectedLatitude = Double.parseDouble(preferences.getString("USER_LAT", "0"));
                final double selectedLongitude = Double.parseDouble(preferences.getString("USER_LNG", "0"));

                SharedPreferences.Editor edit = preferences.edit();
                // TIME_STATUS and the "times" broadcast share one code: 0 while fetching, 1 once
                // parsed, 2 on a parse or request error.
                edit.putInt("TIME_STATUS", 1);
                edit.apply();
                Intent intent = new Intent("times");
                intent.putExtra("status", 1);
                sendBroadcast(intent);

                // The time fragment tagged "timeFragment" sits in the fragment container. It is
                // re-initialised only while it is visible and the pages are covered.
                TimeFragment timeFragment = (TimeFragment) getSupportFragmentManager().findFragmentByTag("timeFragment");
                if (timeFragment != null && timeFragment.isVisible() && !mainPagesVisible) {
                    timeFragment.Initialize();
                }

                // At the year's end, tomorrow's times come from next year's cached file or a fresh
                // fetch, and the countdown updates only after they arrive.
                if (tomorrowTime == null) {//END OF YEAR
                    Calendar c1 = Calendar.getInstance();
                    c1.set(calendar.get(Calendar.YEAR), Calendar.DECEMBER, 25);
                    Calendar c2 = Calendar.getInstance();
                    c2.set(calendar.get(Calendar.YEAR) + 1, Calendar.JANUARY, 1);
                    if (c1.getTime().compareTo(calendar.getTime()) * calendar.getTime().compareTo(c2.getTime()) >= 0) {
                        String json1 = methods.readFromFile("times_" + (calendar.get(Calendar.YEAR) + 1) + "_" + selectedLocation + ".ini", this);
                        if (json1.equals("")) {
                            if (queue == null)
                                queue = Volley.newRequestQueue(this);
                            String seURL = getString(R.string.times_api) + "latitude=" + selectedLatitude + "&longitude=" + selectedLongitude + "&method=7&month=1&year=" + (calendar.get(Calendar.YEAR) + 1) + "&annual=true";
                            final Classes.PrayerTime finalTodayTime = todayTime;
                            StringRequest stringRequest = new StringRequest
                                    (Request.Method.GET, seURL, new com.android.volley.Response.Listener<String>() {

                                        @Override
                                        public void onResponse(String response) {
                                            if (appActive) {
                                                methods.writeToFile("times_" + (calendar.get(Calendar.YEAR) + 1) + "_" + selectedLocation + ".ini", response, MainActivity.this);
                                                GetNextYearDate(response, new GotNextYear() {
                                                    @Override
                                                    public void onSuccess(Classes.PrayerTime tomorrowTime) {

                                                        // This getNextPrayerTime call takes no early value,
                                                        // so the countdown targets the prayer itself, not
                                                        // the earlier alarm time.
                                                        final Classes.PrayerObject pObj = methods.getNextPrayerTime(MainActivity.this, finalTodayTime, tomorrowTime);
                                                        final Calendar cal = Calendar.getInstance();
                                                        cal.setTime(pObj.getDate());

                                                        // The tag follows FragmentPagerAdapter's
                                                        // "android:switcher:<pager id>:<item id>" form for
                                                        // page 1, the compass page. The countdown is set
                                                        // only while that page is current.
                                                        final Fragment fragment = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + viewPagerAdapter.getItemId(1));
                                                        if (1 == pager.getCurrentItem() && fragment != null) {
                                                            runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    ((CompassFragment) fragment).timerName.setText(pObj.getName() + ":");
                                                                    ((CompassFragment) fragment).nextTimeValue.setText(methods.ReplaceNumber(methods.dateToString(pObj.getDate(), "HH:mm")) + " " + pObj.getText());
                                                                    // Milliseconds from now to the next prayer. For
                                                                    // example, a prayer 90 minutes away gives 5,400,000.
                                                                    // The int cast keeps the value exact up to about
                                                                    // 24.8 days.
                                                                    long differenceMs = cal.getTime().getTime() - Calendar.getInstance().getTime().getTime();
                                                                    int value = (int) differenceMs;
                                                                    ((CompassFragment) fragment).ContinueTimer(value);
                                                                }
                                                            });
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    }, new com.android.volley.Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            Toast.makeText(MainActivity.this, R.string.error, Toast.LENGTH_LONG).show();
                                        }
                                    });
                            queue.add(stringRequest);
                        } else {
                            final Classes.PrayerTime finalTodayTime = todayTime;
                            GetNextYearDate(json1, new GotNextYear() {
                                @Override
                                public void onSuccess(Classes.PrayerTime tomorrowTime) {

                                    final Classes.PrayerObject pObj = methods.getNextPrayerTime(MainActivity.this, finalTodayTime, tomorrowTime);
                                    final Calendar cal = Calendar.getInstance();
                                    cal.setTime(pObj.getDate());

                                    final Fragment fragment = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + viewPagerAdapter.getItemId(1));
                                    if (1 == pager.getCurrentItem() && fragment != null) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ((CompassFragment) fragment).timerName.setText(pObj.getName() + ":");
                                                ((CompassFragment) fragment).nextTimeValue.setText(methods.ReplaceNumber(methods.dateToString(pObj.getDate(), "HH:mm")) + " " + pObj.getText());
                                                long differenceMs = cal.getTime().getTime() - Calendar.getInstance().getTime().getTime();
                                                int value = (int) differenceMs;
                                                ((CompassFragment) fragment).ContinueTimer(value);
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    }
                } else {
                    final Classes.PrayerObject pObj = methods.getNextPrayerTime(MainActivity.this, todayTime, tomorrowTime);
                    final Calendar nextTime = Calendar.getInstance();
                    nextTime.setTime(pObj.getDate());
                    final Fragment fragment = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + viewPagerAdapter.getItemId(1));
                    if (1 == pager.getCurrentItem() && fragment != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((CompassFragment) fragment).timerName.setText(pObj.getName() + ":");
                                ((CompassFragment) fragment).nextTimeValue.setText(methods.ReplaceNumber(methods.dateToString(pObj.getDate(), "HH:mm")) + " " + pObj.getText());
                                long differenceMs = nextTime.getTime().getTime() - Calendar.getInstance().getTime().getTime();
                                int value = (int) differenceMs;
                                ((CompassFragment) fragment).ContinueTimer(value);
                            }
                        });
                    }
                }
                // The spinner is hidden only on this OK path, on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }
        } catch (JSONException ex) {
            // A parse error reports status 2 through the preference and the broadcast, so
            // listeners leave the loading state.
            Log.e("JSON Parser", "Error parsing data " + ex.toString());
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
            SharedPreferences.Editor edit = preferences.edit();
            edit.putInt("TIME_STATUS", 2);
            edit.apply();
            Intent intent = new Intent("times");
            intent.putExtra("status", 2);
            sendBroadcast(intent);
        }

    }

    //Builds the prayer time of the first day of the year from a yearly response and passes it to the listener
    public void GetNextYearDate(String json, final GotNextYear next) {
        try {
            JSONObject jObj = new JSONObject(json);
            if (jObj.getString("status").equals("OK")) {
                JSONObject data = jObj.getJSONObject("data");
                // Month key "1", entry 0, is the first day of January. A status other than OK or
                // any parse error hands null to the listener.
                JSONArray month = data.getJSONArray("1");
                JSONObject day = month.getJSONObject(0);
                JSONObject timings = day.getJSONObject("timings");
                JSONObject date = day.getJSONObject("date");

                Classes.PrayerTime prayerTime = classes.new PrayerTime(date.getString("readable"), methods.RemoveTimeZone(timings.getString("Fajr")),
                        methods.RemoveTimeZone(timings.getString("Sunrise")),
                        methods.RemoveTimeZone(timings.getString("Dhuhr")),
                        methods.RemoveTimeZone(timings.getString("Asr")),
                        methods.RemoveTimeZone(timings.getString("Sunset")),
                        methods.RemoveTimeZone(timings.getString("Maghrib")),
                        methods.RemoveTimeZone(timings.getString("Isha")));
                next.onSuccess(prayerTime);

            } else {
                next.onSuccess(null);
            }
        } catch (JSONException ex) {
            Log.e("JSON Parser", "Error parsing data " + ex.toString());
            next.onSuccess(null);
        }

    }

    /**
     * Callback that receives a first-of-January entry. nextTime is null when the yearly data
     * cannot be read.
     */
    public interface GotNextYear {
        public void onSuccess(Classes.PrayerTime nextTime);
    }

    /**
     * Writes the next prayer's name, its time and the remaining countdown into the time page. It
     * does so only while page 0 is current and its fragment exists. time is in milliseconds and is
     * formatted by milliSecondsToTimer.
     */
    public void UpdateUpcommingTime(String name, String nextTime, long time) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
        if (pager.getCurrentItem() == 0 && fragment != null) {
            ((TimeFragment) fragment).timerName.setText(name);
            ((TimeFragment) fragment).nextTimeValue.setText(nextTime);
            ((TimeFragment) fragment).timerValue.setText(methods.ReplaceNumber(methods.milliSecondsToTimer(time)));
        }
    }

    /**
     * Entry point for using the device location. With both providers off it asks the user to open
     * the location settings; otherwise it moves on to the permission check.
     */
    public void CheckLocationServices() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;
        // A provider that cannot be queried counts as off, because the flag keeps its false
        // default.
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }
        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }
        if (!gps_enabled && !network_enabled) {
            // Remembered so that onStart runs this check again when the user returns from the
            // settings screen.
            servicesWereOff = true;
            if (!showingServiceDialog) {
                showingServiceDialog = true;
                ConsentDialog newFragment = ConsentDialog.newInstance(getString(R.string.service_title), getString(R.string.service_text), getString(R.string.settings), getString(R.string.cancel));
                newFragment.setCancelable(false);
                newFragment.SetListener(new ConsentDialog.OnSetClickListener() {
                    @Override
                    public void onAccept() {
                        // Accept only opens the settings. The flow resumes from onStart through
                        // servicesWereOff.
                        showingServiceDialog = false;
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                    }

                    @Override
                    public void onReject() {
                        // Reject falls back to the first city in cityList and runs Initialize
                        // again with it.
                        showingServiceDialog = false;
                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                        SharedPreferences.Editor edit = preferences.edit();
                        edit.putInt("USER_LOCATION", cityList.get(0).getId());
                        edit.apply();
                        Initialize();
                    }
                });
                newFragment.show(getSupportFragmentManager(), "consentDialog");
            }
        } else {
            verifyLocationPermissions(MainActivity.this);
        }
    }

    /**
     * Turns the saved location into a label and a times request. Location 0 means the device
     * location: if lat and lng are both 0, none is stored yet and the location check starts,
     * otherwise the stored coordinates are used. Any other id selects the matching city, whose
     * coordinates are copied into the preferences first so RequestPrayerTimes, SetAlarms and the
     * map read one place. An id not found in cityList leads to nothing.
     */
    public void Initialize() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
        int userLocationId = preferences.getInt("USER_LOCATION", 0);
        final double selectedLatitude = Double.parseDouble(preferences.getString("USER_LAT", "0"));
        final double selectedLongitude = Double.parseDouble(preferences.getString("USER_LNG", "0"));
        if (userLocationId == 0) {
            if (selectedLatitude == 0 && selectedLongitude == 0)
                CheckLocationServices();
            else {
                // Posted to the UI thread because this can run on a worker thread from
                // LocationChanged or a location listener.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        chooseLocationText.setText(getString(R.string.current_location));
                    }
                });
                RequestPrayerTimes();
            }
        } else {
            for (final Classes.City city : cityList) {
                if (city.getId() == userLocationId) {
                    // apply() updates the in-memory preferences at once, so RequestPrayerTimes
                    // below already reads the new coordinates.
                    SharedPreferences.Editor edit = preferences.edit();
                    edit.putString("USER_LAT", String.valueOf(city.getLatitude()));
                    edit.putString("USER_LNG", String.valueOf(city.getLongitude()));
                    edit.putString("USER_ALT", String.valueOf(city.getAltitude()));
                    edit.apply();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            chooseLocationText.setText(city.getCity());
                        }
                    });
                    RequestPrayerTimes();
                }
            }
        }
    }

    /**
     * Only fine location is checked here, although both permissions are requested; the answer to a
     * request arrives in onRequestPermissionsResult. With fine location granted, the last known
     * location is fetched, and a failure falls back to the first city.
     */
    public void verifyLocationPermissions(final Activity activity) {
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    activity, PERMISSIONS_LOCATION, REQUEST_LOCATION
            );
        } else {
            OnCheckLocation listener = new OnCheckLocation() {
                @Override
                public void onSuccess() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            chooseLocationText.setText(getString(R.string.current_location));
                        }
                    });
                    // Called on the geocoder worker thread, hence the posted label update above.
                    RequestPrayerTimes();
                }

                @Override
                public void onFail() {
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                    SharedPreferences.Editor edit = preferences.edit();
                    // cityList must hold at least one city for this fallback.
                    edit.putInt("USER_LOCATION", cityList.get(0).getId());
                    edit.apply();
                    Initialize();
                }
            };
            GetCurrentLocation(listener);
        }
    }

    public void OpenLocationDialog() {
        ChooseLocationDialog chooseLocationDialog = ChooseLocationDialog.newInstance();
        chooseLocationDialog.show(getSupportFragmentManager(), "chooseLocationDialog");
    }

    /**
     * Called after new coordinates are saved. It looks up a city name on a new thread because
     * Geocoder.getFromLocation blocks, then runs Initialize whether or not a name was found.
     */
    public void LocationChanged() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                    final double selectedLatitude = Double.parseDouble(preferences.getString("USER_LAT", "0"));
                    final double selectedLongitude = Double.parseDouble(preferences.getString("USER_LNG", "0"));

                    // The geocoder is asked for names in the "fa" locale, and only one result is
                    // requested.
                    Geocoder geoCoder = new Geocoder(MainActivity.this, new Locale("fa"));
                    List<Address> address = geoCoder.getFromLocation(selectedLatitude, selectedLongitude, 1);
                    if (address != null && address.size() > 0) {
                        SharedPreferences.Editor edit = preferences.edit();
                        // Only the first address's locality is kept. It becomes part of the cache
                        // file name for location 0, so each named city gets its own file.
                        edit.putString("USER_CITY", address.get(0).getLocality());
                        edit.apply();
                        Initialize();
                    } else {
                        Initialize();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // The saved coordinates are enough for the times without a city name.
                    Initialize();
                }
            }
        });
        thread.start();
    }

    /**
     * Runs Initialize again, which reads the newly saved USER_LOCATION.
     */
    public void CityChanged() {
        Initialize();
    }

    /**
     * Rebuilds cityList from the cities.json asset. Each entry needs id, country, city, latitude,
     * longitude and altitude. A read or parse error is logged and stops the loop, keeping the
     * entries added before it.
     */
    public void GetCities() {
        try {
            String cityFile = methods.readFromAssets(MainActivity.this, "cities.json");
            JSONArray jsonArray = new JSONArray(cityFile);
            cityList.clear();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                Classes.City city = classes.new City(obj.getInt("id"), obj.getString("country"),
                        obj.getString("city"),
                        obj.getDouble("latitude"), obj.getDouble("longitude"), obj.getDouble("altitude"));
                cityList.add(city);
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * onSuccess means coordinates were stored in the preferences; onFail means none could be
     * obtained.
     */
    public interface OnCheckLocation {
        void onSuccess();

        void onFail();
    }

    @SuppressLint({"SimpleDateFormat", "MissingPermission"})
    public void GetCurrentLocation(final OnCheckLocation listener) {
        // Either permission is enough. With neither, the listener fails at once and no location is
        // requested.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (listener != null)
                listener.onFail();
            return;
        }
        FusedLocationProviderClient mFusedLocationClient = LocationServices.getFusedLocationProviderClient(MainActivity.this);

        // getLastLocation returns the device's cached fix and can yield null when there is none.
        mFusedLocationClient.getLastLocation()
                .addOnSuccessListener(MainActivity.this, new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(final Location location) {
                        if (location != null) {
                            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                            SharedPreferences.Editor edit = preferences.edit();
                            // Stored as strings, which every reader parses back with
                            // Double.parseDouble.
                            edit.putString("USER_LAT", String.valueOf(location.getLatitude()));
                            edit.putString("USER_LNG", String.valueOf(location.getLongitude()));
                            edit.putString("USER_ALT", String.valueOf(location.getAltitude()));
                            edit.apply();
                            // Geocoding runs on a new thread, and onSuccess is called from that
                            // thread whether a city name was found or not. Listeners must
                            // therefore post their UI work.
                            Thread thread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Geocoder geoCoder = new Geocoder(MainActivity.this, new Locale("fa"));
                                        List<Address> address = geoCoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                                        if (address != null && address.size() > 0) {
                                            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                                            SharedPreferences.Editor edit = preferences.edit();
                                            edit.putString("USER_CITY", address.get(0).getLocality());
                                            edit.apply();
                                            if (listener != null)
                                                listener.onSuccess();
                                        } else {
                                            if (listener != null)
                                                listener.onSuccess();
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        if (listener != null)
                                            listener.onSuccess();
                                    }
                                }
                            });
                            thread.start();
                        } else {
                            // Without a last known location there is nothing to store, so the
                            // failure fallback applies.
                            if (listener != null)
                                listener.onFail();
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        if (listener != null)
                            listener.onFail();

                        Log.d("Qibla", "Error trying to get last GPS location");
                        e.printStackTrace();
                    }
                });
    }

    /**
     * Opens the other-apps home fragment with its token and display arguments, checks the dot
     * again, and wires the fragment's data and listeners.
     */
    public void OpenAppCategoryFragment() {
        backStackIndex++;
        Bundle bundle = new Bundle();
        bundle.putString("token", getString(R.string.app_id));
        bundle.putBoolean("negate", false);
        bundle.putFloat("alpha", 0.5f);
        appHomeFragment = new AppHomeFragment();
        appHomeFragment.setArguments(bundle);
        GoToFragment("appHomeFragment", appHomeFragment);
        recommend.CheckDate(this, new Recommend.CheckDateListener() {
            @Override
            public void onResult(boolean show) {
                showDot = show;
                if (showDot) {
                    menuIcon.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                } else {
                    menuIcon.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        // Found by tag right after GoToFragment, because that method executes the transaction at
        // once.
        AppHomeFragment fragment = (AppHomeFragment) getSupportFragmentManager().findFragmentByTag("appHomeFragment");
        if (fragment != null) {
            // Passes the category and list from FetchApps; before that callback has run they are 0
            // and an empty list.
            fragment.SetData(myCategory, appCategories, showDot);
            fragment.SetBackListener(new Recommend.BackListener() {
                @Override
                public void onBack() {
                    GoBack();
                }
            });
            fragment.SetClickListener(new Recommend.ListClickListener() {
                @Override
                public void onClick(int type, String name) {
                    OpenAppListFragment(type, name);
                }
            });
        }
    }

    /**
     * Opens the app list for the chosen category and name. Its back listener runs GoBack, which
     * keeps backStackIndex in step.
     */
    public void OpenAppListFragment(int selectedCategory, String name) {
        backStackIndex++;
        Bundle bundle = new Bundle();
        bundle.putInt("category", selectedCategory);
        bundle.putString("name", name);
        appListFragment = new AppListFragment();
        appListFragment.setArguments(bundle);
        GoToFragment("appListFragment", appListFragment);
        // Present by now because GoToFragment executes pending transactions before returning.
        AppListFragment fragment = (AppListFragment) getSupportFragmentManager().findFragmentByTag("appListFragment");
        if (fragment != null) {
            fragment.SetBackListener(new Recommend.BackListener() {
                @Override
                public void onBack() {
                    GoBack();
                }
            });
        }
    }

    /**
     * For example, the home screen at start makes 1, a map tap 2 and a location tap 3, and then an
     * ad is shown if one is loaded. Without a loaded ad the count stays at 3 or more, and every
     * later count tries again.
     */
    public void CountForAd() {
        calcCount++;
        if (calcCount >= 3)
            ShowInterstitialAd();
    }

    /**
     * The count resets only when an ad is actually shown, and loading of the next ad starts right
     * away.
     */
    public void ShowInterstitialAd() {
        if (mInterstitialAd != null) {
            calcCount = 0;
            mInterstitialAd.show(MainActivity.this);
            ReadyInterstitialAd();
        } else {
            Log.d("TAG", "The interstitial ad wasn't ready yet.");
        }
    }

    /**
     * Loads one interstitial asynchronously. mInterstitialAd is set only in the success callback,
     * so ShowInterstitialAd sees null until then.
     */
    public void ReadyInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, "ca-app-pub-0000000000000000/0000000000", adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        mInterstitialAd = interstitialAd;
                        Log.i("ZT", "onAdLoaded");
                        // Clearing the reference once the ad is on screen stops the same ad from
                        // being shown twice.
                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                Log.d("ZT", "The ad was dismissed.");
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when fullscreen content failed to show.
                                Log.d("ZT", "The ad failed to show.");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                                // Make sure to set your reference to null so you don't
                                // show it a second time.
                                mInterstitialAd = null;
                                Log.d("ZT", "The ad was shown.");
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Handle the error
                        Log.i("ZT", loadAdError.getMessage());
                        // A failed load leaves no ad. The next ReadyInterstitialAd call comes only
                        // after an ad is shown or the activity is recreated.
                        mInterstitialAd = null;
                    }
                });
    }

    /**
     * Opens the map chooser with the given coordinates as arguments. Like every Open...Fragment
     * method, it raises backStackIndex before GoToFragment pushes one entry.
     */
    public void OpenChooseMapFragment(double lat, double lng, double alt) {
        backStackIndex++;
        Bundle bundle = new Bundle();
        bundle.putDouble("lat", lat);
        bundle.putDouble("lng", lng);
        bundle.putDouble("alt", alt);
        chooseMapFragment = new ChooseMapFragment();
        chooseMapFragment.setArguments(bundle);
        GoToFragment("chooseMapFragment", chooseMapFragment);
    }

    /**
     * Passes the saved location id under "id" to the city chooser.
     */
    public void OpenChooseCityFragment(int userLocationId) {
        backStackIndex++;
        Bundle bundle = new Bundle();
        bundle.putInt("id", userLocationId);
        chooseCityFragment = new ChooseCityFragment();
        chooseCityFragment.setArguments(bundle);
        GoToFragment("chooseCityFragment", chooseCityFragment);
    }

    public void OpenSettingFragment() {
        backStackIndex++;
        Bundle bundle = new Bundle();
        settingFragment = new SettingFragment();
        settingFragment.setArguments(bundle);
        GoToFragment("settingFragment", settingFragment);
    }

    public void OpenAboutDialog() {
        backStackIndex++;
        Bundle bundle = new Bundle();
        aboutFragment = new AboutFragment();
        aboutFragment.setArguments(bundle);
        GoToFragment("aboutFragment", aboutFragment);
    }

    /**
     * Returns to the pager. It hides the fragment container without popping its back stack, zeroes
     * backStackIndex, applies the SCREEN_ON preference to the wake lock, reloads the banner and
     * counts toward an interstitial.
     */
    public void OpenHomeFragment() {
        mainPagesVisible = true;
        fromHome = true;
        findViewById(R.id.fragmentContainer).setVisibility(View.GONE);
        backStackIndex = 0;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
        // SCREEN_ON defaults to false, so the screen may sleep until the setting is turned on.
        boolean on = preferences.getBoolean("SCREEN_ON", false);
        if (on) {
            PowerManager powerManager = (PowerManager) getSystemService(Activity.POWER_SERVICE);
            // While SCREEN_ON is set, a dim wake lock keeps the screen from sleeping until it is
            // released.
            // A lock that is already held is kept, so the release below frees the only one.
            if (mWakeLock == null || !mWakeLock.isHeld()) {
                mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "Qibla: Screen lock");
                mWakeLock.acquire();
            }
        } else {
            if (mWakeLock != null) {
                try {
                    // release() on a lock that is not held throws, hence the catch. This branch
                    // runs on every home visit while SCREEN_ON is off.
                    mWakeLock.release();
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }
        }
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        CountForAd();
    }

    /**
     * Shows page 0, the times page, and returns home first when a fragment covers the pages.
     */
    public void OpenTimeFragment() {
        if (mainPagesVisible)
            pager.setCurrentItem(0);
        else {
            OpenHomeFragment();
            pager.setCurrentItem(0);
        }
    }

    public void OpenMapFragment() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
        double selectedLatitude = Double.parseDouble(preferences.getString("USER_LAT", "0"));
        double selectedLongitude = Double.parseDouble(preferences.getString("USER_LNG", "0"));
        backStackIndex++;
        Bundle bundle = new Bundle();
        bundle.putDouble("lat", selectedLatitude);
        bundle.putDouble("lng", selectedLongitude);
        mapFragment = new MapFragment();
        mapFragment.setArguments(bundle);
        GoToFragment("mapFragment", mapFragment);
    }

    /**
     * Routes a drawer type from firstPanelItems. A type with no matching branch does nothing.
     */
    public void MainMenuClick(int selectedType) {
        if (selectedType == 1) {//GoTo HOME
            // Type 1 shows page 1, the compass page.
            if (mainPagesVisible)
                pager.setCurrentItem(1);
            else {
                OpenHomeFragment();
                pager.setCurrentItem(1);
            }
        }
        if (selectedType == 2) {
            OpenMapFragment();
        }
        if (selectedType == 3) {//GoTo ABOUT US
            OpenAboutDialog();
        }
        if (selectedType == 4) {//GoTo Setting
            OpenSettingFragment();
        }
        if (selectedType == 5) {//GoTo Times
            OpenTimeFragment();
        }
        // Shares the store page text through the system chooser, with the app name as subject.
        if (selectedType == 10) {//Share
            Toast.makeText(this, R.string.share_friends, Toast.LENGTH_LONG).show();
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            String link = "https://cafebazaar.ir/app/com.lorlatia.zt.qibla";
            sendIntent.putExtra(Intent.EXTRA_TEXT, link);
            startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share_using)));
        }
        if (selectedType == 13) {//GoTo other apps
            OpenAppCategoryFragment();
        }
    }

    /**
     * Shows a fragment in the container and adds one back stack entry per call. When the container
     * is empty, it replaces. When the tag is new, it hides the current fragment and adds the new
     * one, so the fragment below keeps its state. When a fragment with that tag already exists, it
     * replaces. For example, settings then about hides settings and adds about, and opening the
     * map a second time replaces.
     */
    public void GoToFragment(String tag, Fragment newFragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // replace when nothing is shown or the tag already exists;
        // otherwise hide the current fragment and add the new one
        Fragment currentInstance = fragmentManager.findFragmentById(R.id.fragmentContainer);
        if (currentInstance == null) {
            transaction.replace(R.id.fragmentContainer, newFragment, tag);
            transaction.addToBackStack(null);
            // commitAllowingStateLoss avoids the exception a plain commit throws after state is
            // saved. executePendingTransactions attaches the fragment at once so callers can find
            // it by tag right after this returns.
            transaction.commitAllowingStateLoss();
            getSupportFragmentManager().executePendingTransactions();
        } else {
            if (getSupportFragmentManager().findFragmentByTag(tag) == null) {
                transaction.hide(currentInstance);
                transaction.add(R.id.fragmentContainer, newFragment, tag);
                transaction.addToBackStack(null);
                transaction.commitAllowingStateLoss();
                getSupportFragmentManager().executePendingTransactions();
            } else {
                transaction.replace(R.id.fragmentContainer, newFragment, tag);
                transaction.addToBackStack(null);
                transaction.commitAllowingStateLoss();
                getSupportFragmentManager().executePendingTransactions();
            }
        }

        findViewById(R.id.fragmentContainer).setVisibility(View.VISIBLE);

    }

    /**
     * For example, the first press sets index to 1 and shows the warning. A second press within
     * 5000 ms finishes the activity, and after that time index drops back to 0.
     */
    public void ExitApp() {
        if (index == 1)
            finish();
        else {
            index++;
            Toast.makeText(MainActivity.this, R.string.exit, Toast.LENGTH_LONG).show();
            Handler handler = new Handler();
            Runnable r = new Runnable() {
                public void run() {
                    index = 0;
                }
            };
            handler.postDelayed(r, 5000);
        }
    }

    @Override
    public void onBackPressed() {
        // A hidden container means the pages are showing, so back works as the exit press.
        if (findViewById(R.id.fragmentContainer).getVisibility() == View.GONE) {
            ExitApp();
        } else {
            GoBack();
        }
    }

    /**
     * For example, with settings then about open (2), back pops about and leaves 1. The next back
     * goes home, which hides the container and sets 0. At 0 nothing happens.
     */
    public void GoBack() {
        if (backStackIndex > 1) {
            backStackIndex--;
            getSupportFragmentManager().popBackStack();
        } else if (backStackIndex == 1) {
            OpenHomeFragment();
        }
    }


    @Override
    protected void onDestroy() {
        if (mWakeLock != null) {
            try {
                mWakeLock.release();
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
        super.onDestroy();
    }

    NetworkReceiver receiver;

    /**
     * Listens for connectivity broadcasts while the activity is resumed. Its only effect is
     * clearing firstNetwork on the first broadcast that reports a connected network.
     */
    public class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                NetworkInfo activeNetInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                // EXTRA_NETWORK_INFO can be missing, hence the null check.
                if (activeNetInfo != null && activeNetInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
                    if (firstNetwork) {
                        firstNetwork = false;
                    }
                }

            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume. unregisterReceiver throws for a receiver that
        // is not registered, so the two calls must stay paired.
        unregisterReceiver(receiver);
    }

    @Override
    protected void onResume() {
        super.onResume();

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered only while resumed; onPause removes it.
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // For example, on the first start this goes from 0 to 1 and marks the app active again.
        sessionDepth++;
        if (sessionDepth == 1) {//means we are coming from background
            appActive = true;
        }

        // Continues the location flow after the user visits the location settings screen from the
        // consent dialog.
        if (servicesWereOff) {
            CheckLocationServices();
        }


        // viewPagerAdapter is set in onCreate, which runs before the first onStart. The compass
        // timer restarts only while page 1 is current.
        final Fragment fragment = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + viewPagerAdapter.getItemId(1));
        if (1 == pager.getCurrentItem() && fragment != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((CompassFragment) fragment).InitializeTimer();
                }
            });
        }
    }

    @Override
    protected void onStop() {
        // The count never drops below 0.
        super.onStop();

        if (sessionDepth > 0)
            sessionDepth--;

        // When it reaches 0 the app is in the background. alreadyChecked is cleared so its check
        // can run again on return.
        if (sessionDepth == 0) {//means we are going to background
            appActive = false;
            alreadyChecked = false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first result is read, and given PERMISSIONS_LOCATION's order that is coarse
        // location; GetCurrentLocation accepts either permission. A denial leads to nothing
        // further here.
        if (requestCode == REQUEST_LOCATION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            OnCheckLocation listener = new OnCheckLocation() {
                @Override
                public void onSuccess() {
                    // Initialize then finds the stored coordinates, sets the current-location
                    // label and requests the times a second time.
                    RequestPrayerTimes();
                    Initialize();
                }

                @Override
                public void onFail() {
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                    SharedPreferences.Editor edit = preferences.edit();
                    edit.putInt("USER_LOCATION", cityList.get(0).getId());
                    edit.apply();
                    Initialize();
                }
            };
            GetCurrentLocation(listener);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
