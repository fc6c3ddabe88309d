/* Stand-in for the CalendarTool library: today's Iranian (Solar Hijri) date, computed by icu4j's Persian calendar. */
package com.spournasseh.calendartool;

import com.ibm.icu.util.Calendar;
import com.ibm.icu.util.ULocale;

public class CalendarTool {
    private final Calendar calendar = Calendar.getInstance(new ULocale("fa_IR@calendar=persian"));

    /** Today as year/month/day, e.g. "1405/9/26". */
    public String getIranianStringShort() {
        return calendar.get(Calendar.YEAR) + "/" + (calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.DAY_OF_MONTH);
    }
}
