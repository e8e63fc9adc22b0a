/*
 * Wraps a result code and per-day order totals. Each Data row keeps its day, count, quantity,
 * profit/loss and colour as strings. AccountScreensTest parses cnt as an integer to check how many
 * trades a day's drill-down lists, and matches tradeDate prefixes against day.
 */
package jp.co.welrito.pflashad.utils.items;

import java.util.ArrayList;

// 日付別注文実績受信用
public class OrderResultDaysItem extends ResultCodeItem {
    private ArrayList<Data> data;

    public ArrayList<Data> getData() {
        return data;
    }

    public class Data {
        /*
         * 日付（format_order_result_day の形式）
         */
        private String day;
        /*
         * 約定件数
         */
        private String cnt;
        /*
         * 約定数量
         */
        private String recvQty;
        /*
         * 損益
         */
        private String profitLoss;
        /*
         * 損益表示色（#RRGGBB）
         */
        private String color;

        public String getDay() {
            return day;
        }

        public String getCnt() {
            return cnt;
        }

        public String getRecvQty() {
            return recvQty;
        }

        public String getProfitLoss() {
            return profitLoss;
        }

        public String getColor() {
            return color;
        }
    }
}
