/*
 * Declares the Retrofit HTTP endpoints for OAuth tokens, customer signup and validation, profile,
 * balance, transactions, FAQs and redemptions. A Retrofit instance builds the implementation and
 * resolves each relative path against its base URL. Every method returns a Call that sends nothing
 * until it is executed or enqueued. Read calls mostly pass the access token as a query parameter,
 * while writes post form-encoded maps built by the caller.
 */
package com.melmenix.network;

import com.melmenix.models.AccessTokenModel;
import com.melmenix.models.citymodels.CityModel;
import com.melmenix.models.faqs.FaqModel;
import com.melmenix.models.historymodels.HistoryModel;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiInterface {

    /**
     * Posts the map as form fields to the same oauth2/token path that login uses; the reply comes
     * back unparsed.
     */
    @FormUrlEncoded
    @POST("oauth2/token")
    Call<ResponseBody> getUserSpecificToken(@FieldMap HashMap<String,String> hashMap);


    /**
     * The only token call sent as GET: client id and secret travel in the query string, and the
     * reply is converted into AccessTokenModel.
     */
    @GET("web/Token/Token")
    Call<AccessTokenModel> getAccessToken(@Query("client_id") String client_id,
                                          @Query("client_secret") String client_secret);

    @FormUrlEncoded
    @POST("oauth2/token")
    Call<ResponseBody> login(@FieldMap Map<String, String> params);

    /**
     * Nothing is added here, so the caller's map must hold every field the revoke request needs,
     * including the token.
     */
    @FormUrlEncoded
    @POST("oauth2/revoke_token")
    Call<ResponseBody> logout(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("oauth2/Token/validate")
    Call<ResponseBody> validateOnSignup(@FieldMap Map<String, String> params);

    /**
     * Like most calls here it returns ResponseBody, so the caller reads and parses the raw text
     * and must close the body.
     */
    @GET("ste/api-v1/services/get_balance")
    Call<ResponseBody> getBalance(@Query("access_token")String accessToken);


    @GET("ste/api-v1/services/get_publicity")
    Call<ResponseBody> getPublicityOffers(@Query("access_token")String accessToken);

    @GET("ste/api-v1/services/get_contact_us")
    Call<ResponseBody> getSupportPhone(@Query("access_token")String accessToken);

    /**
     * FAQ, history and city replies are mapped to model classes, so a change in their shape fails
     * in conversion rather than in caller code.
     */
    @GET("ste/api-v1/services/get_questions")
    Call<FaqModel> getFaqs(@Query("access_token")String accessToken);

    @GET("ste/api-v1/services/get_all_transaction")
    Call<HistoryModel> getHistory(@Query("access_token")String accessToken);

    /**
     * Retrofit leaves out a query parameter whose value is null, so a null country id sends no
     * countryid at all.
     */
    @GET("ste/api-v1/Customers/Get_City")
    Call<CityModel> getCity(@Query("countryid")String country_id,
                            @Query("access_token") String access_token);

    @GET("ste/api-v1/Customers/Get_Country")
    Call<ResponseBody> getCountry(@Query("access_token") String access_token);

    @FormUrlEncoded
    @POST("ste/api-v1/customers/customers")
    Call<ResponseBody> registerUser(@FieldMap Map<String,String> registerParams);

    @GET("ste/api-v1/services/get_customer")
    Call<ResponseBody> getCustomer(@Query("access_token")String accessToken);

    /**
     * Retrofit rejects a null map or any null key or value when the request is built, so callers
     * must fill every field.
     */
    @FormUrlEncoded
    @POST("ste/api-v1/services/post_customer")
    Call<ResponseBody> postCustomer(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("ste/api-v1/services/post_password")
    Call<ResponseBody> postPassword(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("ste/api-v1/services/message_contact_us_customer")
    Call<ResponseBody> send_message(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("ste/api-v1/Customers/validate_user")
    Call<ResponseBody> validateUser(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("ste/api-v1/Customers/validate")
    Call<ResponseBody> validatePin(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("ste/api-v1/Customers/validate_email")
    Call<ResponseBody> recoverPassword(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("ste/api_v1/Services/verify_redemption")
    Call<ResponseBody> getPinRedem(@FieldMap  HashMap <String,String> params);

    @GET("ste/api-v1/services/get_redemption_option")
    Call<ResponseBody> getRedemptionOption(@Query("access_token")String access_token);

    /**
     * Both values go in the query string; idOption is sent under the name id_option.
     */
    @GET("ste/api-v1/services/get_redemption_field")
    Call<ResponseBody> getRedemptionField(@Query("access_token")String access_token,
                                          @Query("id_option")String idOption);

    @FormUrlEncoded
    @POST("ste/api-v1/services/set_redemption_field")
    Call<ResponseBody> setRedemptionField(@FieldMap  HashMap <String,String> params);

    @FormUrlEncoded
    @POST("ste/api-v1/services/set_code_app")
    Call<ResponseBody> setCode_App(@FieldMap  HashMap <String,String> params);

    @FormUrlEncoded
    @POST("ste/api-v1/Services/Notification")
    Call<ResponseBody> updateDeviceToken(@FieldMap Map<String, String> params);

    /**
     * These fixed headers ride on a bodiless GET alongside the token query parameter.
     */
    @GET("ste/api-v1/services/get_clubs_redention")
    @Headers({"Accept: application/json","Content-Type: application/json"})
    Call<ResponseBody> getRedentionClub(@Query("access_token")String access_token);

    @GET("ste/api-v1/services/get_clubs_accumulate_beauty")
    @Headers({"Accept: application/json","Content-Type: application/json"})
    Call<ResponseBody> getRedentionClub_Beauty(@Query("access_token")String access_token);

    @FormUrlEncoded
    @POST("ste/api-v1/services/set_redention")
    Call<ResponseBody> setRedentionApi(@FieldMap  HashMap <String,String> params);

    @FormUrlEncoded
    @POST("ste/api-v1/services/set_redemption_beauty_app")
    Call<ResponseBody> setRedemptionField_Beauty(@FieldMap  HashMap <String,String> params);
}
