/*
 * Wraps a result code and a list of position rows. typeId 1 marks a total row, where ask and bid
 * carry the sell and buy counts. Other rows describe one holding: contract month, side, quantity,
 * entry price and valuation profit/loss, with #RRGGBB colour strings for side and profit. Every
 * value except typeId stays a string. In AccountScreensTest the first row, named 合計, is shown in a
 * separate header list above the others.
 */
package jp.co.welrito.pflashad.utils.items;

import java.util.ArrayList;

// ポジション情報受信用（先頭行は合計行）
public class PositionItem extends ResultCodeItem {
    private ArrayList<Data> data;

    public ArrayList<Data> getData() {
        return data;
    }

    /**
     * Inner class, so each row belongs to an enclosing PositionItem instance.
     */
    public class Data {
        /*
         * 行種別（1:合計行, その他:建玉行）
         */
        private int typeId;
        /*
         * 表示用銘柄名
         */
        private String dispName;
        /*
         * 売建玉数（合計行）
         */
        private String ask;
        /*
         * 買建玉数（合計行）
         */
        private String bid;
        /*
         * 限月
         */
        private String contractMonth;
        /*
         * 売買区分
         */
        private String sideName;
        /*
         * 売買区分表示色（#RRGGBB）
         */
        private String sideNameColor;
        /*
         * 建玉数
         */
        private String totalQty;
        /*
         * 建値
         */
        private String execPrice;
        /*
         * 評価損益
         */
        private String profitAndLoss;
        /*
         * 評価損益表示色（#RRGGBB）
         */
        private String profitAndLossColor;

        public int getTypeId() {
            return typeId;
        }

        public String getDispName() {
            return dispName;
        }

        public String getAsk() {
            return ask;
        }

        public String getBid() {
            return bid;
        }

        public String getContractMonth() {
            return contractMonth;
        }

        public String getSideName() {
            return sideName;
        }

        public String getSideNameColor() {
            return sideNameColor;
        }

        public String getTotalQty() {
            return totalQty;
        }

        public String getExecPrice() {
            return execPrice;
        }

        public String getProfitAndLoss() {
            return profitAndLoss;
        }

        public String getProfitAndLossColor() {
            return profitAndLossColor;
        }
    }
}
