/*
 * Holds market quote data as a list of per-instrument Data rows, on top of whatever MarketItem
 * inherits from ResultCodeItem. Each Data row keeps its current, high and low values as strings.
 * Beside each of those it keeps a previous value (preCurrent, preHigh, preLow) and a boolean
 * update flag. Callers set and read all of these; nothing in this class compares values or sets
 * flags by itself. Only tagname, dispname and spotFlag carry Gson's @Expose, so a Gson built with
 * excludeFieldsWithoutExposeAnnotation reads and writes just those three fields.
 */
package jp.co.welrito.pflashad.utils.items;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

// マーケット情報格納用
public class MarketItem extends ResultCodeItem {
    /**
     * Starts as null and changes only through setData; getData hands back this same list object,
     * so changes made through it show up in this item.
     */
    private ArrayList<Data> data;

    public ArrayList<Data> getData() {
        return data;
    }

    public void setData(ArrayList<Data> data) {
        this.data = data;
    }

    /**
     * Data is a non-static inner class, so code outside MarketItem must create it from an existing
     * instance, as in market.new Data(), and each row keeps a reference to that enclosing
     * MarketItem.
     */
    public class Data {
        @Expose
        private String tagname;
        @Expose
        private String dispname;

        private String contractMonth;
        private String current;
        /**
         * No setter moves an old value into a pre field, so preCurrent, preHigh and preLow change
         * only when their own setters are called.
         */
        private String preCurrent;
        private String high;
        private String preHigh;
        private String low;
        private String preLow;
        private String change;
        private String volume;
        private String state;
        private String circuitBreaker;
        private String cbStatus;
        @Expose
        private int spotFlag;
        /**
         * The four update flags start false and change only through their setters; nothing in this
         * class derives them from the values.
         */
        private boolean highUpdateFlag;
        private boolean lowUpdateFlag;
        private boolean currentUpdateFlag;
        private boolean stateUpdateFlag;

        /**
         * Every string starts empty rather than null and spotFlag starts at 0, so getters return
         * an empty string until a setter runs; a setter given null stores null.
         */
        public Data() {
            this.tagname = "";
            this.dispname = "";
            this.contractMonth = "";
            this.current = "";
            this.preCurrent = "";
            this.high = "";
            this.preHigh = "";
            this.low = "";
            this.preLow = "";
            this.change = "";
            this.volume = "";
            this.state = "";
            this.circuitBreaker = "";
            this.cbStatus = "";
            this.spotFlag = 0;

            this.highUpdateFlag = false;
            this.lowUpdateFlag = false;
            this.currentUpdateFlag = false;
            this.stateUpdateFlag = false;
        }

        /**
         * Accessor names use TagName and DispName while the fields are tagname and dispname, so
         * anything that maps by field name sees the lowercase form.
         */
        public String getTagName() {
            return tagname;
        }

        public void setTagName(String tagname) {
            this.tagname = tagname;
        }

        public String getDispName() {
            return dispname;
        }

        public void setDispName(String dispname) {
            this.dispname = dispname;
        }

        public String getContractMonth() {
            return contractMonth;
        }

        public void setContractMonth(String contractMonth) {
            this.contractMonth = contractMonth;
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

        public String getChange() {
            return change;
        }

        public void setChange(String change) {
            this.change = change;
        }

        public String getVolume() {
            return volume;
        }

        public void setVolume(String volume) {
            this.volume = volume;
        }

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }

        public String getCircuitBreaker() {
            return circuitBreaker;
        }

        public void setCircuitBreaker(String circuitBreaker) {
            this.circuitBreaker = circuitBreaker;
        }

        public String getCbStatus() {
            return cbStatus;
        }

        public void setCbStatus(String cbStatus) {
            this.cbStatus = cbStatus;
        }

        public boolean getHighUpdateFlag() {
            return highUpdateFlag;
        }

        public void setHighUpdateFlag(boolean highUpdateFlag) {
            this.highUpdateFlag = highUpdateFlag;
        }

        public boolean getLowUpdateFlag() {
            return lowUpdateFlag;
        }

        public void setLowUpdateFlag(boolean lowUpdateFlag) {
            this.lowUpdateFlag = lowUpdateFlag;
        }

        public boolean getCurrentUpdateFlag() {
            return currentUpdateFlag;
        }

        public void setCurrentUpdateFlag(boolean currentUpdateFlag) {
            this.currentUpdateFlag = currentUpdateFlag;
        }

        public int getSpotFlag() {
            return spotFlag;
        }

        public void setSpotFlag(int spotFlag) {
            this.spotFlag = spotFlag;
        }

        public boolean getStateUpdateFlag() {
            return stateUpdateFlag;
        }

        public void setStateUpdateFlag(boolean stateUpdateFlag) {
            this.stateUpdateFlag = stateUpdateFlag;
        }
    }
}
