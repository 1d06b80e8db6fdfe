/*
 * JSON bean for one meeting with recorded videos: its id and name. Jackson fills it through the
 * setters and ignores unknown fields.
 */
package com.fenbevex.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * a meeting with recorded videos.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VideoMeetingPlace {
    private String id;
    private String name;

    public VideoMeetingPlace() {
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
}
