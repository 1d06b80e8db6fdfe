/*
 * JSON bean for one slide of a banner, filled by Jackson through the no-argument constructor and
 * the setters. The five-argument constructor builds an item by hand and leaves description null.
 * The first character of topId decides what the slide leads to.
 */
package com.fenbevex.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * one banner of a slide show. A topId starting with "a" opens an article, "v" plays vURL.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BannerItem {
    private String id;
    /**
     * Only the leading character is the selector. For example, "a12" leads to an article and "v3"
     * plays the item's vURL.
     */
    private String topId;
    private String toptitle;
    private String imgurl;
    /**
     * The address played when topId starts with "v". For article banners it may be empty or
     * unused.
     */
    private String vURL;
    private String description;

    public BannerItem() {
    }

    public BannerItem(String id, String topId, String toptitle, String imgurl, String vURL) {
        this.id = id;
        this.topId = topId;
        this.toptitle = toptitle;
        this.imgurl = imgurl;
        this.vURL = vURL;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTopId() {
        return topId;
    }

    public void setTopId(String topId) {
        this.topId = topId;
    }

    public String getToptitle() {
        return toptitle;
    }

    public void setToptitle(String toptitle) {
        this.toptitle = toptitle;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getvURL() {
        return vURL;
    }

    public void setvURL(String vURL) {
        this.vURL = vURL;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
