/*
 * JSON bean for one hall of a meeting: its id and name. Jackson fills it through the setters and
 * ignores unknown fields.
 */
package com.fenbevex.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * a hall of a meeting.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VideoMeetingHall {
    private String id;
    private String hallname;

    public VideoMeetingHall() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getHallname() {
        return hallname;
    }

    public void setHallname(String hallname) {
        this.hallname = hallname;
    }
}
