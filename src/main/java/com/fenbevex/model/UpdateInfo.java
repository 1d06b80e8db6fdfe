/*
 * JSON bean for the newest version string and its HTML description, filled by Jackson through the
 * setters. Any comparison with the installed version is left to the caller.
 */
package com.fenbevex.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * the latest version and what it brings (HTML).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UpdateInfo {
    private String version;
    private String content;

    public UpdateInfo() {
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
