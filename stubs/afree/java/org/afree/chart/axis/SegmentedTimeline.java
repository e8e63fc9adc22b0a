// Stand-in for AFreeChart's SegmentedTimeline (org.afree.chart.axis): only what this project calls.
package org.afree.chart.axis;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 時間軸から区間 (週末など) と例外日を除いて詰める.
 * 開始時刻から「含む区間 included 個、除く区間 excluded 個」を繰り返す.
 */
public class SegmentedTimeline {

    public static final long DAY_SEGMENT_SIZE = 24L * 60 * 60 * 1000;

    private final long mSegmentSize;
    private final int mIncluded;
    private final int mExcluded;
    private long mStartTime;
    private final ArrayList<Long> mExceptions = new ArrayList<>();

    public SegmentedTimeline(long segmentSize, int included, int excluded) {
        mSegmentSize = segmentSize;
        mIncluded = included;
        mExcluded = excluded;
    }

    /** 1900年以降最初の月曜日 0時 (既定のタイムゾーン). */
    public static long firstMondayAfter1900() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(1900, Calendar.JANUARY, 1);
        while (c.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
            c.add(Calendar.DATE, 1);
        }
        return c.getTimeInMillis();
    }

    public void setStartTime(long millis) {
        mStartTime = millis;
    }

    /**
     * The exception is kept at its exact millisecond rather than moved to the start of its segment
     * as in AFreeChart, so a date that is not on a segment boundary changes how much is removed.
     */
    public void addException(Date date) {
        mExceptions.add(date.getTime());
    }

    /** 除いた区間と例外日を詰めた時間軸上の値. */
    public long toTimelineValue(long millis) {
        long group = mSegmentSize * (mIncluded + mExcluded);
        long included = mSegmentSize * mIncluded;
        long t = millis - mStartTime;
        long groups = Math.floorDiv(t, group);
        long value = groups * included + Math.min(t - groups * group, included);
        for (long e : mExceptions) {
            // 除く区間にある例外日は二重に詰めない
            if (Math.floorMod(e - mStartTime, group) < included) {
                value -= Math.min(Math.max(millis - e, 0), mSegmentSize);
            }
        }
        return value;
    }
}
