/*
 * Carries a list of per-contract market rows held in the nested Data class. Each row has
 * identifiers, price and volume values kept as Strings, and boolean update flags. Nothing here
 * parses, compares or validates a value; the class only stores what it is given and returns it.
 */
package jp.co.welrito.pflashad.utils.items;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class ContractMonthItem {

    /**
     * Null until setData runs; the setter keeps the caller's list, so edits made through getData
     * change that same list.
     */
    private ArrayList<Data> data;

    public ArrayList<Data> getData() {
        return data;
    }

    public void setData(ArrayList<Data> data) {
        this.data = data;
    }

    public class Data {
        /*
         * 銘柄/期日区分
         */
        @Expose
        private String tagnameFmt = "";
        /*
         * 極限時銘柄コード
         */
        private String tagnameLong = "";
        /*
         * 銘柄コード
         */
        private String tagname = "";
        /*
         * 表示用銘柄名
         */
        private String dispname = "";
        /*
         * スポット銘柄区分（1:スポット,0:スポット以外）
         */
        private String spotFlag = "0";
        /*
         *  前日確定値
         */
        private String preSettlement = "";
        /*
         * 始値
         */
        private String open = "";
        /*
         * 高値
         */
        private String high = "";
        /*
         * 前日高値
         */
        private String preHigh = "";
        /*
         * 高値更新フラグ
         */
        private boolean updateHigh = false;
        /*
         *  安値
         */
        private String low = "";
        /*
         * 前日安値
         */
        private String preLow = "";
        /*
         *  安値更新フラグ
         */
        private boolean updateLow = false;
        /*
         *  現値
         */
        private String current = "";
        /*
         * 前日現値
         */
        private String preCurrent = "";
        /*
         * 現値更新フラグ
         */
        private boolean updateCurrent = false;
        /*
         * 前日比
         */
        private String change = "";
        /*
         * ＢＢ（ASK１本目）
         */
        private String ask = "";
        /*
         * ＢＳ（BID１本目）
         */
        private String bid = "";
        /*
         * 取引量
         */
        private String volume = "";
        /*
         * 取引量更新フラグ
         */
        private boolean updateVolume = false;
        /*
         * 前日取引量
         */
        private String preVolume = "";
        /*
         * 確定値
         */
        private String settlement = "";
        /*
         * 逐次値
         */
        private String currentHour = "";
        /*
         * 逐次更新フラグ
         */
        private boolean updateCurrentHour = false;
        /*
         * ZQSB
         */
        private String cb = "";
        /*
         * ZQSB逐次状態区分
         */
        private String cbStatus = "";

        public String getTagnameFmt() {
            return tagnameFmt;
        }

        public void setTagnameFmt(String tagnameFmt) {
            this.tagnameFmt = tagnameFmt;
        }

        public String getTagnameLong() {
            return tagnameLong;
        }

        public void setTagnameLong(String tagnameLong) {
            this.tagnameLong = tagnameLong;
        }

        public String getTagname() {
            return tagname;
        }

        /**
         * tagname, tagnameLong and tagnameFmt are independent fields; setting one leaves the other
         * two unchanged.
         */
        public void setTagname(String tagname) {
            this.tagname = tagname;
        }

        public String getDispname() {
            return dispname;
        }

        public void setDispname(String dispname) {
            this.dispname = dispname;
        }

        /**
         * Kept as text rather than a number, and its default is the string "0" instead of the
         * empty string the other text fields start with.
         */
        public String getSpotFlag() {
            return spotFlag;
        }

        public void setSpotFlag(String spotFlag) {
            this.spotFlag = spotFlag;
        }

        public String getPreSettlement() {
            return preSettlement;
        }

        public void setPreSettlement(String preSettlement) {
            this.preSettlement = preSettlement;
        }

        public String getOpen() {
            return open;
        }

        public void setOpen(String open) {
            this.open = open;
        }

        public String getHigh() {
            return high;
        }

        public void setHigh(String high) {
            this.high = high;
        }

        public String getPreHigh() {
            return preHigh;
        }

        public void setPreHigh(String preHigh) {
            this.preHigh = preHigh;
        }

        /**
         * high, preHigh and updateHigh form one group, as do low, current and volume with their
         * own pre and update fields. No flag is derived from the values here, so whatever code
         * fills the row must set each flag itself.
         */
        public boolean isUpdateHigh() {
            return updateHigh;
        }

        public void setUpdateHigh(boolean updateHigh) {
            this.updateHigh = updateHigh;
        }

        public String getLow() {
            return low;
        }

        public void setLow(String low) {
            this.low = low;
        }

        public String getPreLow() {
            return preLow;
        }

        public void setPreLow(String preLow) {
            this.preLow = preLow;
        }

        public boolean isUpdateLow() {
            return updateLow;
        }

        public void setUpdateLow(boolean updateLow) {
            this.updateLow = updateLow;
        }

        public String getCurrent() {
            return current;
        }

        public void setCurrent(String current) {
            this.current = current;
        }

        public String getPreCurrent() {
            return preCurrent;
        }

        public void setPreCurrent(String preCurrent) {
            this.preCurrent = preCurrent;
        }

        public boolean isUpdateCurrent() {
            return updateCurrent;
        }

        public void setUpdateCurrent(boolean updateCurrent) {
            this.updateCurrent = updateCurrent;
        }

        /**
         * Stored as given; it is not computed here from current and preSettlement.
         */
        public String getChange() {
            return change;
        }

        public void setChange(String change) {
            this.change = change;
        }

        public String getAsk() {
            return ask;
        }

        public void setAsk(String ask) {
            this.ask = ask;
        }

        public String getBid() {
            return bid;
        }

        public void setBid(String bid) {
            this.bid = bid;
        }

        public String getVolume() {
            return volume;
        }

        public void setVolume(String volume) {
            this.volume = volume;
        }

        public String getPreVolume() {
            return preVolume;
        }

        public void setPreVolume(String preVolume) {
            this.preVolume = preVolume;
        }

        public boolean isUpdateVolume() {
            return updateVolume;
        }

        public void setUpdateVolume(boolean updateVolume) {
            this.updateVolume = updateVolume;
        }

        public String getSettlement() {
            return settlement;
        }

        public void setSettlement(String settlement) {
            this.settlement = settlement;
        }

        /**
         * currentHour has an update flag but no pre value, unlike high, low, current and volume.
         */
        public String getCurrentHour() {
            return currentHour;
        }

        public void setCurrentHour(String currentHour) {
            this.currentHour = currentHour;
        }

        public boolean isUpdateCurrentHour() {
            return updateCurrentHour;
        }

        public void setUpdateCurrentHour(boolean updateCurrentHour) {
            this.updateCurrentHour = updateCurrentHour;
        }

        public String getCb() {
            return cb;
        }

        public void setCb(String cb) {
            this.cb = cb;
        }

        /**
         * cb and cbStatus have neither a pre value nor an update flag.
         */
        public String getCbStatus() {
            return cbStatus;
        }

        public void setCbStatus(String cbStatus) {
            this.cbStatus = cbStatus;
        }
    }
}
