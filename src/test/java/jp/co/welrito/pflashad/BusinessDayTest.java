/*
 * Checks AppUtil.getBusinessToday against a device clock that is moved by replacing the default
 * time zone. at() picks the next (or today's) given weekday in UTC and builds a zone whose offset
 * makes the local time read that hour. today() formats the answer with the app's order-result day
 * format. The holiday list is written to the "pref" preferences under "holiday_list" before each
 * expectation, and tearDown restores the original zone so later tests see the real clock.
 */
package jp.co.welrito.pflashad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.welrito.pflashad.services.HolidayIntentService;
import jp.co.welrito.pflashad.utils.AppUtil;

/** 注文実績の「当日」: AppUtil.getBusinessToday (16:30 の切り替え、週末、祝日一覧) */
@RunWith(RobolectricTestRunner.class)
public class BusinessDayTest {
    /**
     * Captured at construction, before any at() call, so tearDown can undo every zone change.
     */
    private final TimeZone mZone = TimeZone.getDefault();
    private final Application mApp = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        TimeZone.setDefault(mZone);
    }

    /** 端末の時計を、次 (または今日) の dow の h:m にする (タイムゾーンをずらす)。その日付を返す */
    private LocalDate at(DayOfWeek dow, int h, int m) {
        // The date is taken in UTC so it does not depend on a zone left by an earlier at() call.
        LocalDate d = LocalDate.now(ZoneOffset.UTC).with(TemporalAdjusters.nextOrSame(dow));
        // Seconds are set to 30 so that the few milliseconds spent before getBusinessToday reads
        // the clock cannot carry 16:29 over into 16:30.
        long local = d.atTime(h, m, 30).toEpochSecond(ZoneOffset.UTC) * 1000;
        // Offset is the wanted local instant minus the real now, so "now" in this zone reads as d
        // at h:m:30; for example, wanting 16:29:30 while real UTC is 16:29:00 gives an offset of
        // 30 000 ms.
        TimeZone.setDefault(new SimpleTimeZone((int) (local - System.currentTimeMillis()), "device"));
        return d;
    }

    private void holidays(String json) {
        // commit() writes synchronously, so the list is stored before getBusinessToday reads it.
        mApp.getSharedPreferences("pref", 0).edit().putString("holiday_list", json).commit();
    }

    private String today() {
        return AppUtil.getBusinessToday(mApp.getString(R.string.format_order_result_day), mApp);
    }

    private static String fmt(LocalDate d) {
        return d.format(DateTimeFormatter.ofPattern("yyyy/MM/dd"));
    }

    @Test
    public void rollsOverAt1630() {
        // A single old date keeps the list present, so only the clock and the weekday decide the
        // answer.
        holidays("[\"2000/01/01\"]");
        LocalDate thu = at(DayOfWeek.THURSDAY, 16, 29);
        assertEquals(fmt(thu), today());
        thu = at(DayOfWeek.THURSDAY, 16, 30);
        assertEquals(fmt(thu.plusDays(1)), today());
    }

    @Test
    public void skipsWeekendsAndListedHolidays() {
        holidays("[\"2000/01/01\"]");
        LocalDate fri = at(DayOfWeek.FRIDAY, 16, 30);
        // Friday at 16:30 rolls past Saturday and Sunday to Monday (+3), and Saturday morning also
        // lands on Monday (+2).
        assertEquals(fmt(fri.plusDays(3)), today());
        LocalDate sat = at(DayOfWeek.SATURDAY, 9, 0);
        assertEquals(fmt(sat.plusDays(2)), today());

        fri = at(DayOfWeek.FRIDAY, 16, 30);
        // Listing that Monday as a holiday pushes the answer on to Tuesday, four days after
        // Friday.
        holidays("[\"" + fmt(fri.plusDays(3)) + "\"]");
        assertEquals(fmt(fri.plusDays(4)), today());

        // 一覧がまだ無いときは週末だけを休みとし、一覧の取得を始める
        mApp.getSharedPreferences("pref", 0).edit().remove("holiday_list").commit();
        LocalDate mon = at(DayOfWeek.MONDAY, 10, 0);
        assertEquals(fmt(mon), today());
        // The missing list must also start HolidayIntentService.
        assertEquals(HolidayIntentService.class.getName(), shadowOf(mApp).getNextStartedService().getComponent().getClassName());
    }
}
