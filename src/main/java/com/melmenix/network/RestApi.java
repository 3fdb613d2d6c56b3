/*
 * Each call builds a new Retrofit with Gson conversion and reads the base URL again from the
 * melmenix.base_url system property, using a loopback address when the property is unset.
 */
package com.melmenix.network;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RestApi {

    public static <S> S createService(Class<S> serviceClass) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("melmenix.base_url", "http://127.0.0.1:8089/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(serviceClass);
    }
}
