/*
 * Envelope that Jackson decodes every server answer into. retCode is kept as a string, so a
 * success check compares it with "200". Data is left as an untyped Object that callers convert
 * further.
 */
package com.fenbevex.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * the decoded answer of the server: {"retCode":"200","Data":...}. Data may be an object, an array
 * or a string.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Result {
    private String retCode;
    /**
     * The server's key is the capitalised "Data". Without this annotation, Jackson would look for
     * "data" and leave the field null.
     */
    @JsonProperty("Data")
    private Object data;

    public Result() {
    }

    public String getRetCode() {
        return retCode;
    }

    public void setRetCode(String retCode) {
        this.retCode = retCode;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
