package com.talvelor.lockify.retrofitModel;

import java.util.List;

public class GetLoansModel {
    private List<GetLoansListModel> data;

    public List<GetLoansListModel> getData() {
        return data;
    }
}
