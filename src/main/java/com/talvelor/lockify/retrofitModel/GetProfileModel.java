package com.talvelor.lockify.retrofitModel;

public class GetProfileModel {
    private GetProfileDataModel profile;

    public GetProfileDataModel getProfile() {
        return profile;
    }
}
