/*
 * Wraps a result code and a list of exchange rate rows. Each Data row keeps the pair code, bid,
 * ask and time as the received strings, so any arithmetic needs parsing by the caller.
 */
package jp.co.welrito.pflashad.utils.items;

import java.util.ArrayList;

// 為替レート受信用
public class FxItem extends ResultCodeItem {
    private ArrayList<Data> data;

    public ArrayList<Data> getData() {
        return data;
    }

    public class Data {
        /*
         * 通貨ペア（usdjpy, eurjpy, eurusd）
         */
        private String type;
        /*
         * BID
         */
        private String bid;
        /*
         * ASK
         */
        private String ask;
        /*
         * 時刻
         */
        private String time;

        public String getType() {
            return type;
        }

        public String getBid() {
            return bid;
        }

        public String getAsk() {
            return ask;
        }

        public String getTime() {
            return time;
        }
    }
}
