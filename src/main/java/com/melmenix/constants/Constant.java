/*
 * Names the string keys and two numbers the app shares, so each key is spelled in one place. The
 * fields are compile-time constants, which Java inlines where they are used, and the class holds
 * no state.
 */
package com.melmenix.constants;

public class Constant {

    public static final String STATUS = "Status";
    public static final String MESSAGE = "Message";
    public static final String DATA = "Data";
    public static final String ERROR = "error";
    public static final String ID = "id";
    public static final String NAME = "name";
    /**
     * Matches AccessTokenModel's JSON name. ACCESS_TOKEN and REFRESH_TOKEN share their strings
     * with AppSharedPreference.PREF_KEY, but they are separate constants, so changing one leaves
     * the other as it is.
     */
    public static final String ACCESS_TOKEN = "access_token";
    public static final String REFRESH_TOKEN = "refresh_token";
    public static final String GRANT_TYPE = "grant_type";
    public static final String CLIENT_ID = "client_id";
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    public static final String CURRENT_PASSWORD = "current_password";
    public static final String PIN = "pin";
    /**
     * CountryCodeAdapter puts the chosen "+code" under this extra key in its result intent.
     */
    public static final String CODE = "code";
    public static final String EXPIRED_TOKEN = "expired_token";
    public static final String INVALID_GRANT = "invalid_grant";
    public static final String PIN_NOT_VALIDATED = "pin_not_validated";
    public static final String STELLAR_APP_USER = "MelmenixAppUser";
    public static final String TYPE = "type";
    public static final String ANDROID = "android";
    public static final String EMAIL = "email";
    public static final String LAST_NAME_FATHER = "last_name_father";
    public static final String ID_CARD = "id_card";
    public static final String EXPEDITION = "expedition";
    public static final String COUNTRY = "country";
    public static final String CITY = "city";
    public static final String DATE = "date";
    public static final String CELL_PHONE = "cell_phone";
    public static final String SIGNUP_PARAMS = "signup_params";
    public static final String USER_ID = "user_id";
    public static final String DEVICE_TYPE = "device_type";
    public static final String DEVICE_TOKEN = "device_token";
    public static final String OPTION_ID = "option_id";
    public static final String OPTION_NAME = "option_name";
    public static final String PRIVACY_ACCEPT_RESULT = "privacy_accept_result";
    /**
     * MyCardsAdapter reads each card's company name under this JSON key.
     */
    public static final String NAME_COMPANY = "name_company";
    public static final String URL_JPG = "url_jpg";
    public static final String URL_PDF = "url_pdf";
    public static final String TITLE = "title";
    public static final String SUBTITLE = "subtitle";
    public static final String UNTIL = "until";

    public static final int SPLASH_TIME_OUT = 3000;
    public static final int PHONE_NO_DIGIT_LIMIT = 7;
}
