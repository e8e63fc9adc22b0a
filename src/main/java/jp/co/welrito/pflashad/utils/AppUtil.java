/*
 * Static helpers that share the "pref" preferences file: a persisted device identifier, the app
 * version name, the next business day, Tink AEAD password encryption and colour lookups. The
 * business day is checked against a cached holiday list that HolidayIntentService refreshes.
 * Encryption and decryption both load the same AES256-GCM keyset, saved in "pref" under
 * "password_keyset" and wrapped by an Android Keystore key. Both also use "password_aad" as
 * associated data, so a ciphertext decrypts only while that entry still holds the value used when
 * the ciphertext was made.
 */
package jp.co.welrito.pflashad.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.crypto.tink.Aead;
import com.google.crypto.tink.KeysetHandle;
import com.google.crypto.tink.aead.AeadKeyTemplates;
import com.google.crypto.tink.config.TinkConfig;
import com.google.crypto.tink.integration.android.AndroidKeysetManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.NetworkInterface;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

import jp.co.welrito.pflashad.R;
import jp.co.welrito.pflashad.services.HolidayIntentService;

import org.apache.commons.lang3.StringUtils;

public class AppUtil {
    /**
     * Alias of the Android Keystore key that wraps the Tink keyset saved in preferences. The
     * stored keyset can only be read back with this same key.
     */
    private static final String MASTER_KEY_URI = "android-keystore://pflashad_tablet";

    /**
     * 固有IDの取得
     *
     * @param context コンテキスト
     * @return 固有ID
     */
    public static String getUniqueId(Context context) {
        SharedPreferences pref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);

        // A stored id is returned as is, so the value chosen below stays fixed after the first
        // call until the preference is cleared.
        String uniqueId = pref.getString("unique_id", "");
        if(uniqueId.isEmpty()) {
            // A hardware-based id is tried only once "registration_flag" is true; otherwise a
            // random UUID is used.
            if(pref.getBoolean("registration_flag", false)) {
                try {
                    // Without READ_PHONE_STATE the id stays empty, and a UUID is generated below.
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                        uniqueId = Objects.requireNonNull((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                        // A null, "*" or "0" device id counts as unavailable, and the wlan0 MAC
                        // address is tried instead.
                        if (uniqueId == null || uniqueId.equals("*") || uniqueId.equals("0")) {
                            uniqueId = getMacAddress();
                        }
                    }
                } catch (Exception e) {
                }

                // Exceptions above are swallowed. A null result or the fixed MAC 02:00:00:00:00:00
                // (colons removed, as getMacAddress returns it) is cleared so that a random UUID
                // takes its place.
                if (uniqueId == null || uniqueId.equals("020000000000")) {
                    uniqueId = "";
                }

                if (uniqueId.isEmpty()) {
                    uniqueId = UUID.randomUUID().toString();
                }
            } else {
                uniqueId = UUID.randomUUID().toString();
            }

            // Whatever was chosen, a random UUID included, is saved so that every later call
            // returns the same id.
            SharedPreferences.Editor prefsEditor = pref.edit();
            prefsEditor.putString("unique_id", uniqueId);
            prefsEditor.apply();
        }

        return uniqueId;
    }

    /**
     * MACアドレス取得
     *
     * @return MACアドレス
     */
    @SuppressWarnings("WeakerAccess")
    private static String getMacAddress(){
        // Stays empty when no interface is named wlan0, when its hardware address is null, or when
        // listing the interfaces throws.
        String macAddress = "";

        try {
            List<NetworkInterface> list = Collections.list(NetworkInterface.getNetworkInterfaces());
            for(NetworkInterface intf : list){
                // Only the wlan0 interface is used, matched ignoring case, and the first match
                // ends the loop.
                if (!intf.getName().equalsIgnoreCase("wlan0")){
                    continue;
                }

                byte[] mac = intf.getHardwareAddress();
                if (mac==null) return "";

                StringBuilder buffer = new StringBuilder();
                // Each byte becomes two uppercase hex digits and a colon, and a negative byte
                // prints unsigned, so (byte)0xAB gives "AB". Bytes 02 00 00 00 00 00 build
                // "02:00:00:00:00:00:"; the last colon is dropped, and the replace below turns the
                // rest into "020000000000".
                for (byte aMac : mac)
                    buffer.append(String.format("%02X:", aMac));
                if (buffer.length()>0) buffer.deleteCharAt(buffer.length()-1);
                macAddress = buffer.toString();
                macAddress = macAddress.replace(":" , "");
                break;
            }
        } catch (Exception ignored) {}

        return macAddress;
    }

    /**
     * アプリのバージョンを取得する
     *
     * @param context コンテキスト
     * @return アプリのバージョン
     */
    public static String getVersionName(Context context){
        String appPackage = context.getPackageName();
        PackageInfo packageInfo;
        // Stays "" when the package manager cannot find this app's own package.
        String version = "";

        try {
            packageInfo = context.getPackageManager().getPackageInfo(appPackage, PackageManager.GET_META_DATA);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return version;
    }

    /**
     * 営業日を取得する
     *
     * @param format 日付フォーマット
     * @param context コンテキスト
     * @return 営業日
     */
    public static String getBusinessToday(String format, Context context) {
        Calendar cal = Calendar.getInstance();
        // From 16:30 on, the business day moves to tomorrow. Because && binds tighter than ||,
        // 16:29 stays today while 16:30 and 17:05 roll over.
        if(cal.get(Calendar.HOUR_OF_DAY) > 16 || cal.get(Calendar.HOUR_OF_DAY) == 16 && cal.get(Calendar.MINUTE) > 29) {
            cal.add(Calendar.DATE, 1);
        }

        // Weekends and cached holidays are skipped one day at a time. At Friday 17:00 the date
        // moves to Saturday, then Sunday, and stops on Monday unless Monday is in the holiday
        // list.
        while(isHoliday(cal, context)) {
            cal.add(Calendar.DATE, 1);
        }

        return AppUtil.dateToString(cal.getTime(), format);
    }

    /**
     * 週末、祝日判定
     *
     * @param calendar カレンダー
     * @return true:休日
     */
    public static boolean isHoliday(Calendar calendar, Context context) {
        // Saturdays and Sundays count as holidays without reading the preferences.
        if(calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            return true;
        }

        SharedPreferences pref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        String json = pref.getString("holiday_list", "");

        // With no cached list, a fetch is started and the date counts as a working day. The list
        // is written asynchronously, so only later calls see it, and each call made in the
        // meantime starts the service again.
        if(StringUtils.isEmpty(json)) {
            context.startService(new Intent(context, HolidayIntentService.class));
            return false;
        }

        Type type = new TypeToken<ArrayList<String>>(){}.getType();
        Gson gson = new GsonBuilder().create();
        // The cache is a JSON array of strings. A date is a holiday only when its yyyy/MM/dd form
        // matches an entry exactly, so entries written as yyyy-MM-dd or without zero padding never
        // match.
        ArrayList<String> list = gson.fromJson(json, type);
        String formatDate = AppUtil.dateToString(calendar.getTime(), "yyyy/MM/dd");

        return list.indexOf(formatDate) != -1;
    }

    /**
     * Date型→String型 変換
     *
     * @param date   日付
     * @param format フォーマット
     * @return 変換後日付
     */
    @SuppressLint("SimpleDateFormat")
    public static String dateToString(Date date, String format) {
        // A new SimpleDateFormat is made per call because the class is not thread-safe.
        // Locale.JAPAN fixes the locale-dependent fields, and the default time zone applies.
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.JAPAN);
        return sdf.format(date);
    }

    /**
     * パスワードキー追加文字列の生成
     *
     * @param context コンテキスト
     */
    public static void setPassAddStr(Context context) {
        // Draws 22 characters with SecureRandom from the 62 letters and digits and stores them as
        // "password_aad". Each call replaces the earlier value, after which ciphertexts made with
        // the old value fail to decrypt and getDecrypt returns "".
        SecureRandom rnd = new SecureRandom();
        final String STR = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

        final int STR_LEN = 22;
        StringBuilder sb = new StringBuilder(STR_LEN);
        for (int i = 0; i < STR_LEN; i++) {
            char c = STR.charAt(rnd.nextInt(STR.length()));
            sb.append(c);
        }

        SharedPreferences.Editor prefsEditor = context.getSharedPreferences("pref", Context.MODE_PRIVATE).edit();
        prefsEditor.putString("password_aad", sb.toString());
        prefsEditor.apply();
    }

    /**
     * KeysetHandleの生成
     *
     * @param context コンテキスト
     * @return KeysetHandle use both encryption and decryption operations.
     */
    private static KeysetHandle getOrGenerateNewKeysetHandle(Context context) {
        // Loads the keyset saved in "pref" under "password_keyset", creating and saving an
        // AES256-GCM keyset on first use, wrapped by the keystore key named in MASTER_KEY_URI. On
        // GeneralSecurityException or IOException it returns null, and both callers then give "".
        KeysetHandle keysetHandle;

        try {
            keysetHandle = new AndroidKeysetManager.Builder()
                    .withSharedPref(context, "password_keyset", "pref")
                    .withKeyTemplate(AeadKeyTemplates.AES256_GCM)
                    .withMasterKeyUri(MASTER_KEY_URI)
                    .build()
                    .getKeysetHandle();
        } catch (GeneralSecurityException | IOException e) {
            keysetHandle = null;
        }

        return keysetHandle;
    }

    /**
     * 暗号化
     *
     * @param str     パスワード
     * @param context コンテキスト
     * @return 暗号化されたパスワード
     */
    public static String getEncrypt(Context context, String str) {
        // Null or empty input yields "" without touching the keyset.
        if (StringUtils.isEmpty(str)) {
            return "";
        }

        try {
            SharedPreferences pref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);

            // Can throw GeneralSecurityException
            TinkConfig.register();

            // Keyset
            KeysetHandle keysetHandle = getOrGenerateNewKeysetHandle(context);
            if (keysetHandle == null) {
                return "";
            }

            // The plaintext and the associated data are both converted with String.getBytes in the
            // platform default charset. getDecrypt uses the same default, so the two sides match
            // on one device.
            Aead aead = keysetHandle.getPrimitive(Aead.class);

            //Plain data to be encrypted
            byte[] plaintext = str.getBytes();

            // Associated data that can ensure the integrity of the ciphertext
            byte[] aad = pref.getString("password_aad", "").getBytes();

            // Base64.DEFAULT wraps long output with line breaks and ends it with a newline.
            // getDecrypt decodes with the same flag, which accepts them.
            return Base64.encodeToString(aead.encrypt(plaintext, aad), Base64.DEFAULT);
        } catch (GeneralSecurityException e) {
            return "";
        }
    }

    /**
     * 復号
     *
     * @param str     暗号化されたパスワード
     * @param context コンテキスト
     * @return 元のパスワード
     */
    public static String getDecrypt(Context context, String str) {
        if(StringUtils.isEmpty(str)) {
            return "";
        }

        try {
            SharedPreferences pref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);

            // Can throw GeneralSecurityException
            TinkConfig.register();

            // Keyset
            KeysetHandle keysetHandle = getOrGenerateNewKeysetHandle(context);
            if (keysetHandle == null) {
                return "";
            }

            // Decryption checks the GCM tag against both the ciphertext and the current
            // "password_aad". A changed associated value, altered data or a different keyset
            // raises GeneralSecurityException.
            Aead aead = keysetHandle.getPrimitive(Aead.class);

            //Encrypted data to be decrypted
            byte[] ciphertext = Base64.decode(str.getBytes(), Base64.DEFAULT);

            // Associated data that can ensure the integrity of the ciphertext
            byte[] aad = pref.getString("password_aad", "").getBytes();

            return new String(aead.decrypt(ciphertext, aad));
        } catch (GeneralSecurityException e) {
            // Such failures are logged and reported as "", the same result as empty input.
            Log.d(AppUtil.class.getSimpleName(), Objects.requireNonNull(e.getMessage()));
            return "";
        }
    }

    /**
     * 色の取得
     *
     * @param context コンテキスト
     * @param id      色ID
     * @return 色コード
     */
    public static int getColor(Context context, int id) {
        // Context.getColor exists only from API 23, so older devices use the Resources method.
        if(Build.VERSION.SDK_INT < 23) {
            return context.getResources().getColor(id);
        } else {
            return context.getColor(id);
        }
    }

    /**
     * 色タイプの取得
     *
     * @param val 値
     * @return 色タイプ
     */
    public static int getColorByValue(String val) {
        if(StringUtils.isEmpty(val)) {
            return R.color.zero;
        }

        // A leading minus selects down, and only the exact string "0" selects zero. So "-5" is
        // down and "0" is zero, while "0.0" and "12" are up.
        if (val.startsWith("-")) {
            return R.color.down;
        } else if (val.equals("0")) {
            return R.color.zero;
        } else {
            return R.color.up;
        }
    }

    /**
     * 色タイプの取得
     *
     * @param cb 値
     * @return 色タイプ
     */
    public static int getColorByCb(String cb) {
        if(StringUtils.isEmpty(cb)) {
            return R.color.zero;
        }

        // Codes starting with "2" select down, and only the exact "1" selects up. So "2" and "21"
        // are down, "1" is up, and "10" and "3" are zero.
        if (cb.startsWith("2")) {
            return R.color.down;
        } else if (cb.equals("1")) {
            return R.color.up;
        } else {
            return R.color.zero;
        }
    }
}
