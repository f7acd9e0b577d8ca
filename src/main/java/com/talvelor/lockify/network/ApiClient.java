package com.talvelor.lockify.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.talvelor.lockify.R;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One Retrofit client for the whole app. Its base address is the string resource base_url, and
 * every callback is delivered on the main thread, where the screens update their views.
 */
public class ApiClient {
    private static ApiClient mInstance;
    private final Retrofit retrofit;

    private ApiClient(Context context) {
        retrofit = new Retrofit.Builder()
                .baseUrl(context.getString(R.string.base_url))
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        new Handler(Looper.getMainLooper()).post(command);
                    }
                })
                .build();
    }

    public static synchronized ApiClient getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ApiClient(context.getApplicationContext());
        }
        return mInstance;
    }

    public Retrofit getClient() {
        return retrofit;
    }
}
