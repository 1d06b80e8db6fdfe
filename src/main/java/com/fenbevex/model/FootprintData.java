/*
 * Plain bean for one footprint entry. All three fields, the date included, are strings. Unlike
 * most model classes here, it carries no Jackson annotation.
 */
package com.fenbevex.model;

/**
 * one entry of the user's footprints: what was visited (type and title) on which date.
 */
public class FootprintData {
    private String date;
    private String type;
    private String title;

    public FootprintData() {
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
