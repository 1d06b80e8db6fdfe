/*
 * JSON bean for one page of the live/recorded video slide show: its cover image address, the vURL
 * to play, a description and a title. Jackson fills it through the setters and skips unknown
 * fields. Unlike BannerItem, it has no id or topId.
 */
package com.fenbevex.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * one page of the live/recorded video slide show.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LiveARecordViewPage {
    private String imgurl;
    /**
     * The address the page's video plays from, kept exactly as the server sent it.
     */
    private String vURL;
    private String description;
    private String toptitle;

    public LiveARecordViewPage() {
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

    public String getToptitle() {
        return toptitle;
    }

    public void setToptitle(String toptitle) {
        this.toptitle = toptitle;
    }
}
