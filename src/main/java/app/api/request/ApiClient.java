/*
 * Lazily builds one Retrofit ApiService for each ApiClient and caches it in a field, so later
 * calls reuse it. The service runs on an OkHttp client carrying a HeaderInterceptor, converts
 * bodies with Gson, and takes its base URL from ServerIpConfig.
 */
package app.api.request;

import app.ui.ServerIpConfig;
import net.interceptor.HeaderInterceptor;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    public ApiService apiService;

    public ApiService getApiService() {
        if (apiService == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            HeaderInterceptor interceptor = new HeaderInterceptor();
            // Gives the interceptor the shared list of query names kept in RequestParams.
            interceptor.setNumberKeys(RequestParams.numberParams);
            builder.addInterceptor(interceptor);

            OkHttpClient client = builder.build();
            // The default address is routed through ServerIpConfig.baseUrl, and whatever that
            // returns becomes the base for every relative path in ApiService.
            apiService = new Retrofit.Builder()
                    .baseUrl(ServerIpConfig.baseUrl("https://c.service.example/api/"))
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(ApiService.class);
        }
        return apiService;
    }
}
