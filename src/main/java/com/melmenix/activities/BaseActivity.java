/*
 * The base screen: on creation it fetches the AppUtils instance and recolours the status bar, and
 * it offers two token-refresh requests that subclasses call when a server reply reports an expired
 * token. hitAccessTokenApi fetches an app-level token and stores it under ACCESS_TOKEN.
 * hitRefreshUserSpecificAccessTokenApi trades the stored refresh token for a new user token pair.
 * Both send the request with Retrofit's enqueue, so they return at once, and on success they run
 * the caller's Runnable to repeat the request that failed. A rejected refresh wipes preferences
 * and restarts at LoginActivity.
 */
package com.melmenix.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.melmenix.R;
import com.melmenix.constants.Constant;
import com.melmenix.models.AccessTokenModel;
import com.melmenix.network.ApiInterface;
import com.melmenix.network.RestApi;
import com.melmenix.utilities.AppSharedPreference;
import com.melmenix.utilities.AppUtils;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BaseActivity extends AppCompatActivity {

    /**
     * Subclasses that declare their own private appUtils hide this field, but the callbacks below
     * still use this one, so it must be set in onCreate before either token method runs.
     */
    public AppUtils appUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The failure paths of both token requests call appUtils.showToast, so this assignment
        // must happen before any of them can complete.
        appUtils = AppUtils.getInstance();
        appUtils.changeStatusBarColor(this);
    }

    public void hitAccessTokenApi(final Context context, final Runnable onRefreshed) {
        ApiInterface apiInterface = RestApi.createService(ApiInterface.class);
        Call<AccessTokenModel> call = null;
        // The token request is built in the branch whose case matches the status_application
        // string resource.
        switch (getResources().getString(R.string.status_application)) {

            case "4":
                call = apiInterface.getAccessToken("YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET");
                break;
        }

        call.enqueue(new Callback<AccessTokenModel>() {
            @Override
            public void onResponse(Call<AccessTokenModel> call, Response<AccessTokenModel> response) {

                // Only a response with a body stores the token and runs onRefreshed; an error
                // response ends here, so the caller's retry does not happen.
                if (response.body() != null) {
                    String accessToken = response.body().getAccessToken();
                    AppSharedPreference.putString(context, AppSharedPreference.PREF_KEY.ACCESS_TOKEN, accessToken);
                    // onRefreshed re-issues the request that hit the expired token;
                    // ForgotPwdActivity, for example, passes a Runnable that calls
                    // hitRecoverPasswordApi again.
                    if (onRefreshed != null) onRefreshed.run();
                }
            }

            @Override
            public void onFailure(Call<AccessTokenModel> call, Throwable t) {
                // On a network failure the user sees only the throwable's message, and onRefreshed
                // is not run.
                appUtils.showToast(context, t.getMessage());
            }
        });
    }

    public void hitRefreshUserSpecificAccessTokenApi(final Context context, final Runnable onRefreshed) {

        // The form carries the grant type, the client id and the refresh token currently stored in
        // preferences.
        HashMap<String, String> params = new HashMap<>();
        params.put(Constant.GRANT_TYPE, Constant.REFRESH_TOKEN);
        params.put(Constant.CLIENT_ID, Constant.STELLAR_APP_USER);
        params.put(Constant.REFRESH_TOKEN, AppSharedPreference.getString(context, AppSharedPreference.PREF_KEY.REFRESH_TOKEN));

        ApiInterface apiInterface = RestApi.createService(ApiInterface.class);
        Call<ResponseBody> call = apiInterface.getUserSpecificToken(params);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() != null) {
                    try {
                        // string() reads the whole body stream, which can be read only once.
                        String resp = response.body().string();
                        JSONObject jsonObject = new JSONObject(resp);
                        // optString returns an empty string for a missing key instead of throwing,
                        // so both preferences are overwritten even if a field is absent.
                        AppSharedPreference.putString(context, AppSharedPreference.PREF_KEY.USER_SPECIFIC_ACCESS_TOKEN, jsonObject.optString(Constant.ACCESS_TOKEN));
                        // The refresh token is replaced as well, so the next refresh sends the
                        // newly issued one.
                        AppSharedPreference.putString(context, AppSharedPreference.PREF_KEY.REFRESH_TOKEN, jsonObject.optString(Constant.REFRESH_TOKEN));
                        if (onRefreshed != null) onRefreshed.run();
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                    }

                } else if (response.errorBody() != null) {
                    // Refresh token is no longer valid: log the user out
                    try {
                        // The error body is read only to consume it; its content is not inspected,
                        // so any error response is treated as an expired session.
                        response.errorBody().string();
                        appUtils.showToast(getApplicationContext(), getString(R.string.txt_session_expired));
                        // Preferences are cleared before the expiry flag is written; in the
                        // reverse order the clear would wipe the flag.
                        AppSharedPreference.clearAllPrefs(BaseActivity.this);
                        AppSharedPreference.putBoolean(BaseActivity.this, AppSharedPreference.PREF_KEY.IS_REFRESH_TOKEN_EXPIRED, true);
                        Intent intent = new Intent(BaseActivity.this, LoginActivity.class);
                        // NEW_TASK together with CLEAR_TASK empties the back stack, so Back cannot
                        // return to the signed-in screens.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                appUtils.showToast(context, t.getMessage());
            }
        });
    }
}
