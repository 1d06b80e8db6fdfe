/*
 * JSON bean for one message, filled by Jackson through the setters. content keeps the encoded
 * text. getContent returns it unchanged, and getDecryptedContent decodes it with CodecUtil on
 * every call. type, replyId and targetId are all compared as strings, so for example "0" must
 * match exactly and the number 0 will not.
 */
package com.fenbevex.model;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

import unnamed.CodecUtil;

/**
 * a message: a system notice (type "0") or a message board entry (type "2"). content is
 * CodecUtil-encoded; replyId "0" is a top-level message. targetId starts with "in", "do" or "st".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MessageModel {
    private String id;
    private String sendimg;
    private String sendname;
    private String time;
    /**
     * Showing getContent instead of getDecryptedContent would display the encoded text.
     */
    private String content;
    private String replyId;
    private String type;
    /**
     * Read by its prefix, one of "in", "do" or "st". Nothing in this class parses the rest of the
     * value.
     */
    private String targetId;
    private String messagefrom;

    public MessageModel() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSendimg() {
        return sendimg;
    }

    public void setSendimg(String sendimg) {
        this.sendimg = sendimg;
    }

    public String getSendname() {
        return sendname;
    }

    public void setSendname(String sendname) {
        this.sendname = sendname;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @JsonIgnore
    public String getDecryptedContent() {
        return CodecUtil.decode(content);
    }

    public String getReplyId() {
        return replyId;
    }

    public void setReplyId(String replyId) {
        this.replyId = replyId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getMessagefrom() {
        return messagefrom;
    }

    public void setMessagefrom(String messagefrom) {
        this.messagefrom = messagefrom;
    }
}
