package com.talvelor.lockify.retrofitModel;

public class DeleteUserModel {
    private String message;

    public String getMessage() {
        return message;
    }
}
