/*
 * Names shared across the app: the keys under which screens store and read booking, location and
 * login state in the "jahz" preferences, and the full address of each passenger API call. Every
 * address is built from one private base, so all calls go to the same server and path prefix.
 */
package com.solvinex.jahz.Constant;

/**
 * Preference keys and the passenger API's addresses.
 */
public class Constants {
    /**
     * LATITUDE and LONGITUDE hold the pickup spot, which MainActivity writes as raw double bits
     * through Utility.setDoubleSharedPreference. Read them back only with
     * getDoubleSharedPreferences.
     */
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String LATITUDE_DESTINATION = "latitude_destination";
    public static final String LONGITUDE_DESTINATION = "longitude_destination";
    public static final String ADDRESS_DESTINATION = "address_destination";
    public static final String REQUEST_STATUS = "request_status";
    public static final String PAYMENT_TYPE = "payment_type";
    public static final String BOOK_TYPE = "book_type";
    public static final String BOOK_TIME = "book_time";
    public static final String CAR_TYPE = "car_type";
    public static final String USER_ID = "user_id";
    public static final String IS_LOGIN = "is_login";

    /**
     * AppTest.post builds its addresses from its own copy of this base text, so a change here must
     * be made there too.
     */
    private static final String API = "http://api.example/taxi/api/v1.0/";
    public static final String LOGIN_URL = API + "login";
    public static final String SENT_REQUEST_URL = API + "sendRequest";
    public static final String OTP_URL = API + "checkOtp";
    public static final String RATING_URL = API + "giveRating";
    public static final String CANCEL_RIDE = API + "cancelRide";
    public static final String RIDE_INFO = API + "rideInfo";
    public static final String DRIVER_LOCATION = API + "driverLocation";
}
