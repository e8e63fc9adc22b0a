/*
 * Wraps a result code and a list of news headlines. Data is a static nested class that implements
 * Parcelable, so a headline row can be put into an Intent or Bundle and rebuilt on the receiving
 * side. Its uid, dday and keys strings travel with the headline for a later detail request. All
 * six fields are strings and are written and read in one fixed order.
 */
package jp.co.welrito.pflashad.utils.items;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

// ニュース一覧受信用
public class NewsListItem extends ResultCodeItem {
    private ArrayList<Data> data;

    public ArrayList<Data> getData() {
        return data;
    }

    public static class Data implements Parcelable {
        /*
         * 配信元
         */
        private String provider;
        /*
         * 配信時刻
         */
        private String hour;
        /*
         * 見出し
         */
        private String headline;
        /*
         * 記事ID（詳細取得用）
         */
        private String uid;
        /*
         * 配信日（詳細取得用）
         */
        private String dday;
        /*
         * キー（詳細取得用）
         */
        private String keys;

        /**
         * Reads the six strings in the order writeToParcel writes them. Changing one order without
         * the other shifts every later field into the wrong member.
         */
        protected Data(Parcel in) {
            provider = in.readString();
            hour = in.readString();
            headline = in.readString();
            uid = in.readString();
            dday = in.readString();
            keys = in.readString();
        }

        /**
         * Android looks up this public static CREATOR to rebuild single Data objects and arrays of
         * them from a Parcel.
         */
        public static final Creator<Data> CREATOR = new Creator<Data>() {
            @Override
            public Data createFromParcel(Parcel in) {
                return new Data(in);
            }

            @Override
            public Data[] newArray(int size) {
                return new Data[size];
            }
        };

        @Override
        public int describeContents() {
            // Returns 0 because no file descriptors are written.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Order must mirror the Parcel constructor above: provider, hour, headline, uid, dday,
            // keys.
            dest.writeString(provider);
            dest.writeString(hour);
            dest.writeString(headline);
            dest.writeString(uid);
            dest.writeString(dday);
            dest.writeString(keys);
        }

        public String getProvider() {
            return provider;
        }

        public String getHour() {
            return hour;
        }

        public String getHeadline() {
            return headline;
        }

        public String getUid() {
            return uid;
        }

        public String getDday() {
            return dday;
        }

        public String getKeys() {
            return keys;
        }
    }
}
