package com.talvelor.lockify.retrofitModel;

public class GetLoansListModel {
    private Integer id;
    private String customer;
    private String phone;
    private String financeBy;
    private String imei;
    private String imei2;
    private String status;

    public Integer getId() {
        return id;
    }

    public String getCustomer() {
        return customer;
    }

    public String getPhone() {
        return phone;
    }

    public String getFinanceBy() {
        return financeBy;
    }

    public String getImei() {
        return imei;
    }

    public String getImei2() {
        return imei2;
    }

    public String getStatus() {
        return status;
    }
}
