/*
 * Holds warehouse information together with an AssetItem, on top of whatever WarehouseItem
 * inherits from ResultCodeItem. The Warehouse inner class carries its own result code and a list
 * of Data rows. Each row names a back system and holds its quantities and a price and value, all
 * as strings.
 */
package jp.co.welrito.pflashad.utils.items;

import java.util.ArrayList;

// 倉庫情報受信用
public class WarehouseItem extends ResultCodeItem {
    /**
     * Both asset and warehouse start null and change only through their setters.
     */
    private AssetItem asset;
    private Warehouse warehouse;

    public AssetItem getAsset() {
        return asset;
    }

    public void setAsset(AssetItem asset) {
        this.asset = asset;
    }

    public Warehouse getWarehouse() {
        return warehouse;
    }

    public void setWarehouse(Warehouse warehouse) {
        this.warehouse = warehouse;
    }

    /**
     * Warehouse is a non-static inner class, and its Data is nested inside it, so building a row
     * takes two steps: item.new Warehouse(), then warehouse.new Data().
     */
    public class Warehouse {
        /**
         * This resultCode belongs to the warehouse part alone and starts at 0; it is read apart
         * from the outer item's own result.
         */
        private int resultCode;
        private ArrayList<Data> data;

        /**
         * No method in this class assigns data, so getData returns null unless the field is filled
         * from outside this class; once filled, it returns that same list.
         */
        public ArrayList<Data> getData() {
            return data;
        }

        public int getResultCode() {
            return resultCode;
        }

        public void setResultCode(int resultCode) {
            this.resultCode = resultCode;
        }

        public class Data {
            private String backSysName;
            private String qty;
            private String holdQty;
            private String appropriatePrice;
            private String appropriateValue;

            public String getBackSysName() {
                return backSysName;
            }

            public void setBackSysName(String backSysName) {
                this.backSysName = backSysName;
            }

            public String getQty() {
                return qty;
            }

            public void setQty(String qty) {
                this.qty = qty;
            }

            public String getHoldQty() {
                return holdQty;
            }

            public void setHoldQty(String holdQty) {
                this.holdQty = holdQty;
            }

            public String getAppropriatePrice() {
                return appropriatePrice;
            }

            public void setAppropriatePrice(String appropriatePrice) {
                this.appropriatePrice = appropriatePrice;
            }

            public String getAppropriateValue() {
                return appropriateValue;
            }

            public void setAppropriateValue(String appropriateValue) {
                this.appropriateValue = appropriateValue;
            }
        }
    }
}
