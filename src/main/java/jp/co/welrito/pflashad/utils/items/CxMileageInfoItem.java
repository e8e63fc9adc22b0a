/*
 * Holds a mileage status reply. It has the name, course, period and point balance as display
 * strings, HTML texts for the gold exchange rule and notes, two lists of name/point rows and two
 * lists of id/name choices. Item and SelectItem are inner classes, not static ones, so each
 * instance is tied to an outer instance. This SelectItem is separate from the top-level SelectItem
 * class in the same package.
 */
package jp.co.welrito.pflashad.utils.items;

import java.util.ArrayList;

// CXマイレージ情報受信用
public class CxMileageInfoItem extends ResultCodeItem {
    /*
     * 氏名
     */
    private String name;
    /*
     * コースID（1:ゴールド）
     */
    private int courseId;
    /*
     * コース名
     */
    private String courseName;
    /*
     * 対象期間
     */
    private String fromTo;
    /*
     * 保有ポイント
     */
    private String point;
    /*
     * ゴールド交換ルール（HTML）
     */
    private String goldExchange;
    /*
     * セレクト交換ポイント一覧
     */
    private ArrayList<Item> selectExchange;
    /*
     * 銘柄別ポイント一覧
     */
    private ArrayList<Item> brandPoint;
    /*
     * 注釈（HTML）
     */
    private String attention;
    /*
     * 交換商品（申込画面）
     */
    private ArrayList<SelectItem> goods;
    /*
     * 送付方法（申込画面）
     */
    private ArrayList<SelectItem> method;

    public String getName() {
        return name;
    }

    public int getCourseId() {
        return courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getFromTo() {
        return fromTo;
    }

    public String getPoint() {
        return point;
    }

    public String getGoldExchange() {
        return goldExchange;
    }

    public ArrayList<Item> getSelectExchange() {
        return selectExchange;
    }

    public ArrayList<Item> getBrandPoint() {
        return brandPoint;
    }

    public String getAttention() {
        return attention;
    }

    public ArrayList<SelectItem> getGoods() {
        return goods;
    }

    public ArrayList<SelectItem> getMethod() {
        return method;
    }

    /**
     * Name and point row, used for both the select exchange list and the per-brand point list. The
     * point stays a string, for example "12,000".
     */
    public class Item {
        /*
         * 名称
         */
        private String name;
        /*
         * ポイント
         */
        private String point;

        public String getName() {
            return name;
        }

        public String getPoint() {
            return point;
        }
    }

    /**
     * Pairs a numeric id with a display name, used for the goods and delivery method choices.
     */
    public class SelectItem {
        /*
         * ID
         */
        private int id;
        /*
         * 名称
         */
        private String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
