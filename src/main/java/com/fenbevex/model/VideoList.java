/*
 * JSON bean for one video of a list: name, cover image address, playback address vURL and
 * description. Jackson fills it through the setters and ignores unknown fields.
 */
package com.fenbevex.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * one video of a list: its cover (imgurl) and the address it plays from (vURL).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VideoList {
    private String name;
    private String imgurl;
    private String vURL;
    private String description;

    public VideoList() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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
