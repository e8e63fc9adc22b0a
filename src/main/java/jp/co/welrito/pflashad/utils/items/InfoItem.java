/*
 * Wraps a result code and a list of notices. Each Data row has a title, a date/time string and an
 * HTML body, all kept as the received strings.
 */
package jp.co.welrito.pflashad.utils.items;

import java.util.ArrayList;

// お知らせ受信用
public class InfoItem extends ResultCodeItem {
    private ArrayList<Data> data;

    public ArrayList<Data> getData() {
        return data;
    }

    public class Data {
        /*
         * タイトル
         */
        private String title;
        /*
         * 日時
         */
        private String nitiji;
        /*
         * 本文（HTML）
         */
        private String detail;

        public String getTitle() {
            return title;
        }

        public String getNitiji() {
            return nitiji;
        }

        public String getDetail() {
            return detail;
        }
    }
}
