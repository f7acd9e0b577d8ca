package com.talvelor.lockify.retrofitModel;

public class ProfileModel {
    private String status;
    private String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
