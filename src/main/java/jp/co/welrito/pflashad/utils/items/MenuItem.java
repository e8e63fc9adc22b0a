/*
 * Holds the option menu entries, with no result code. Each MenuData carries an HTML label, a
 * sequence number, a kind, a URL with an outside-browser flag, and a phone number. The setters on
 * label, sequence and kind let code change entries after they are read. The other fields can only
 * be read.
 */
package jp.co.welrito.pflashad.utils.items;

import java.util.ArrayList;

// オプションメニュー受信用
public class MenuItem {
    private ArrayList<MenuData> menu;

    public ArrayList<MenuData> getMenu() {
        return menu;
    }

    /**
     * Nested inner class: instances belong to an enclosing MenuItem.
     */
    public class MenuData {
        /*
         * 表示名（HTML）
         */
        private String dispName;
        /*
         * 表示順
         */
        private int seqId;
        /*
         * 種別（url, app, telno）
         */
        private String type;
        /*
         * URL
         */
        private String url;
        /*
         * 外部ブラウザ使用（1:外部ブラウザ）
         */
        private int useOutside;
        /*
         * 電話番号
         */
        private String telno;

        public String getDispName() {
            return dispName;
        }

        public void setDispName(String dispName) {
            this.dispName = dispName;
        }

        public void setSeqId(int seqId) {
            this.seqId = seqId;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getUrl() {
            return url;
        }

        public int getUseOutside() {
            return useOutside;
        }

        public String getTelno() {
            return telno;
        }
    }
}
