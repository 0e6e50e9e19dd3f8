// Stand-in for the maker's login SDK's ApiUser: an account id and its bound social account types.
package com.rjoy.android.core;

import java.util.List;

public class ApiUser {
    public String id;
    public List<String> bindList;

    ApiUser(String id, List<String> bindList) {
        this.id = id;
        this.bindList = bindList;
    }
}
