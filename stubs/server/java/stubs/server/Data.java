// Stand-in for the app's back end (HTTP API and telegram feeds): the contents of stubs/server/data.json.
// Read with Gson LOWER_CASE_WITH_UNDERSCORES, so `basePrice` is the key `base_price`.
package stubs.server;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

class Data {
    Version version;
    String orderUrl;
    /** format_order_result_day of the app: days in order results are written and read in it */
    String dayFormat;
    List<Brand> brands;
    List<Fx> fx;
    List<User> users;
    List<News> news;
    List<Info> oshirase;
    JsonArray menu;
    List<String> holidays;

    static class Version {
        String version;
        int actionFlag;
        String message, marketUrl;
    }

    static class Brand {
        String tagname, dispname;
        int spotFlag;
        boolean defaultFlag;
        double basePrice, tick;
        /** delivery months of the year (2, 4, ...); count = how many are listed */
        List<Integer> cycle;
        int count;
        /** yen per lot per price unit (profit and loss) */
        double multiplier;
        /** required margin per lot */
        long margin;
        /** circuit breaker once |change| reaches this % of the previous settlement (0 = never) */
        double cbPercent;
        /** mileage points per lot traded */
        int points;
    }

    static class Fx {
        String type;
        double base;
        int digits;
        double spread;
        /** for a cross rate (eurjpy): the two pairs it multiplies */
        List<String> cross;
    }

    static class User {
        String telno, branchId, userId, name;
        long azukari;
        String chojiri;
        List<Position> positions;
        List<Warehouse> warehouse;
        List<Order> orders;
        Mileage mileage;
    }

    static class Position {
        String tagname;
        /** 0 = nearest contract month */
        int month;
        String side;
        int qty;
        double price;
    }

    static class Warehouse {
        String backSysName;
        int qty, holdQty;
        long appropriatePrice;
    }

    static class Order {
        String tagname;
        int month;
        String side;
        int qty;
        double price;
        /** business days before the business day (0 = the business day) */
        int daysAgo;
        String time;
        /** set for a settling order: price, business days ago and time of the position it closes */
        Double oppositePrice;
        int oppositeDaysAgo;
        String oppositeTime;
    }

    static class Mileage {
        int courseId;
        String courseName;
        long point;
        String goldExchange;
        /** points per gram for the gold course */
        long goldRate;
        List<Goods> selectExchange;
        List<Goods> method;
        String attention;
    }

    static class Goods {
        int id;
        String name;
        long point;
    }

    static class News {
        String uid, keys, provider;
        int minutesAgo;
        String headline, body;
    }

    static class Info {
        String title;
        int daysAgo;
        String detail;
    }

    static Data load(String path) throws IOException {
        String json = Files.readString(Path.of(path), StandardCharsets.UTF_8);
        return new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .create().fromJson(json, Data.class);
    }
}
