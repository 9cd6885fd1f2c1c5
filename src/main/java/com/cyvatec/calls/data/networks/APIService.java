package com.cyvatec.calls.data.networks;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/** The app's HTTP requests. */
public interface APIService {

    /** Asks the provisioning server for the settings of a service code. */
    @FormUrlEncoded
    @POST("provision")
    Call<ResponseBody> serviceCodeApiPost(@Field("serviceCode") String serviceCode, @Field("platform") String platform);

    /** One step of the recharge gateway's nonce handshake. */
    @GET("gateway")
    Call<ResponseBody> rechargeCard(@Query("action") String action, @Query("version") String version,
                                    @Query("pin") String cardNumber, @Query("user") String username,
                                    @Query("response") String digest, @Query("nonce") String nonce);

    @GET
    Call<ResponseBody> initRequestWithPath(@Url String path);
}
