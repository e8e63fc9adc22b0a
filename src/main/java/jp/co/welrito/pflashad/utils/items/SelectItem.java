/*
 * Provides the row type for selection dialogs. The outer class has no members, and all data sits
 * in the static nested Data class. A Data can be a name/value pair or, through its setters, a
 * brand with display name, code and spot flag. Data is Parcelable, so choice lists can be passed
 * in an Intent or Bundle. The four strings and the int are written and read in the same order.
 */
package jp.co.welrito.pflashad.utils.items;

import android.os.Parcel;
import android.os.Parcelable;

// 選択ダイアログ項目
public class SelectItem {

    public static class Data implements Parcelable {
        /*
         * 表示名
         */
        private String name;
        /*
         * 値
         */
        private String value;
        /*
         * 表示用銘柄名
         */
        private String dispname;
        /*
         * 銘柄コード
         */
        private String tagname;
        /*
         * スポット銘柄区分（1:スポット,0:スポット以外）
         */
        private int spotFlag;

        /**
         * Empty row for filling through the setters; all strings start null and spotFlag starts 0.
         */
        public Data() {
        }

        /**
         * Name/value row. The brand fields stay null and spotFlag stays 0 until set.
         */
        public Data(String name, String value) {
            this.name = name;
            this.value = value;
        }

        /**
         * Reads four strings and then one int, matching writeToParcel. The int must use readInt to
         * pair with writeInt, or the following data is misread.
         */
        protected Data(Parcel in) {
            name = in.readString();
            value = in.readString();
            dispname = in.readString();
            tagname = in.readString();
            spotFlag = in.readInt();
        }

        /**
         * Android looks up this public static CREATOR to rebuild Data objects and arrays from a
         * Parcel.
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
            // Order must match the Parcel constructor: name, value, dispname, tagname, then
            // spotFlag as an int.
            dest.writeString(name);
            dest.writeString(value);
            dest.writeString(dispname);
            dest.writeString(tagname);
            dest.writeInt(spotFlag);
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getDispname() {
            return dispname;
        }

        public void setDispname(String dispname) {
            this.dispname = dispname;
        }

        public String getTagname() {
            return tagname;
        }

        public void setTagname(String tagname) {
            this.tagname = tagname;
        }

        public int getSpotFlag() {
            return spotFlag;
        }

        public void setSpotFlag(int spotFlag) {
            this.spotFlag = spotFlag;
        }
    }
}
