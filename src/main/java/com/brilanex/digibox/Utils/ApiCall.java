package com.brilanex.digibox.Utils;

import android.os.Handler;
import android.os.Looper;

import com.brilanex.digibox.R;
import com.brilanex.digibox.Value.JsonKey;
import com.brilanex.digibox.Value.PrefKey;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the one Retrofit instance the app talks to the server through. The base URL is the
 * system property digibox.api.url when set, else the string resource api_base_url. The stored
 * login token goes with every request in the "authorization" header.
 */
public class ApiCall {

    private static Retrofit retrofit;
    private static String retrofitBaseUrl;

    public static synchronized Retrofit getClient() {
        String baseUrl = baseUrl();
        // A changed base URL (e.g. a test server on a new port) gets a new Retrofit.
        if (retrofit == null || !baseUrl.equals(retrofitBaseUrl)) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(new Interceptor() {
                        @Override
                        public okhttp3.Response intercept(Chain chain) throws IOException {
                            Request request = chain.request();
                            // The token is read per request, so a login or logout applies at once.
                            String token = CommonUtils.fetchPreference(AppController.getAppContext(), PrefKey.TOKEN);
                            if (!token.isEmpty()) {
                                request = request.newBuilder()
                                        .header(JsonKey.AUTHORIZATION, token)
                                        .build();
                            }
                            return chain.proceed(request);
                        }
                    })
                    .build();
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                    // Callbacks run on the main thread, where the handlers touch the views.
                    .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                    .build();
            retrofitBaseUrl = baseUrl;
        }
        return retrofit;
    }

    public static String baseUrl() {
        String url = System.getProperty("digibox.api.url");
        if (url == null || url.isEmpty()) {
            url = AppController.getAppContext().getString(R.string.api_base_url);
        }
        return url;
    }
}
