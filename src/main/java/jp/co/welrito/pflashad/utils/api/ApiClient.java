/*
 * Builds the Retrofit instance used for the app's API calls. getClient(Context) reads the base URL
 * from resources and always takes the device-header path. The private overload picks an OkHttp
 * builder by URL scheme, adds RawJsonInterceptor and then a header interceptor, and pairs the
 * client with a Gson converter and an RxJava 2 call adapter. Branch and user IDs are read from the
 * "pref" SharedPreferences inside the interceptor, so each request picks up their current values.
 */
package jp.co.welrito.pflashad.utils.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import jp.co.welrito.pflashad.R;
import jp.co.welrito.pflashad.utils.AppUtil;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    /**
     * Each call builds a new OkHttpClient and Retrofit; nothing is cached between calls.
     */
    public static Retrofit getClient(Context context) {
        return getClient(context, context.getString(R.string.url_base), true);
    }

    /**
     * When addDeviceHeaders is false, only Accept and Content-Type are added, and Gson keeps its
     * default field naming.
     */
    private static Retrofit getClient(final Context context, String baseUrl, final boolean addDeviceHeaders) {
        // 通信用設定
        OkHttpClient.Builder httpClientBuilder = getHttpClientBuilderWithIsSSL(baseUrl.startsWith("https"));
        // Added before the header interceptor, so it runs outermost: its chain.proceed passes
        // through the header interceptor, and it sees the final response.
        httpClientBuilder.interceptors().add(new RawJsonInterceptor());
        SharedPreferences sp = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        // Device ID and app version are read once, when the client is built; branch_id and user_id
        // below are read again for every request.
        final String uniqueId = AppUtil.getUniqueId(context);
        final String appVer = AppUtil.getVersionName(context);    // アプリバージョン確認
        httpClientBuilder.addInterceptor(chain -> {
            Request.Builder builder = chain.request().newBuilder()
                    .addHeader("Accept", "application/json")
                    .addHeader("Content-Type", "application/x-www-form-urlencoded, application/json");
            if (addDeviceHeaders) {
                builder.addHeader("device_id", uniqueId);
                builder.addHeader("version", appVer);
                // Stored IDs are decrypted before sending, and a missing key falls back to the
                // empty-string default of getString.
                builder.addHeader("branch_id", AppUtil.getDecrypt(context, sp.getString("branch_id", "")));
                builder.addHeader("user_id", AppUtil.getDecrypt(context, sp.getString("user_id", "")));
                // The SDK level is sent as decimal text, so API level 29 gives "29".
                builder.addHeader("os_version", Build.VERSION.SDK_INT + "");
            }

            return chain.proceed(builder.build());
        }).build();

        // GSONConverterFactory設定
        OkHttpClient client = httpClientBuilder.build();
        Gson gson = new GsonBuilder().create();
        // Maps Java camelCase fields to snake_case JSON keys (orderResult to order_result) and
        // parses dates written as the 12-digit yyyyMMddHHmm form.
        if (addDeviceHeaders) {
            gson = new GsonBuilder()
                    .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                    .setDateFormat("yyyyMMddHHmm")
                    .create();
        }
        // Retrofit設定
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    private static OkHttpClient.Builder getHttpClientBuilderWithIsSSL(boolean isSSL) {
        // Only https base URLs get 5-second connect, write and read timeouts, redirect following,
        // retry and no cache; http URLs keep OkHttp's defaults.
        if (isSSL) {
            return new OkHttpClient.Builder()
                    .followRedirects(true)
                    .followSslRedirects(true)
                    .retryOnConnectionFailure(true)
                    .cache(null)
                    .connectTimeout(5L, TimeUnit.SECONDS)
                    .writeTimeout(5L, TimeUnit.SECONDS)
                    .readTimeout(5L, TimeUnit.SECONDS);
        } else {
            return new OkHttpClient.Builder();
        }
    }

    /**
     * Reads the whole body into a String and rebuilds the response with a new body of the same
     * content type, because string() consumes the original stream. A response with no body fails
     * with NullPointerException.
     */
    public static class RawJsonInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Response response = chain.proceed(chain.request());
            String rawJson = Objects.requireNonNull(response.body()).string();
            return response.newBuilder()
                    .body(ResponseBody.create(rawJson, Objects.requireNonNull(response.body()).contentType()))
                    .build();
        }
    }
}
