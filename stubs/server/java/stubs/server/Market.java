// Stand-in for the app's back end (HTTP API and telegram feeds): prices of every brand and contract month,
// moving over time from each month's base price, with the day's quote, candle bars and technical lines
// worked out from them. Prices are a fixed function of the time, so feeds, charts and accounts agree.
package stubs.server;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

class Market {
    static final ZoneId ZONE = ZoneId.systemDefault();
    static final LocalTime OPEN = LocalTime.of(8, 45);
    static final LocalTime BUSINESS_DAY_CHANGE = LocalTime.of(16, 30);
    static final int BAR_COUNT = 200;
    /** chart_tagunit_latest: tag name + 0000 is the farthest month (期先), as the market board shows */
    static final String LATEST = "0000";

    final Map<String, List<Series>> mByTag = new LinkedHashMap<>();
    final Set<LocalDate> mHolidays = new HashSet<>();
    /** tagname -> {flag, status} set by a test */
    final Map<String, String[]> mForcedCb = new ConcurrentHashMap<>();

    /** one contract month of a brand (a spot brand has one, with an empty label) */
    static class Series {
        Data.Brand brand;
        int index;
        String label, suffix;
        double base;
        long seed;
        /** the running session's high and low, sampled every 10 s */
        long sessionStart, sampled, highT, lowT;
        double high, low;

        String tagUnit() {
            return brand.tagname + suffix;
        }
    }

    /** the quote of a series at one moment */
    static class Quote {
        String pre, open, high, low, current, change, bid, ask, openTime, highTime, lowTime, time;
        long volume, bidQty, askQty;
        String cb, cbStatus;
        double currentValue;
        /** order book: 10 asks upward from the best ask, 10 bids downward from the best bid */
        String[] askPrices = new String[10], bidPrices = new String[10];
        long[] askQtys = new long[10], bidQtys = new long[10];
    }

    Market(Data data) {
        for (String h : data.holidays) {
            mHolidays.add(LocalDate.parse(h, DateTimeFormatter.ofPattern("yyyy/MM/dd")));
        }
        YearMonth now = YearMonth.now(ZONE);
        for (Data.Brand b : data.brands) {
            List<Series> list = new ArrayList<>();
            if (b.spotFlag == 1) {
                list.add(series(b, 0, "", LATEST));
            } else {
                YearMonth ym = now;
                while (list.size() < b.count) {
                    if (b.cycle.contains(ym.getMonthValue())) {
                        String label = String.format("%02d/%02d", ym.getYear() % 100, ym.getMonthValue());
                        list.add(series(b, list.size(), label, label.replace("/", "")));
                    }
                    ym = ym.plusMonths(1);
                }
            }
            mByTag.put(b.tagname, list);
        }
    }

    private Series series(Data.Brand b, int index, String label, String suffix) {
        Series s = new Series();
        s.brand = b;
        s.index = index;
        s.label = label;
        s.suffix = suffix;
        s.base = b.basePrice * (1 + 0.002 * index);
        s.seed = b.tagname.hashCode() * 31L + index;
        return s;
    }

    List<Series> months(String tagname) {
        return mByTag.getOrDefault(tagname, List.of());
    }

    /** the series of a tag unit (tag name + YYMM); any other suffix (0000) stands for the farthest month */
    Series byTagUnit(String tagUnit) {
        String t = tagUnit.trim();
        String tag = t.length() >= 7 ? t.substring(0, 7) : t;
        for (Series s : months(tag)) {
            if (t.length() >= 11 && s.suffix.equals(t.substring(7, 11))) {
                return s;
            }
        }
        return board(tag);
    }

    /** the month shown on the market board and the widget: the farthest one */
    Series board(String tagname) {
        List<Series> list = months(tagname);
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    // ---- prices ----

    static double noise(long seed, long k) {
        long x = seed * 0x9E3779B97F4A7C15L + k * 0xBF58476D1CE4E5B9L;
        x = (x ^ (x >>> 30)) * 0xBF58476D1CE4E5B9L;
        x = (x ^ (x >>> 27)) * 0x94D049BB133111EBL;
        x = x ^ (x >>> 31);
        return (x >>> 11) * 0x1.0p-53 * 2 - 1;
    }

    static double wave(double base, long brandSeed, long seed, long t) {
        double ph = (brandSeed % 1000) / 159.0;
        double v = 0.035 * Math.sin(2 * Math.PI * t / (86400 * 41.0) + ph)
                + 0.012 * Math.sin(2 * Math.PI * t / (86400 * 6.1) + 1.7 * ph)
                + 0.004 * Math.sin(2 * Math.PI * t / (3600 * 5.3) + 2.3 * ph)
                + 0.0015 * Math.sin(2 * Math.PI * t / 660.0 + 3.1 * ph)
                + 0.0006 * noise(seed, t / 2);
        return base * (1 + v);
    }

    static double round(double v, double tick) {
        return BigDecimal.valueOf(Math.round(v / tick)).multiply(BigDecimal.valueOf(tick)).doubleValue();
    }

    double price(Series s, long t) {
        return round(wave(s.base, s.brand.tagname.hashCode(), s.seed, t), s.brand.tick);
    }

    static String fmt(double v, double tick) {
        int scale = Math.max(0, BigDecimal.valueOf(tick).stripTrailingZeros().scale());
        return BigDecimal.valueOf(v).setScale(scale, RoundingMode.HALF_UP).toPlainString();
    }

    static String signed(double v, double tick) {
        String s = fmt(Math.abs(v), tick);
        if (Math.abs(v) < tick / 2) {
            return "0";
        }
        return (v > 0 ? "+" : "-") + s;
    }

    static long epoch(LocalDateTime t) {
        return t.atZone(ZONE).toEpochSecond();
    }

    static LocalDateTime time(long t) {
        return LocalDateTime.ofEpochSecond(t, 0, ZONE.getRules().getOffset(Instant.ofEpochSecond(t)));
    }

    static String hhmm(long t) {
        return time(t).format(DateTimeFormatter.ofPattern("HHmm"));
    }

    /** the running session began at the latest 08:45 */
    static long sessionStart(long now) {
        LocalDateTime t = time(now);
        LocalDate d = t.toLocalTime().isBefore(OPEN) ? t.toLocalDate().minusDays(1) : t.toLocalDate();
        return epoch(d.atTime(OPEN));
    }

    synchronized Quote quote(Series s, long now) {
        double tick = s.brand.tick;
        long start = sessionStart(now);
        if (s.sessionStart != start) {
            s.sessionStart = start;
            s.sampled = start;
            s.high = s.low = price(s, start);
            s.highT = s.lowT = start;
        }
        for (long t = s.sampled + 10; t <= now; t += 10) {
            sample(s, t);
            s.sampled = t;
        }
        double cur = price(s, now);
        sample(s, now);
        double pre = price(s, start - 60);
        Quote q = new Quote();
        q.currentValue = cur;
        q.pre = fmt(pre, tick);
        q.open = fmt(price(s, start), tick);
        q.openTime = hhmm(start);
        q.high = fmt(s.high, tick);
        q.highTime = hhmm(s.highT);
        q.low = fmt(s.low, tick);
        q.lowTime = hhmm(s.lowT);
        q.current = fmt(cur, tick);
        q.time = hhmm(now);
        q.change = signed(cur - pre, tick);
        q.volume = (now - start) * (s.index + 1) * (2 + Math.abs(s.brand.tagname.hashCode() % 5)) / (4L + 2 * s.brand.count);
        double ask = cur + (noise(s.seed + 7, now / 3) > 0 ? tick : 0);
        for (int i = 0; i < 10; i++) {
            q.askPrices[i] = fmt(ask + i * tick, tick);
            q.bidPrices[i] = fmt(ask - (i + 1) * tick, tick);
            q.askQtys[i] = 1 + (long) (Math.abs(noise(s.seed + 11 + i, now / 3)) * 60);
            q.bidQtys[i] = 1 + (long) (Math.abs(noise(s.seed + 31 + i, now / 3)) * 60);
        }
        q.ask = q.askPrices[0];
        q.bid = q.bidPrices[0];
        q.askQty = q.askQtys[0];
        q.bidQty = q.bidQtys[0];
        String[] forced = mForcedCb.get(s.brand.tagname);
        if (forced != null) {
            q.cb = forced[0];
            q.cbStatus = forced[1];
        } else if (s.brand.cbPercent > 0 && Math.abs(cur - pre) * 100 >= pre * s.brand.cbPercent) {
            q.cb = "*";
            q.cbStatus = cur > pre ? "1" : "2";
        } else {
            q.cb = "0";
            q.cbStatus = "0";
        }
        return q;
    }

    private void sample(Series s, long t) {
        double p = price(s, t);
        if (p > s.high) {
            s.high = p;
            s.highT = t;
        }
        if (p < s.low) {
            s.low = p;
            s.lowT = t;
        }
    }

    // ---- business days ----

    boolean isHoliday(LocalDate d) {
        return d.getDayOfWeek() == DayOfWeek.SATURDAY || d.getDayOfWeek() == DayOfWeek.SUNDAY
                || mHolidays.contains(d);
    }

    /** the app's rule: from 16:30 the next day, then past weekends and holidays */
    LocalDate businessDay(LocalDateTime now) {
        LocalDate d = now.toLocalTime().isBefore(BUSINESS_DAY_CHANGE) ? now.toLocalDate() : now.toLocalDate().plusDays(1);
        while (isHoliday(d)) {
            d = d.plusDays(1);
        }
        return d;
    }

    LocalDate addBusinessDays(LocalDate d, int n) {
        int step = n < 0 ? -1 : 1;
        for (int i = 0; i != n; i += step) {
            d = d.plusDays(step);
            while (isHoliday(d)) {
                d = d.plusDays(step);
            }
        }
        return d;
    }

    // ---- candle bars: {date millis, open, high, low, close, volume}, oldest first ----

    List<double[]> bars(Series s, int unitId, int unitCnt, long now) {
        List<LocalDateTime> starts = new ArrayList<>();
        List<LocalDateTime> labels = new ArrayList<>();
        LocalDateTime nowT = time(now);
        if (unitId == 1) {
            long m = Math.max(1, unitCnt) * 60L;
            long last = now / m * m;
            for (int k = BAR_COUNT - 1; k >= 0; k--) {
                starts.add(time(last - k * m));
                labels.add(time(last - k * m));
            }
        } else {
            LocalDate d = time(sessionStart(now)).toLocalDate();
            if (unitId == 3) {
                d = d.minusDays(d.getDayOfWeek().getValue() - 1);
            } else if (unitId == 4) {
                d = d.withDayOfMonth(1);
            } else {
                while (isHoliday(d)) {
                    d = d.minusDays(1);
                }
            }
            for (int k = 0; k < BAR_COUNT / (unitId == 4 ? 3 : 1); k++) {
                starts.add(0, d.atTime(OPEN));
                labels.add(0, d.atStartOfDay());
                d = unitId == 3 ? d.minusWeeks(1) : unitId == 4 ? d.minusMonths(1) : addBusinessDays(d, -1);
            }
        }
        List<double[]> bars = new ArrayList<>();
        for (int i = 0; i < starts.size(); i++) {
            long a = epoch(starts.get(i));
            long b = i + 1 < starts.size() ? epoch(starts.get(i + 1)) : now;
            if (a > now) {
                continue;
            }
            double open = price(s, a), close = price(s, b), high = Math.max(open, close), low = Math.min(open, close);
            for (int k = 1; k < 48; k++) {
                double p = price(s, a + (b - a) * k / 48);
                high = Math.max(high, p);
                low = Math.min(low, p);
            }
            double volume = Math.round((b - a) / 20.0 * (1.3 + noise(s.seed + 3, a)));
            bars.add(new double[] {epoch(labels.get(i)) * 1000.0, open, high, low, close, volume});
        }
        return bars;
    }

    /** dates of the n bars that follow the last one (for the lines Ichimoku draws ahead) */
    List<Double> nextDates(double lastMillis, int unitId, int unitCnt, int n) {
        List<Double> out = new ArrayList<>();
        LocalDateTime t = time((long) (lastMillis / 1000));
        for (int i = 0; i < n; i++) {
            t = unitId == 1 ? t.plusMinutes(Math.max(1, unitCnt)) : unitId == 3 ? t.plusWeeks(1)
                    : unitId == 4 ? t.plusMonths(1) : addBusinessDays(t.toLocalDate(), 1).atStartOfDay();
            out.add(epoch(t) * 1000.0);
        }
        return out;
    }

    // ---- technical lines ----

    /** one line of a technical: x (date millis) and y values of equal length */
    static class Line {
        String name;
        String color;
        float width;
        List<Double> x = new ArrayList<>();
        List<Double> y = new ArrayList<>();

        Line(String name, String color, float width) {
            this.name = name;
            this.color = color;
            this.width = width;
        }

        void add(double x, double y) {
            this.x.add(x);
            this.y.add(y);
        }
    }

    List<Line> technical(List<double[]> bars, int technicalId, int unitId, int unitCnt) {
        int n = bars.size();
        double[] close = new double[n], high = new double[n], low = new double[n];
        for (int i = 0; i < n; i++) {
            close[i] = bars.get(i)[4];
            high[i] = bars.get(i)[2];
            low[i] = bars.get(i)[3];
        }
        List<Line> lines = new ArrayList<>();
        switch (technicalId) {
            case 2: // RSI
                lines.add(rsi(bars, close, 9, "RSI(9)", "#FF9800"));
                lines.add(rsi(bars, close, 14, "RSI(14)", "#03A9F4"));
                break;
            case 3: { // ストキャスティクス %K(9) %D(3)
                Line k = new Line("%K(9)", "#FF9800", 2f);
                Line d = new Line("%D(3)", "#03A9F4", 2f);
                for (int i = 8; i < n; i++) {
                    double hh = max(high, i - 8, i), ll = min(low, i - 8, i);
                    k.add(bars.get(i)[0], hh == ll ? 50 : (close[i] - ll) / (hh - ll) * 100);
                }
                for (int i = 2; i < k.y.size(); i++) {
                    d.add(k.x.get(i), (k.y.get(i) + k.y.get(i - 1) + k.y.get(i - 2)) / 3);
                }
                lines.add(k);
                lines.add(d);
                break;
            }
            case 4: { // ボリンジャーバンド(20)
                String[] names = {"MA(20)", "+1σ", "-1σ", "+2σ", "-2σ"};
                double[] f = {0, 1, -1, 2, -2};
                String[] colors = {"#FFEB3B", "#8BC34A", "#8BC34A", "#E91E63", "#E91E63"};
                for (int j = 0; j < 5; j++) {
                    Line l = new Line(names[j], colors[j], j == 0 ? 2f : 1.5f);
                    for (int i = 19; i < n; i++) {
                        double ma = sum(close, i - 19, i) / 20, var = 0;
                        for (int k = i - 19; k <= i; k++) {
                            var += (close[k] - ma) * (close[k] - ma);
                        }
                        l.add(bars.get(i)[0], ma + f[j] * Math.sqrt(var / 20));
                    }
                    lines.add(l);
                }
                break;
            }
            case 5: { // 一目均衡表: 転換線(9), 基準線(26), 先行スパン1・2 は 26 本先, 遅行スパンは 26 本前
                List<Double> x = new ArrayList<>();
                bars.forEach(b -> x.add(b[0]));
                if (n > 0) {
                    x.addAll(nextDates(bars.get(n - 1)[0], unitId, unitCnt, 26));
                }
                String[] names = {"転換線", "基準線", "先行スパン1", "先行スパン2", "遅行スパン"};
                String[] colors = {"#F44336", "#2196F3", "#FF9800", "#9C27B0", "#4CAF50"};
                for (int j = 0; j < 5; j++) {
                    lines.add(new Line(names[j], colors[j], 1.5f));
                }
                for (int i = 0; i < n; i++) {
                    double tenkan = i >= 8 ? (max(high, i - 8, i) + min(low, i - 8, i)) / 2 : 0;
                    double kijun = i >= 25 ? (max(high, i - 25, i) + min(low, i - 25, i)) / 2 : 0;
                    if (i >= 8) {
                        lines.get(0).add(x.get(i), tenkan);
                    }
                    if (i >= 25) {
                        lines.get(1).add(x.get(i), kijun);
                        lines.get(2).add(x.get(i + 26), (tenkan + kijun) / 2);
                        lines.get(4).add(x.get(i - 25), close[i]);
                    }
                    if (i >= 51) {
                        lines.get(3).add(x.get(i + 26), (max(high, i - 51, i) + min(low, i - 51, i)) / 2);
                    }
                }
                break;
            }
            default: { // 移動平均線 5, 25, 75
                int[] periods = {5, 25, 75};
                String[] colors = {"#FF9800", "#4CAF50", "#2196F3"};
                for (int j = 0; j < 3; j++) {
                    Line l = new Line("MA(" + periods[j] + ")", colors[j], 2f);
                    for (int i = periods[j] - 1; i < n; i++) {
                        l.add(bars.get(i)[0], sum(close, i - periods[j] + 1, i) / periods[j]);
                    }
                    lines.add(l);
                }
                break;
            }
        }
        return lines;
    }

    /** Wilder's RSI */
    private static Line rsi(List<double[]> bars, double[] close, int p, String name, String color) {
        Line l = new Line(name, color, 2f);
        double up = 0, down = 0;
        for (int i = 1; i < close.length; i++) {
            double d = close[i] - close[i - 1];
            if (i <= p) {
                up += Math.max(d, 0) / p;
                down += Math.max(-d, 0) / p;
            } else {
                up = (up * (p - 1) + Math.max(d, 0)) / p;
                down = (down * (p - 1) + Math.max(-d, 0)) / p;
            }
            if (i >= p) {
                l.add(bars.get(i)[0], up + down == 0 ? 50 : up / (up + down) * 100);
            }
        }
        return l;
    }

    private static double sum(double[] v, int from, int to) {
        return Arrays.stream(v, from, to + 1).sum();
    }

    private static double max(double[] v, int from, int to) {
        return Arrays.stream(v, from, to + 1).max().orElse(0);
    }

    private static double min(double[] v, int from, int to) {
        return Arrays.stream(v, from, to + 1).min().orElse(0);
    }
}
