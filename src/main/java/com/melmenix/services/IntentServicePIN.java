/*
 * Polls a PIN-redemption web service from a background IntentService and broadcasts any PIN it
 * finds. onHandleIntent loops forever on its worker thread. Every 10 seconds it checks
 * connectivity, then calls llamarWebService. That method sends the stored CI and access token,
 * blocks on a latch until the asynchronous response arrives, and reports whether a PIN was found.
 * The response callback writes the shared fields pinEncontrado and Pin, and the loop reads them
 * after the latch releases. When the server reports an expired token, actualizarTokenAccess logs
 * in again with the stored credentials and saves a new token for later polls.
 */
package com.melmenix.services;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.melmenix.activities.MainActivity;
import com.melmenix.constants.Constant;
import com.melmenix.network.ApiInterface;
import com.melmenix.network.RestApi;
import com.melmenix.utilities.AppSharedPreference;
import com.melmenix.utilities.AppUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class IntentServicePIN extends IntentService {


    /**
     * Action of the broadcast that carries the found PIN in the "pin" extra; receivers must
     * register for this exact string.
     */
    public static final String MOSTRAR_DIALOG_PIN = "MOSTRAR_DIALOG";
    /**
     * Written by the response callback and read by llamarWebService once the latch has been
     * released.
     */
    Boolean pinEncontrado = false;
    /**
     * Last PIN read from the server; it is sent as the broadcast extra.
     */
    private String Pin = "";
    AppUtils appUtils = AppUtils.getInstance();

    public IntentServicePIN(){
        super("IntentServicePIN");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {


        // Never returns, so this intent holds the service's single worker thread and any later
        // intents queue behind it.
        while(true){
            try{
                // Waits 10 seconds before every connectivity check and request.
                Thread.sleep(10000);

            }catch (InterruptedException e){
            }

            //  verificar coneccion a internet




            if (appUtils.isInternetOn(getApplicationContext())&&llamarWebService()){
                // Reached only when the device is online and a PIN was found; the &&
                // short-circuits, so no request is made while offline.
                Intent i= new Intent();
                i.setAction(MOSTRAR_DIALOG_PIN);
                i.putExtra("pin",Pin);
                sendBroadcast(i);
                MainActivity.ACTIVO = false;
                try{
                    // Extra pause after a hit, so the next check comes 40 s later (30 s here plus
                    // the 10 s at the loop top) instead of 10 s.
                    Thread.sleep(30000);
                }catch (InterruptedException e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Logs in again with the password grant, using the CI and password kept in shared preferences.
     * The call is asynchronous and nothing waits for it, so only later polls send the new token.
     */
    private void actualizarTokenAccess() {
        HashMap<String, String> params = new HashMap<>();
        params.put(Constant.GRANT_TYPE, "password");
        params.put(Constant.CLIENT_ID, "YOUR_CLIENT_ID");
        params.put(Constant.USERNAME, AppSharedPreference.getString(getApplicationContext(), AppSharedPreference.PREF_KEY.CI));
        params.put(Constant.PASSWORD, AppSharedPreference.getString(getApplicationContext(), AppSharedPreference.PREF_KEY.PASS));

        ApiInterface service = RestApi.createService(ApiInterface.class);
        Call<ResponseBody> call = service.login(params);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                appUtils.hideProgressDialog();

                if (response.errorBody() != null) {
                    try {
                        String resp = response.errorBody().string();
                        Log.d("response_error", resp);
                        final JSONObject jsonObject = new JSONObject(resp);
                        if (jsonObject.has(Constant.ERROR)) {
                            String error = jsonObject.optString(Constant.ERROR);

                            if (error.equals(Constant.INVALID_GRANT)) {

                            }
                        }
                    } catch (IOException | JSONException e) {
                    }
                }

                if (response.body() != null) {
                    try {
                        String resp = response.body().string();
                        Log.d("response_ok", resp);
                        final JSONObject jsonObject = new JSONObject(resp);
                        // Only a response that contains the access token field replaces the stored
                        // token that llamarWebService sends.
                        if (jsonObject.has(Constant.ACCESS_TOKEN)) {
                            String userSpecfAccessToken = jsonObject.optString(Constant.ACCESS_TOKEN);
                            AppSharedPreference.putString(getApplicationContext(), AppSharedPreference.PREF_KEY.USER_SPECIFIC_ACCESS_TOKEN, userSpecfAccessToken);
                        }


                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                    }

            }
        }


            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

                appUtils.hideProgressDialog();

            }
        });
    }

    /**
     * Builds the request from shared preferences and blocks the calling worker thread until a
     * callback counts down the latch. It then returns the flag the callback set.
     */
    private boolean llamarWebService(){
        HashMap<String, String> parametros = new HashMap<>();
        parametros.put("ci_customer", AppSharedPreference.getString(getApplicationContext(),AppSharedPreference.PREF_KEY.CI));
        parametros.put("access_token", AppSharedPreference.getString(getApplicationContext(),AppSharedPreference.PREF_KEY.USER_SPECIFIC_ACCESS_TOKEN));
        ApiInterface service = RestApi.createService(ApiInterface.class);
        Call<ResponseBody> call = service.getPinRedem(parametros);
        // A single count: both callbacks end by calling countDown, which releases the await below.
        final CountDownLatch respondido = new CountDownLatch(1);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                // An error body is parsed as well; a true Status there also counts as a PIN, which
                // is read from the "Pin" key.
                if (response.errorBody() != null) {

                    try {


                        pinEncontrado = false;
                        String respuesta = response.errorBody().string();

                        final JSONObject jsonObject = new JSONObject(respuesta);
                        if (jsonObject.optBoolean("Status")) {

                            pinEncontrado = true;


                            Pin =jsonObject.getString("Pin");

                        }



                        // An "expired_token" error starts a re-login; this poll still returns
                        // false unless Status was true.
                        if (jsonObject.optString("error").equals("expired_token")) {
                            actualizarTokenAccess();
                        }

                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                    }
                }

                // In a successful body the PIN comes from the "Message" key rather than "Pin".
                if (response.body() != null) {
                    pinEncontrado = false;
                    try {
                        String respuesta = response.body().string();

                        final JSONObject jsonObject = new JSONObject(respuesta);
                        if (jsonObject.optBoolean("Status")) {

                            pinEncontrado = true;
                            Pin =jsonObject.getString("Message");


                        }
                        if (jsonObject.optString("error").equals("expired_token")) {
                            actualizarTokenAccess();
                        }

                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                    }

                }
                respondido.countDown();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // On a network failure the message is shown to the user, and pinEncontrado keeps
                // the value left by the previous poll.
                Toast.makeText(getApplicationContext(),t.getMessage(),Toast.LENGTH_LONG).show();
                respondido.countDown();
            }
        });

        try {
            // Returns once either callback counts down; an interrupt ends the wait early and
            // returns the current flag.
            respondido.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return pinEncontrado;
    }
}
