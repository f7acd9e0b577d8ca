package com.talvelor.lockify.retrofitModel;

public class SignInModel {
    private String message;

    public String getMessage() {
        return message;
    }
}
