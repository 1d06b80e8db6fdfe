/*
 * JSON bean with the support contact details (phone, mail, company address and homepage), filled
 * by Jackson through the setters. Unknown fields in the server's answer are skipped. toString
 * prints all four values, which is useful when logging the parsed answer.
 */
package com.fenbevex.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CustomerService {
    private String supportphone;
    private String supportmail;
    private String companyadd;
    private String companyhomepage;

    public CustomerService() {
    }

    public String getSupportphone() {
        return supportphone;
    }

    public void setSupportphone(String supportphone) {
        this.supportphone = supportphone;
    }

    public String getSupportmail() {
        return supportmail;
    }

    public void setSupportmail(String supportmail) {
        this.supportmail = supportmail;
    }

    public String getCompanyadd() {
        return companyadd;
    }

    public void setCompanyadd(String companyadd) {
        this.companyadd = companyadd;
    }

    public String getCompanyhomepage() {
        return companyhomepage;
    }

    public void setCompanyhomepage(String companyhomepage) {
        this.companyhomepage = companyhomepage;
    }

    @Override
    public String toString() {
        // Lists the four fields in a fixed order. A field the server did not send prints as
        // "null".
        return "CustomerService{supportphone=" + supportphone + ", supportmail=" + supportmail
                + ", companyadd=" + companyadd + ", companyhomepage=" + companyhomepage + "}";
    }
}
