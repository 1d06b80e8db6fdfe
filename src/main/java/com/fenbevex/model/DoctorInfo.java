/*
 * JSON bean for one doctor's profile: id, name, hospital, job title, picture address and a
 * self-description. Jackson fills it through the setters and ignores unknown fields. There is no
 * logic beyond plain getters and setters.
 */
package com.fenbevex.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * a doctor. selfDesc is CodecUtil-encoded HTML.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DoctorInfo {
    private String id;
    private String name;
    private String hospital;
    private String jobTitle;
    private String imgurl;
    /**
     * getSelfDesc returns the value exactly as stored, still encoded. Unlike Comment and
     * MessageModel, this class has no decoding getter, so decoding is up to the caller.
     */
    private String selfDesc;

    public DoctorInfo() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHospital() {
        return hospital;
    }

    public void setHospital(String hospital) {
        this.hospital = hospital;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getSelfDesc() {
        return selfDesc;
    }

    public void setSelfDesc(String selfDesc) {
        this.selfDesc = selfDesc;
    }
}
