/*
 * JSON bean for a comment or a reply, also used as a divider row between comment lists. Jackson
 * fills the plain fields through the setters. The content is only read back decoded, through
 * getDecryptContent, and divider rows come only from createDiv.
 */
package com.fenbevex.model;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

import unnamed.CodecUtil;

/**
 * a comment of the user, or a reply to one. replyid "0" is the user's own comment. A divider row
 * only separates the lists of comments and shows a time.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Comment {
    private String targetid;
    private String time;
    private String name;
    private String title;
    private String content;
    private String replyid;
    /**
     * Always false for objects Jackson creates, because isDivider is ignored for JSON. Only
     * createDiv sets it to true.
     */
    private boolean divider;

    public Comment() {
    }

    /**
     * a divider row carrying this comment's time.
     */
    public Comment createDiv() {
        // The divider copies only time. Every other field stays null, so code that draws a divider
        // row can read nothing but getTime.
        Comment div = new Comment();
        div.divider = true;
        div.time = time;
        return div;
    }

    @JsonIgnore
    public boolean isDivider() {
        return divider;
    }

    public String getTargetid() {
        return targetid;
    }

    public void setTargetid(String targetid) {
        this.targetid = targetid;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @JsonIgnore
    public String getDecryptContent() {
        return CodecUtil.decode(content);
    }

    public String getReplyid() {
        return replyid;
    }

    public void setReplyid(String replyid) {
        this.replyid = replyid;
    }
}
