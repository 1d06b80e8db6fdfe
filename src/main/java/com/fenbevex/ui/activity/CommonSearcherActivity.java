/*
 * BaseActivity subclass with a query name and value. Only the two-argument constructor sets them;
 * the no-argument constructor leaves both null.
 */
package com.fenbevex.ui.activity;

public class CommonSearcherActivity extends BaseActivity {
    private String queryName;
    private String queryValue;

    public CommonSearcherActivity() {
    }

    public CommonSearcherActivity(String queryName, String value) {
        this.queryName = queryName;
        this.queryValue = value;
    }
}
