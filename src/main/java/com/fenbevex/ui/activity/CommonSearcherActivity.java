package com.fenbevex.ui.activity;

public class CommonSearcherActivity extends BaseActivity {
    private String queryName;
    private String queryValue;

    public CommonSearcherActivity(String queryName, String value) {
    }
}
