package com.talvelor.lockify.network;

import com.google.gson.JsonObject;
import com.talvelor.lockify.retrofitModel.DeleteUserModel;
import com.talvelor.lockify.retrofitModel.GetDashboardCountModel;
import com.talvelor.lockify.retrofitModel.GetLoansModel;
import com.talvelor.lockify.retrofitModel.GetProfileModel;
import com.talvelor.lockify.retrofitModel.LoginModel;
import com.talvelor.lockify.retrofitModel.ProfileModel;
import com.talvelor.lockify.retrofitModel.RegisterDeviceModel;
import com.talvelor.lockify.retrofitModel.SignInModel;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The calls of the Lockify API. Bodies carry the keys the screens put in them; the agent is named
 * by agent_id.
 */
public interface ApiInterface {
    @POST("signup")
    Call<SignInModel> proceedSignUp(@Body JsonObject body);

    @POST("login")
    Call<LoginModel> login(@Body JsonObject body);

    @GET("loans")
    Call<GetLoansModel> getLoanList(@Query("agent_id") String userId);

    @POST("delete_user")
    Call<DeleteUserModel> delete_user(@Body JsonObject body);

    @GET("counts")
    Call<GetDashboardCountModel> getCounts(@Query("agent_id") String userId);

    @GET("profile")
    Call<GetProfileModel> getProfile(@Query("agent_id") String userId);

    @POST("profile")
    Call<ProfileModel> addProfile(@Body JsonObject body);

    @POST("register_device")
    Call<RegisterDeviceModel> registerDevice(@Body JsonObject body);
}
