/*
 * Groups the app's small model types and RecyclerView holders as non-static inner classes, so
 * every instance keeps a reference to the Classes object that created it. PanelItem and City carry
 * the data that PanelViewHolder and CityViewHolder display, and the holders look up their child
 * views once in their constructors so binding code can set text directly. PrayerTime holds one
 * day's times as strings, and PrayerObject is the result Methods.getNextPrayerTime builds from
 * them.
 */
package com.lorlatia.zt.qibla;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Date;

/**
 * Plain data holders and view holders. They are inner classes, so callers create them through an
 * instance: classes.new City(...).
 */
public class Classes {

    /**
     * Fields are set only in the constructor and read through getters, so an item doesn't change
     * after it is made.
     */
    public class PanelItem {
        private String title;
        private int icon;
        private int id;

        /**
         * icon is a string resource ID; id is the type MainMenuClick switches on.
         */
        public PanelItem(String title, int icon, int id) {
            this.title = title;
            this.icon = icon;
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public int getIcon() {
            return icon;
        }

        public int getID() {
            return id;
        }
    }

    /**
     * The views are looked up in the row passed to the constructor; an ID missing from that layout
     * leaves its field null.
     */
    public class PanelViewHolder extends RecyclerView.ViewHolder {
        public TextView text;
        public TextView icon;
        public View dot;

        public PanelViewHolder(View view) {
            super(view);
            text = view.findViewById(R.id.text);
            icon = view.findViewById(R.id.icon);
            dot = view.findViewById(R.id.dot);
        }
    }

    /**
     * Coordinates are in decimal degrees; country is stored but has no getter.
     */
    public class City {
        private int id;
        private String country;
        private String city;
        private double latitude;
        private double longitude;
        private double altitude;

        public City(int id, String country, String city, double latitude, double longitude, double altitude) {
            this.id = id;
            this.country = country;
            this.city = city;
            this.latitude = latitude;
            this.longitude = longitude;
            this.altitude = altitude;
        }

        public int getId() {
            return id;
        }

        public String getCity() {
            return city;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public double getAltitude() {
            return altitude;
        }
    }

    public class CityViewHolder extends RecyclerView.ViewHolder {
        public TextView name;

        public CityViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
        }
    }

    /**
     * One day's seven times as "HH:mm": Fajr, Sunrise, Dhuhr, Asr, Sunset, Maghrib, Isha. date is
     * the day as "dd MMM yyyy".
     */
    public class PrayerTime {
        /**
         * date must be formatted exactly like Methods.calendarToString(…, "dd MMM yyyy"), because
         * CompassFragment finds tomorrow's entry by string equality.
         */
        private String date;
        private String[] times;

        /**
         * Argument order is array order: time0 ends up at index 0 and time6 at index 6, which is
         * the order getNextPrayerTime walks.
         */
        public PrayerTime(String date, String time0, String time1, String time2, String time3, String time4, String time5, String time6) {
            this.date = date;
            this.times = new String[]{time0, time1, time2, time3, time4, time5, time6};
        }

        public String getDate() {
            return date;
        }

        /**
         * index must be 0–6; anything else throws ArrayIndexOutOfBoundsException.
         */
        public String getTime(int index) {
            return times[index];
        }

        public String getTime0() {
            return times[0];
        }

        public String getTime1() {
            return times[1];
        }

        public String getTime2() {
            return times[2];
        }

        public String getTime3() {
            return times[3];
        }

        public String getTime4() {
            return times[4];
        }

        public String getTime5() {
            return times[5];
        }

        public String getTime6() {
            return times[6];
        }
    }

    /**
     * The next prayer: when it is, its Persian name, a short text ("امروز" or "فردا") and its
     * index 0–6, which is also the ALARM_LIST_ suffix.
     */
    public class PrayerObject {
        /**
         * An absolute moment, built from the day's "HH:mm" string, so it already includes which
         * day the prayer falls on.
         */
        private Date date;
        private String name;
        private String text;
        private int index;

        public PrayerObject(Date date, String name, String text, int index) {
            this.date = date;
            this.name = name;
            this.text = text;
            this.index = index;
        }

        public Date getDate() {
            return date;
        }

        public String getName() {
            return name;
        }

        public String getText() {
            return text;
        }

        public int getIndex() {
            return index;
        }
    }
}
