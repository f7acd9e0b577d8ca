package com.talvelor.lockify.retrofitModel;

public class LoginModel {
    private String status;
    private String message;
    private Integer id;
    private String name;
    private String phone;
    private String shop;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getShop() {
        return shop;
    }
}
