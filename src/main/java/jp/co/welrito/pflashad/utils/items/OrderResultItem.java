/*
 * Holds the result of an order as an int result code plus a list of Data rows, one per order
 * detail. Unlike the other items it does not extend ResultCodeItem and keeps its own resultCode
 * field instead. Each Data row holds an int dataType and plain strings with no logic. Prices,
 * quantities and profit or loss are all stored as text, so any arithmetic on them needs parsing
 * first.
 */
package jp.co.welrito.pflashad.utils.items;

import java.util.ArrayList;

/**
 * 注文結果格納用
 */
public class OrderResultItem {
    /**
     * No constructor sets these, so resultCode starts at 0 and data at null until the setters run.
     */
    private int resultCode;
    /**
     * getData returns this same list object rather than a copy, so a caller that edits it changes
     * this result.
     */
    private ArrayList<Data> data;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public ArrayList<Data> getData() {
        return data;
    }

    public void setData(ArrayList<Data> data) {
        this.data = data;
    }

    /**
     * Data is a non-static inner class, so outside code creates it through an existing result, as
     * in result.new Data(), and each row holds a reference to that OrderResultItem.
     */
    public class Data {
        /**
         * With no constructor, dataType defaults to 0 and every string to null, unlike
         * MarketItem.Data, which starts with empty strings; any getter here can return null.
         */
        private int dataType;
        private String tagName;
        private String tagNameSection;
        private String tagNameLong;
        private String contractMonth;
        private String dispName;
        private String tradeDate;
        private String sideName;
        /**
         * sideNameColor is stored as free text next to sideName; this class neither checks its
         * format nor links it to the side value.
         */
        private String sideNameColor;
        private String recvQty;
        private String totalQty;
        private String pExecPrice;
        /**
         * The three opposite fields are independent strings, and nothing in this class requires
         * them to be set together.
         */
        private String oppositeTime;
        private String oppositeQty;
        private String oppositePrice;
        private String profitLoss;

        public String getTagNameLong() {
            return tagNameLong;
        }

        public void setTagNameLong(String tagNameLong) {
            this.tagNameLong = tagNameLong;
        }

        public String getTagNameSection() {
            return tagNameSection;
        }

        public void setTagNameSection(String tagNameSection) {
            this.tagNameSection = tagNameSection;
        }

        public String getTagName() {
            return tagName;
        }

        public void setTagName(String tagName) {
            this.tagName = tagName;
        }

        public String getContractMonth() {
            return contractMonth;
        }

        public void setContractMonth(String contractMonth) {
            this.contractMonth = contractMonth;
        }

        public String getDispName() {
            return dispName;
        }

        public void setDispName(String dispName) {
            this.dispName = dispName;
        }

        public String getTradeDate() {
            return tradeDate;
        }

        public void setTradeDate(String tradeDate) {
            this.tradeDate = tradeDate;
        }

        public String getSideName() {
            return sideName;
        }

        public void setSideName(String sideName) {
            this.sideName = sideName;
        }

        public String getRecvQty() {
            return recvQty;
        }

        public void setRecvQty(String recvQty) {
            this.recvQty = recvQty;
        }

        public String getTotalQty() {
            return totalQty;
        }

        public void setTotalQty(String totalQty) {
            this.totalQty = totalQty;
        }

        /**
         * The accessors spell this PExecPrice with a capital P while the field is pExecPrice, so
         * code that maps by field name sees the lowercase form.
         */
        public String getPExecPrice() {
            return pExecPrice;
        }

        public void setPExecPrice(String pExecPrice) {
            this.pExecPrice = pExecPrice;
        }

        public String getOppositeTime() {
            return oppositeTime;
        }

        public void setOppositeTime(String oppositeTime) {
            this.oppositeTime = oppositeTime;
        }

        public String getOppositeQty() {
            return oppositeQty;
        }

        public void setOppositeQty(String oppositeQty) {
            this.oppositeQty = oppositeQty;
        }

        public String getOppositePrice() {
            return oppositePrice;
        }

        public void setOppositePrice(String oppositePrice) {
            this.oppositePrice = oppositePrice;
        }

        public String getProfitLoss() {
            return profitLoss;
        }

        public void setProfitLoss(String profitLoss) {
            this.profitLoss = profitLoss;
        }

        public String getSideNameColor() {
            return sideNameColor;
        }

        public void setSideNameColor(String sideNameColor) {
            this.sideNameColor = sideNameColor;
        }

        public int getDataType() {
            return dataType;
        }

        public void setDataType(int dataType) {
            this.dataType = dataType;
        }
    }
}
