/*
 * JSON bean for one specialist of a team: picture address, name, job title and education. Jackson
 * fills it through the setters and ignores unknown fields. There is no logic beyond plain getters
 * and setters.
 */
package com.fenbevex.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * a member of a specialist team.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Specialist {
    private String imgurl;
    private String name;
    private String jobtitle;
    private String education;

    public Specialist() {
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getJobtitle() {
        return jobtitle;
    }

    public void setJobtitle(String jobtitle) {
        this.jobtitle = jobtitle;
    }

    public String getEducation() {
        return education;
    }

    public void setEducation(String education) {
        this.education = education;
    }
}
