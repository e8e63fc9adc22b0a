// Stand-in for the app's back end (HTTP API and telegram feeds): the customer accounts. Asset,
// positions, warehouse, order results and mileage are worked out from data.json and the current prices;
// passwords and mileage points change with the requests.
package stubs.server;

import java.text.DecimalFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

class Accounts {
    static final String UP_COLOR = "#E53935";
    static final String DOWN_COLOR = "#1E88E5";
    static final String ZERO_COLOR = "#9E9E9E";

    private final Data mData;
    private final Market mMarket;
    private final Map<Data.User, String> mPasswords = new ConcurrentHashMap<>();
    private final Map<Data.User, Long> mPoints = new ConcurrentHashMap<>();

    Accounts(Data data, Market market) {
        mData = data;
        mMarket = market;
        for (Data.User u : data.users) {
            mPoints.put(u, u.mileage.point);
        }
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static String yen(double v) {
        return new DecimalFormat("#,##0").format(Math.round(v));
    }

    static String color(double v) {
        return Math.round(v) > 0 ? UP_COLOR : Math.round(v) < 0 ? DOWN_COLOR : ZERO_COLOR;
    }

    private Data.Brand brand(String tagname) {
        return mData.brands.stream().filter(b -> b.tagname.equals(tagname)).findFirst().orElseThrow();
    }

    private Market.Series series(String tagname, int month) {
        List<Market.Series> list = mMarket.months(tagname);
        return list.get(Math.min(month, list.size() - 1));
    }

    private static int sign(String side) {
        return "buy".equals(side) ? 1 : -1;
    }

    private static String sideName(String side) {
        return "buy".equals(side) ? "買" : "売";
    }

    private static String sideColor(String side) {
        return "buy".equals(side) ? UP_COLOR : DOWN_COLOR;
    }

    /** profit and loss of a position at the current price (or at the previous settlement) */
    private double profit(Data.Position p, long now, boolean fixed) {
        Market.Quote q = mMarket.quote(series(p.tagname, p.month), now);
        double price = fixed ? Double.parseDouble(q.pre) : q.currentValue;
        return (price - p.price) * p.qty * brand(p.tagname).multiplier * sign(p.side);
    }

    // ---- password ----

    int checkPasswordRecord(Data.User u) {
        return mPasswords.containsKey(u) ? 1 : 0;
    }

    /** the first password is recorded, later ones are compared */
    int auth(Data.User u, String password) {
        if (password == null || password.isEmpty()) {
            return 0;
        }
        String recorded = mPasswords.putIfAbsent(u, password);
        return recorded == null || recorded.equals(password) ? 1 : 0;
    }

    int changePassword(Data.User u, String oldPassword, String newPassword) {
        if (!mPasswords.containsKey(u) || !mPasswords.get(u).equals(oldPassword)
                || newPassword == null || newPassword.isEmpty()) {
            return 0;
        }
        mPasswords.put(u, newPassword);
        return 1;
    }

    // ---- asset, positions, warehouse ----

    Map<String, Object> asset(Data.User u, long now) {
        double pl = 0, fixedPl = 0, required = 0, substitute = 0, trade = 0;
        for (Data.Position p : u.positions) {
            pl += profit(p, now, false);
            fixedPl += profit(p, now, true);
            required += p.qty * brand(p.tagname).margin;
        }
        for (Data.Warehouse w : u.warehouse) {
            substitute += w.qty * w.appropriatePrice;
        }
        for (Data.Order o : u.orders) {
            if (o.daysAgo == 0) {
                trade += o.qty * o.price * brand(o.tagname).multiplier;
            }
        }
        double total = u.azukari + substitute;
        double effective = total + pl;
        double marginTotal = required + Math.max(0, -pl);
        double fixedMarginTotal = required + Math.max(0, -fixedPl);
        return map("result_code", 1, "azukari", yen(u.azukari), "margin_value_on_substitute", yen(substitute),
                "chojiri", u.chojiri, "azukari_total", yen(total), "effective_margin", yen(effective),
                "profit_and_loss", yen(pl), "margin_total", yen(marginTotal), "trade_value", yen(trade),
                "unicom_lost", yen(Math.min(pl, 0)), "fixed_unicom_lost", yen(Math.min(fixedPl, 0)),
                "hon_shokokin_kijungaku", yen(required), "shoyogaku_fusoku", yen(Math.max(0, marginTotal - effective)),
                "fixed_shoyogaku_fusoku", yen(Math.max(0, fixedMarginTotal - (total + fixedPl))),
                "deposit_margin", required == 0 ? "-" : String.format("%.1f%%", effective / required * 100));
    }

    /** first row the total (type_id 1), then one row per position, or per brand and side */
    Map<String, Object> positions(Data.User u, long now, boolean byBrand) {
        List<Map<String, Object>> rows = new ArrayList<>();
        double totalPl = 0;
        int buy = 0, sell = 0;
        Map<String, double[]> groups = new LinkedHashMap<>();
        for (Data.Position p : u.positions) {
            double pl = profit(p, now, false);
            totalPl += pl;
            buy += "buy".equals(p.side) ? p.qty : 0;
            sell += "buy".equals(p.side) ? 0 : p.qty;
            if (byBrand) {
                double[] g = groups.computeIfAbsent(p.tagname + "\t" + p.side, k -> new double[3]);
                g[0] += p.qty;
                g[1] += p.qty * p.price;
                g[2] += pl;
            } else {
                Data.Brand b = brand(p.tagname);
                rows.add(positionRow(b.dispname, series(p.tagname, p.month).label, p.side, p.qty,
                        Market.fmt(p.price, b.tick), pl));
            }
        }
        for (Map.Entry<String, double[]> e : groups.entrySet()) {
            String[] key = e.getKey().split("\t");
            double[] g = e.getValue();
            Data.Brand b = brand(key[0]);
            rows.add(positionRow(b.dispname, "", key[1], (int) g[0], Market.fmt(Market.round(g[1] / g[0], b.tick), b.tick), g[2]));
        }
        rows.add(0, map("type_id", 1, "disp_name", "合計", "ask", String.valueOf(sell), "bid", String.valueOf(buy),
                "contract_month", "", "side_name", "", "side_name_color", ZERO_COLOR, "total_qty", String.valueOf(buy + sell),
                "exec_price", "", "profit_and_loss", yen(totalPl), "profit_and_loss_color", color(totalPl)));
        return map("result_code", 1, "data", rows);
    }

    private static Map<String, Object> positionRow(String name, String month, String side, int qty, String price, double pl) {
        return map("type_id", 2, "disp_name", name, "contract_month", month, "side_name", sideName(side),
                "side_name_color", sideColor(side), "total_qty", String.valueOf(qty), "exec_price", price,
                "profit_and_loss", yen(pl), "profit_and_loss_color", color(pl));
    }

    Map<String, Object> warehouse(Data.User u, long now) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Data.Warehouse w : u.warehouse) {
            rows.add(map("back_sys_name", w.backSysName, "qty", String.valueOf(w.qty), "hold_qty", String.valueOf(w.holdQty),
                    "appropriate_price", yen(w.appropriatePrice), "appropriate_value", yen(w.qty * w.appropriatePrice)));
        }
        return map("result_code", 1, "asset", asset(u, now), "warehouse", map("result_code", 1, "data", rows));
    }

    // ---- order results ----

    private LocalDate orderDay(Data.Order o, long now) {
        return mMarket.addBusinessDays(mMarket.businessDay(Market.time(now)), -o.daysAgo);
    }

    private static double orderProfit(Data.Order o, Data.Brand b) {
        // 決済の売りは買建を、決済の買いは売建を閉じる
        return o.oppositePrice == null ? 0 : (o.price - o.oppositePrice) * o.qty * b.multiplier * -sign(o.side);
    }

    /** day: a date in any form with 8 digits yyyyMMdd (slashes allowed); null for all orders */
    Map<String, Object> orders(Data.User u, long now, String day) {
        LocalDate filter = day == null ? null : parseDay(day);
        List<Data.Order> list = new ArrayList<>(u.orders);
        list.sort(Comparator.comparing((Data.Order o) -> orderDay(o, now)).thenComparing(o -> o.time).reversed());
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Data.Order o : list) {
            LocalDate d = orderDay(o, now);
            if (day != null && !d.equals(filter)) {
                continue;
            }
            Data.Brand b = brand(o.tagname);
            Market.Series s = series(o.tagname, o.month);
            boolean settle = o.oppositePrice != null;
            double pl = orderProfit(o, b);
            rows.add(map("data_type", settle ? 1 : 2, "tag_name", b.tagname, "tag_name_section", s.label.isEmpty() ? "0" : "1",
                    "tag_name_long", s.tagUnit(), "contract_month", s.label, "disp_name", b.dispname,
                    "trade_date", d.format(DateTimeFormatter.ofPattern("yyyy/MM/dd")) + " " + o.time,
                    "side_name", sideName(o.side) + (settle ? "（決済）" : "（新規）"), "side_name_color", sideColor(o.side),
                    "recv_qty", String.valueOf(o.qty), "total_qty", String.valueOf(o.qty), "p_exec_price", Market.fmt(o.price, b.tick),
                    "opposite_time", settle ? mMarket.addBusinessDays(mMarket.businessDay(Market.time(now)), -o.oppositeDaysAgo)
                            .format(DateTimeFormatter.ofPattern("yyyy/MM/dd")) + " " + o.oppositeTime : "", "opposite_qty", settle ? String.valueOf(o.qty) : "",
                    "opposite_price", settle ? Market.fmt(o.oppositePrice, b.tick) : "", "profit_loss", settle ? yen(pl) : ""));
        }
        return map("result_code", 1, "data", rows);
    }

    Map<String, Object> orderDays(Data.User u, long now) {
        Map<LocalDate, double[]> days = new TreeMap<>(Comparator.reverseOrder());
        for (Data.Order o : u.orders) {
            double[] d = days.computeIfAbsent(orderDay(o, now), k -> new double[3]);
            d[0] += 1;
            d[1] += o.qty;
            d[2] += orderProfit(o, brand(o.tagname));
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map.Entry<LocalDate, double[]> e : days.entrySet()) {
            double[] d = e.getValue();
            rows.add(map("day", e.getKey().format(DateTimeFormatter.ofPattern(mData.dayFormat)), "cnt", String.valueOf((int) d[0]),
                    "recv_qty", String.valueOf((int) d[1]), "profit_loss", yen(d[2]), "color", color(d[2])));
        }
        return map("result_code", 1, "data", rows);
    }

    static LocalDate parseDay(String day) {
        String digits = day.replaceAll("\\D", "");
        return digits.length() == 8 ? LocalDate.parse(digits, DateTimeFormatter.BASIC_ISO_DATE) : null;
    }

    // ---- mileage ----

    Map<String, Object> mileage(Data.User u, long now) {
        Data.Mileage m = u.mileage;
        LocalDateTime t = Market.time(now);
        int fy = t.getMonthValue() >= 4 ? t.getYear() : t.getYear() - 1;
        List<Map<String, Object>> exchange = new ArrayList<>();
        List<Map<String, Object>> goods = new ArrayList<>();
        for (Data.Goods g : m.selectExchange) {
            exchange.add(map("name", g.name, "point", yen(g.point) + "pt"));
            goods.add(map("id", g.id, "name", g.name));
        }
        Map<String, Long> byBrand = new LinkedHashMap<>();
        for (Data.Order o : u.orders) {
            Data.Brand b = brand(o.tagname);
            byBrand.merge(b.dispname, (long) o.qty * b.points, Long::sum);
        }
        List<Map<String, Object>> brandPoint = new ArrayList<>();
        byBrand.forEach((name, p) -> brandPoint.add(map("name", name, "point", yen(p) + "pt")));
        List<Map<String, Object>> method = new ArrayList<>();
        for (Data.Goods g : m.method) {
            method.add(map("id", g.id, "name", g.name));
        }
        return map("result_code", 1, "name", u.name, "course_id", m.courseId, "course_name", m.courseName,
                "from_to", fy + "/04/01〜" + (fy + 1) + "/03/31", "point", yen(mPoints.get(u)) + "pt",
                "gold_exchange", m.goldExchange, "select_exchange", exchange, "brand_point", brandPoint,
                "attention", m.attention,
                // 金コースは商品を選ばない（画面は商品の一覧があると選択位置を読む）
                "goods", m.courseId == 1 ? List.of() : goods, "method", method);
    }

    /** 1 when the points cover the amount (and are taken), 2 with a message otherwise */
    Map<String, Object> sendMileage(Data.User u, String goodsId, String num, String methodId) {
        Data.Mileage m = u.mileage;
        if (num == null || !num.matches("\\d{1,7}") || Long.parseLong(num) == 0) {
            return map("result_code", 2, "message", "数量を正しく入力してください。");
        }
        if (m.method.stream().noneMatch(g -> String.valueOf(g.id).equals(methodId))) {
            return map("result_code", 2, "message", "送付方法を選択してください。");
        }
        long cost;
        if (m.courseId == 1) {
            cost = Long.parseLong(num) * m.goldRate;
        } else {
            Data.Goods g = m.selectExchange.stream().filter(x -> String.valueOf(x.id).equals(goodsId)).findFirst().orElse(null);
            if (g == null) {
                return map("result_code", 2, "message", "交換商品を選択してください。");
            }
            cost = Long.parseLong(num) * g.point;
        }
        synchronized (this) {
            long points = mPoints.get(u);
            if (cost > points) {
                return map("result_code", 2, "message", "ポイントが不足しています（保有 " + yen(points) + "pt、必要 " + yen(cost) + "pt）。");
            }
            mPoints.put(u, points - cost);
        }
        return map("result_code", 1, "message", "");
    }

    /** order results on the business day, a shortfall now (ご入金), a shortfall at the last settlement (追加証拠金) */
    Map<String, Object> inquiryMenuResult(Data.User u, long now) {
        boolean ordersToday = u.orders.stream().anyMatch(o -> o.daysAgo == 0);
        Map<String, Object> asset = asset(u, now);
        return map("order_result", map("result_code", 1, "status", ordersToday ? 1 : 0),
                "total_request", map("result_code", 1, "status", "0".equals(asset.get("shoyogaku_fusoku")) ? 0 : 1),
                "additional", map("result_code", 1, "status", "0".equals(asset.get("fixed_shoyogaku_fusoku")) ? 0 : 1));
    }
}
