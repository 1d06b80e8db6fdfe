/*
 * JSON bean for the logged-in user, filled by Jackson with unknown fields ignored. EmptyUserInfo
 * extends it with every field null to stand for no user. Every field is a string, including age
 * and type.
 */
package com.fenbevex.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * the logged-in user. type "0" is a doctor, "1" an ordinary user.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserInfo {
    /**
     * Null for EmptyUserInfo, which is how no user being logged in can be detected.
     */
    private String id;
    private String name;
    private String nickname;
    private String age;
    private String hospital;
    private String cellphone;
    private String imgurl;
    /**
     * Compared as text: "0" means a doctor and "1" an ordinary user. Any other value, or null, is
     * neither.
     */
    private String type;

    public UserInfo() {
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

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getHospital() {
        return hospital;
    }

    public void setHospital(String hospital) {
        this.hospital = hospital;
    }

    public String getCellphone() {
        return cellphone;
    }

    public void setCellphone(String cellphone) {
        this.cellphone = cellphone;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
