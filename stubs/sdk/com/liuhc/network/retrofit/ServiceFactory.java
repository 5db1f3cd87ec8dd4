// Stand-in for the liuhc network library's ServiceFactory: builds the Retrofit service the app calls.
package com.liuhc.network.retrofit;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.liuhc.network.retrofit.set.ApiTypeAdapterFactory;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds Retrofit services whose answers go through Gson with {@link ApiTypeAdapterFactory} and come
 * back as RxJava 2 Observables. The Java system property {@code api.url}, when set, replaces the base
 * URL the caller gives, which points the app at another server.
 */
public class ServiceFactory {

    // One client and one Gson for every service, so each request does not open its own pool.
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapterFactory(new ApiTypeAdapterFactory())
            .create();

    public static <T> T createServiceFrom(Class<T> service, String baseUrl) {
        String url = System.getProperty("api.url");
        if (url == null || url.isEmpty()) {
            url = baseUrl;
        }
        // Retrofit resolves the relative paths against the base URL only when it ends with a slash.
        if (!url.endsWith("/")) {
            url = url + "/";
        }
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .client(CLIENT)
                .addConverterFactory(GsonConverterFactory.create(GSON))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        return retrofit.create(service);
    }
}
