package jp.co.welrito.pflashad.utils.items;

import java.util.ArrayList;

// 商品マスタ受信用
// Data は MstListIntentService が素の Gson で "mst_list" に保存し、MarketItem.Data として読み戻される。
// そのためフィールド名は MarketItem.Data と揃える（tagname, dispname, spotFlag）。
public class MstShouhinItem {
    private ArrayList<Data> data;

    public ArrayList<Data> getData() {
        return data;
    }

    public class Data {
        /*
         * 銘柄コード
         */
        private String tagname;
        /*
         * 表示用銘柄名
         */
        private String dispname;
        /*
         * スポット銘柄区分（1:スポット,0:スポット以外）
         */
        private int spotFlag;
        /*
         * チャート初期表示銘柄フラグ
         */
        private boolean defaultFlag;

        public String getTagname() {
            return tagname;
        }

        public String getDispname() {
            return dispname;
        }

        public int getSpotFlag() {
            return spotFlag;
        }

        public boolean isDefaultFlag() {
            return defaultFlag;
        }
    }
}
