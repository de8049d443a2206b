package app.api.request;

import net.interceptor.HeaderInterceptor;

import g.a0;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    public ApiService apiService;

    /**
     * Built on first call and then reused by this ApiClient instance only.
     */
    public ApiService getApiService() {
        if (apiService == null) {
            a0.a_2 builder = new a0.a_2();
            HeaderInterceptor interceptor = new HeaderInterceptor();
            // The parameter names are set on the interceptor before it is added to the client.
            interceptor.setJsonKeys(RequestParams.paramNames);
            builder.a(interceptor);

            a0 client = builder.b();
            // Retrofit requires the base URL to end with "/", which keeps "api/" under relative
            // paths.
            apiService = new Retrofit.Builder()
                    .baseUrl("https://c.service.example/api/")
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(ApiService.class);
        }
        return apiService;
    }
}
