/*
 * Builds one Retrofit client for the store service on first use and returns that same instance
 * afterwards. Responses arrive as RxJava 2 Observables, and Gson parses the JSON into StoreResult.
 */
package com.renrafen.launcher.lib.store.network;

import com.priletix.skincommon.LauncherConfig;
import com.priletix.skincommon.R;
import com.renrafen.launcher.lib.store.model.StoreResult;

import io.reactivex.Observable;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

/** The store service, at the base URL of string resource store_base_url. */
public class StoreClient {

    public interface StoreService {
        /**
         * Paging uses offset and limit, so the second page of twenty is offset 20 with limit 20.
         */
        @GET("themes")
        Observable<StoreResult> requestStoreThemesByPageIndex(@Query("locale") String locale,
                @Query("offset") int offset, @Query("limit") int limit);
    }

    private static StoreService sService;

    public static synchronized StoreService getLauncherStoreRetrofitInstance() {
        if (sService == null) {
            // The URL is read through the context held by LauncherConfig, so that context must be
            // set before the first call. Retrofit rejects a base URL that does not end in a slash.
            String baseUrl = LauncherConfig.getInstance().getContext().getString(R.string.store_base_url);
            sService = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(StoreService.class);
        }
        return sService;
    }
}
