package com.talvelor.lockify.retrofitModel;

public class GetProfileDataModel {
    private String displayPhone;
    private String email;
    private String shop;
    private String pincode;
    private String address;
    private String city;
    private String state;
    private String profilePic;
    private String paymentQr;

    public String getDisplayPhone() {
        return displayPhone;
    }

    public String getEmail() {
        return email;
    }

    public String getShop() {
        return shop;
    }

    public String getPincode() {
        return pincode;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public String getPaymentQr() {
        return paymentQr;
    }
}
