// Stand-in for the app's back end: the HTTP API (form-encoded POSTs selected by dataTag, JSON replies)
// and the four telegram feeds (see Feeds), answering from stubs/server/data.json and each request.
// Listens on 127.0.0.1 only: HTTP 18080, feeds 18081 market, 18082 contract month, 18083 quotation,
// 18084 widget. Start it in a test with StubServer.start(), or on its own with main.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import static stubs.server.Accounts.map;

public class StubServer {
    public static final String HOST = "127.0.0.1";
    public static final int HTTP_PORT = 18080;
    /** market, contract month, quotation, widget */
    public static final int[] FEED_PORTS = {18081, 18082, 18083, 18084};
    public static final String DATA_PROPERTY = "stubs.server.data";

    /** one line the app logged: its device id and the screen name */
    public record LogEntry(String deviceId, String screenName) {
    }

    private static StubServer sInstance;
    private static final List<LogEntry> sLogs = Collections.synchronizedList(new ArrayList<>());

    private static final Set<String> DB_TAGS = Set.of("registration", "isExist", "auth", "checkPasswordRecord",
            "changePassword", "getMstList", "getContractMonth", "getOhlcData", "getChartData", "getOptionMenu",
            "getNewVersion", "log", "getOrderUrl", "getHoliday");

    private final Gson mGson = new GsonBuilder().disableHtmlEscaping().create();
    private Data mData;
    private Market mMarket;
    private volatile Accounts mAccounts;
    private Feeds mFeeds;
    private HttpServer mHttp;
    private boolean mRunning;
    /** device id -> registered user */
    private final Map<String, Data.User> mDevices = new ConcurrentHashMap<>();
    private final LocalDateTime mStart = LocalDateTime.now(Market.ZONE);
    private volatile int mFailures;
    private volatile String mVersion;
    private volatile int mActionFlag;
    private volatile String mVersionMessage;

    /** starts the server in this JVM unless it already runs (here or in another process); idempotent */
    public static synchronized StubServer start() {
        if (sInstance == null) {
            StubServer server = new StubServer();
            server.load();
            try {
                server.open();
            } catch (BindException e) {
                // 既に別のプロセスで動いている
                server.close();
            } catch (IOException e) {
                server.close();
                throw new UncheckedIOException(e);
            }
            sInstance = server;
        }
        return sInstance;
    }

    public static void main(String[] args) throws InterruptedException {
        StubServer server = start();
        System.out.println(server.mRunning
                ? "stub server: http://" + HOST + ":" + HTTP_PORT + "/ feeds " + Arrays.toString(FEED_PORTS)
                : "stub server: ports already in use");
        Thread.currentThread().join();
    }

    public synchronized void stop() {
        close();
        synchronized (StubServer.class) {
            sInstance = null;
        }
    }

    /** whether this instance listens (false when another process already held the ports) */
    public boolean isRunning() {
        return mRunning;
    }

    // ---- steering for tests ----

    public static List<LogEntry> getLogs() {
        synchronized (sLogs) {
            return new ArrayList<>(sLogs);
        }
    }

    public static List<String> getLoggedScreenNames() {
        return getLogs().stream().map(LogEntry::screenName).toList();
    }

    public static void clearLogs() {
        sLogs.clear();
    }

    /** what getNewVersion answers (action flag 1 nothing, 2 dialog with cancel, 3 dialog without) */
    public void setVersion(String version, int actionFlag, String message) {
        mVersion = version;
        mActionFlag = actionFlag;
        mVersionMessage = message;
    }

    /** the next count HTTP requests are answered with status 500 */
    public void failNextRequests(int count) {
        mFailures = count;
    }

    /** registers a device for the user with this phone number, as registration would */
    public void registerDevice(String deviceId, String telno) {
        Data.User u = userByTelno(telno);
        if (u != null) {
            mDevices.put(deviceId, u);
        }
    }

    /** forces the circuit-breaker mark of a brand ("*" SCB or "D" DCB, status "1" or "2"); null flag clears */
    public void setCircuitBreaker(String tagname, String flag, String status) {
        if (flag == null) {
            mMarket.mForcedCb.remove(tagname);
        } else {
            mMarket.mForcedCb.put(tagname, new String[] {flag, status});
        }
    }

    /** back to the state of the data file: no devices, no passwords, points and version as read */
    public synchronized void reset() {
        mAccounts = new Accounts(mData, mMarket);
        mMarket.mForcedCb.clear();
        mDevices.clear();
        mFailures = 0;
        setVersion(mData.version.version, mData.version.actionFlag, mData.version.message);
    }

    // ---- lifecycle ----

    private void load() {
        try {
            mData = Data.load(System.getProperty(DATA_PROPERTY, "stubs/server/data.json"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        mMarket = new Market(mData);
        reset();
    }

    private void open() throws IOException {
        mHttp = HttpServer.create(new InetSocketAddress(HOST, HTTP_PORT), 0);
        mHttp.createContext("/", this::handle);
        mHttp.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-http");
            t.setDaemon(true);
            return t;
        }));
        // 起動したスレッドのデーモン属性を受け継ぐので、デーモンスレッドから起動する
        Thread starter = new Thread(mHttp::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        mFeeds = new Feeds(mMarket);
        mFeeds.start(FEED_PORTS);
        mRunning = true;
    }

    private void close() {
        if (mHttp != null) {
            mHttp.stop(0);
            mHttp = null;
        }
        if (mFeeds != null) {
            mFeeds.stop();
            mFeeds = null;
        }
        mRunning = false;
    }

    // ---- HTTP ----

    @SuppressWarnings("unchecked")
    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> form = new HashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                form.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        int status = 200;
        Object reply;
        try {
            if (mFailures > 0) {
                mFailures--;
                status = 500;
                reply = map("result_code", -1, "message", "stub: failure requested");
            } else if (path.endsWith("/get_widget_json.php")) {
                reply = widget(form);
            } else {
                String tag = form.getOrDefault("dataTag", "");
                boolean db = path.endsWith("/get_db_data_for_sp.php");
                if (!db && !path.endsWith("/get_xml_data_for_sp.php") || db != DB_TAGS.contains(tag)) {
                    status = 400;
                    reply = map("result_code", -1, "message", "unknown dataTag " + tag + " for " + path);
                } else {
                    reply = api(tag, form, ex.getRequestHeaders());
                }
            }
        } catch (RuntimeException e) {
            status = 500;
            reply = map("result_code", -1, "message", String.valueOf(e));
        }
        if (reply instanceof Map<?, ?> m && m.containsKey("result_code") && !m.containsKey("message")) {
            ((Map<String, Object>) m).put("message", "");
        }
        byte[] out = mGson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Data.User userByTelno(String telno) {
        String digits = telno == null ? "" : telno.replaceAll("\\D", "");
        return mData.users.stream().filter(u -> u.telno.equals(digits) && !digits.isEmpty()).findFirst().orElse(null);
    }

    private Data.User userByHeaders(Headers h) {
        String branch = h.getFirst("branch_id"), user = h.getFirst("user_id");
        return mData.users.stream().filter(u -> u.branchId.equals(branch) && u.userId.equals(user)).findFirst().orElse(null);
    }

    private static Map<String, Object> noUser() {
        return map("result_code", -1, "message", "お客様情報が見つかりません。");
    }

    private Object api(String tag, Map<String, String> form, Headers h) {
        long now = System.currentTimeMillis() / 1000;
        String deviceId = h.getFirst("device_id") == null ? "" : h.getFirst("device_id");
        switch (tag) {
            case "registration": {
                Data.User u = userByTelno(form.get("telno"));
                if (u == null) {
                    return map("result_code", 0, "message", "入力された電話番号は登録されていません。", "branch_id", "", "user_id", "");
                }
                // 別の端末で登録済みなら、その端末 ID を返して引き継がせる
                String known = mDevices.entrySet().stream().filter(e -> e.getValue() == u && !e.getKey().equals(deviceId))
                        .map(Map.Entry::getKey).findFirst().orElse(null);
                if (known != null) {
                    return map("result_code", 2, "message", known, "branch_id", u.branchId, "user_id", u.userId);
                }
                mDevices.put(deviceId, u);
                return map("result_code", 1, "message", "", "branch_id", u.branchId, "user_id", u.userId);
            }
            case "isExist": {
                Data.User u = mDevices.get(deviceId);
                return u == null
                        ? map("result_code", 0, "message", "この端末は登録されていません。電話番号を登録してください。", "branch_id", "", "user_id", "")
                        : map("result_code", 1, "message", "", "branch_id", u.branchId, "user_id", u.userId);
            }
            case "log":
                sLogs.add(new LogEntry(deviceId, form.getOrDefault("screen_name", "")));
                return map("result_code", 1, "message", "");
            case "getNewVersion":
                return map("version", mVersion, "market_url", mData.version.marketUrl, "action_flag", mActionFlag,
                        "message", mVersionMessage);
            case "getOrderUrl":
                return map("result_code", 1, "message", mData.orderUrl);
            case "getHoliday":
                return map("result_code", 1, "data", mData.holidays);
            case "getOptionMenu": {
                List<JsonElement> menu = new ArrayList<>();
                mData.menu.forEach(menu::add);
                menu.sort(Comparator.comparingInt(e -> e.getAsJsonObject().get("seq_id").getAsInt()));
                return map("result_code", 1, "menu", menu);
            }
            case "getMstList": {
                List<Object> rows = new ArrayList<>();
                for (Data.Brand b : mData.brands) {
                    rows.add(map("tagname", b.tagname, "dispname", b.dispname, "spot_flag", b.spotFlag, "default_flag", b.defaultFlag));
                }
                return map("result_code", 1, "data", rows);
            }
            case "getContractMonth":
                return contractMonths(form.getOrDefault("tagname", ""), "1".equals(form.get("three_month_delivery")), now);
            case "getOhlcData":
            case "getChartData": {
                Market.Series s = mMarket.byTagUnit(form.getOrDefault("tagname", ""));
                if (s == null) {
                    return map("result_code", -1, "message", "no such tag unit");
                }
                int unitId = Integer.parseInt(form.getOrDefault("unitId", "2"));
                int unitCnt = Integer.parseInt(form.getOrDefault("unitCnt", "0"));
                List<double[]> bars = mMarket.bars(s, unitId, unitCnt, now);
                if (tag.equals("getOhlcData")) {
                    return ohlc(bars);
                }
                int technicalId = Integer.parseInt(form.getOrDefault("technicalId", "1"));
                return chartDataset(mMarket.technical(bars, technicalId, unitId, unitCnt));
            }
            case "GetFx":
                return map("result_code", 1, "data", fx(now));
            case "GetMarquee":
                return map("result_code", 1, "data", marquee(form.getOrDefault("typeId", ""), now));
            case "GetNews":
                return map("result_code", 1, "data", newsRows(form.getOrDefault("provider", "")));
            case "GetNewsDetail":
                for (Data.News n : mData.news) {
                    if (n.uid.equals(form.get("uID")) && n.keys.equals(form.get("keys")) && newsTime(n).format(DAY).equals(form.get("dday"))) {
                        return map("result_code", 1, "data", n.body);
                    }
                }
                return map("result_code", -1, "message", "ニュースが見つかりません。", "data", "");
            case "GetOshirase": {
                List<Object> rows = new ArrayList<>();
                for (Data.Info i : mData.oshirase) {
                    rows.add(map("title", i.title, "nitiji", mStart.minusDays(i.daysAgo).format(DateTimeFormatter.ofPattern("yyyy/MM/dd")),
                            "detail", i.detail));
                }
                return map("result_code", 1, "data", rows);
            }
            default:
                break;
        }
        // ここから先は branch_id / user_id のお客様ごと
        Data.User u = userByHeaders(h);
        if (u == null) {
            return tag.equals("GetInquiryMenuResult")
                    ? map("order_result", noUser(), "total_request", noUser(), "additional", noUser())
                    : noUser();
        }
        switch (tag) {
            case "auth":
                return map("result_code", mAccounts.auth(u, form.get("passwd")), "message", "");
            case "checkPasswordRecord":
                return map("result_code", mAccounts.checkPasswordRecord(u), "message", "");
            case "changePassword":
                return map("result_code", mAccounts.changePassword(u, form.get("oldPasswd"), form.get("newPasswd")), "message", "");
            case "GetAsset":
                return mAccounts.asset(u, now);
            case "GetPosition":
            case "GetPositionBrand":
                return mAccounts.positions(u, now, tag.equals("GetPositionBrand"));
            case "GetWareHouse":
                return mAccounts.warehouse(u, now);
            case "GetResultToday":
            case "GetResultDay":
                return mAccounts.orders(u, now, form.getOrDefault("day", ""));
            case "GetResultAll":
                return mAccounts.orders(u, now, null);
            case "GetResultDays":
                return mAccounts.orderDays(u, now);
            case "GetCxmileageInquire":
            case "GetCxmileageRequest":
                return mAccounts.mileage(u, now);
            case "SendCxmileageRequest":
                return mAccounts.sendMileage(u, form.get("goods_id"), form.get("num"), form.get("send_method_id"));
            case "GetInquiryMenuResult":
                return mAccounts.inquiryMenuResult(u, now);
            default:
                return map("result_code", -1, "message", "unknown dataTag " + tag);
        }
    }

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");

    /** the brand's months, nearest first; for the chart (three_month_delivery 1) led by 期先 (tag name + 0000) */
    private Object contractMonths(String tagname, boolean chart, long now) {
        Data.Brand b = mData.brands.stream().filter(x -> x.tagname.equals(tagname)).findFirst().orElse(null);
        List<Object> rows = new ArrayList<>();
        if (b != null) {
            List<Market.Series> months = new ArrayList<>(mMarket.months(tagname));
            if (chart && b.spotFlag == 0) {
                months.add(0, null);
            }
            for (Market.Series m : months) {
                Market.Series s = m == null ? mMarket.board(tagname) : m;
                Market.Quote q = mMarket.quote(s, now);
                String label = m == null ? "期先" : s.label.isEmpty() ? "　" : s.label;
                rows.add(map("tagname_fmt", label, "tagname_long", m == null ? tagname + Market.LATEST : s.tagUnit(), "tagname", b.tagname,
                        "dispname", b.dispname, "spot_flag", String.valueOf(b.spotFlag), "pre_settlement", q.pre,
                        "open", q.open, "high", q.high, "pre_high", "", "update_high", false, "low", q.low, "pre_low", "",
                        "update_low", false, "current", q.current, "pre_current", "", "update_current", false,
                        "change", q.change, "ask", q.ask, "bid", q.bid, "volume", String.valueOf(q.volume), "update_volume", false,
                        "pre_volume", "", "settlement", "0", "current_hour", q.time, "update_current_hour", false,
                        "cb", q.cb, "cb_status", q.cbStatus));
            }
        }
        return map("result_code", 1, "data", rows);
    }

    private static String date(double millis) {
        return Market.time((long) (millis / 1000)).format(DateTimeFormatter.ofPattern("yyyyMMddHHmm"));
    }

    private static Object chartDataset(List<Market.Line> lines) {
        List<Object> rows = new ArrayList<>();
        for (Market.Line l : lines) {
            List<String> dates = new ArrayList<>();
            l.x.forEach(x -> dates.add(date(x)));
            rows.add(map("name", l.name, "color", l.color, "line_bold", l.width, "date", dates, "value", l.y));
        }
        return map("result_code", 1, "data_set", rows);
    }

    private static Object ohlc(List<double[]> bars) {
        String[] date = new String[bars.size()];
        double[][] cols = new double[5][bars.size()];
        for (int i = 0; i < bars.size(); i++) {
            date[i] = date(bars.get(i)[0]);
            for (int c = 0; c < 5; c++) {
                cols[c][i] = bars.get(i)[c + 1];
            }
        }
        return map("result_code", 1, "date", date, "open", cols[0], "high", cols[1], "low", cols[2], "close", cols[3],
                "volume", cols[4]);
    }

    private Object widget(Map<String, String> form) {
        long now = System.currentTimeMillis() / 1000;
        List<Object> rows = new ArrayList<>();
        for (int i = 1; i <= 4; i++) {
            String tag = form.getOrDefault("tagname" + i, "");
            Market.Series s = mMarket.board(tag);
            if (s == null) {
                continue;
            }
            Market.Quote q = mMarket.quote(s, now);
            rows.add(map("tagname", tag, "dispname", s.brand.dispname, "contract_month", s.label, "current", q.current,
                    "pre_current", "", "high", q.high, "pre_high", "", "low", q.low, "pre_low", "", "change", q.change,
                    "volume", String.valueOf(q.volume), "state", "0", "circuit_breaker", q.cb, "cb_status", q.cbStatus,
                    "spot_flag", s.brand.spotFlag));
        }
        return map("result_code", 1, "message", "", "data", rows);
    }

    /** the three pairs moving from their base rates; a cross pair is the product of its two pairs */
    private List<Map<String, Object>> fx(long now) {
        List<Map<String, Object>> rows = new ArrayList<>();
        Map<String, Double> rates = new HashMap<>();
        for (Data.Fx f : mData.fx) {
            double tick = Math.pow(10, -f.digits);
            double bid = f.cross == null ? Market.wave(f.base, f.type.hashCode(), f.type.hashCode() * 7L, now)
                    : rates.get(f.cross.get(0)) * rates.get(f.cross.get(1));
            rates.put(f.type, bid);
            rows.add(map("type", f.type, "bid", Market.fmt(Market.round(bid, tick), tick),
                    "ask", Market.fmt(Market.round(bid + f.spread, tick), tick),
                    "time", Market.time(now).format(DateTimeFormatter.ofPattern("HH:mm"))));
        }
        return rows;
    }

    private String marquee(String typeId, long now) {
        StringBuilder sb = new StringBuilder();
        if (typeId.equals("1")) {
            for (Map<String, Object> n : newsRows("")) {
                sb.append(sb.length() == 0 ? "" : "　　　").append("◆").append(n.get("headline")).append("（").append(n.get("hour")).append("）");
            }
        } else if (typeId.equals("3")) {
            for (Map<String, Object> f : fx(now)) {
                String t = (String) f.get("type");
                sb.append(t.substring(0, 3).toUpperCase()).append('/').append(t.substring(3).toUpperCase()).append(' ')
                        .append(f.get("bid")).append('-').append(f.get("ask")).append("　　");
            }
            sb.append("（").append(Market.time(now).format(DateTimeFormatter.ofPattern("HH:mm"))).append(" 現在）");
        }
        return sb.toString();
    }

    private LocalDateTime newsTime(Data.News n) {
        return mStart.minusMinutes(n.minutesAgo);
    }

    private List<Map<String, Object>> newsRows(String provider) {
        List<Data.News> list = new ArrayList<>(mData.news);
        list.sort(Comparator.comparingInt(n -> n.minutesAgo));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Data.News n : list) {
            if (provider.isEmpty() || provider.equals(n.provider)) {
                rows.add(map("provider", n.provider, "hour", newsTime(n).format(DateTimeFormatter.ofPattern("HH:mm")),
                        "headline", n.headline, "uid", n.uid, "dday", newsTime(n).format(DAY), "keys", n.keys));
            }
        }
        return rows;
    }
}
