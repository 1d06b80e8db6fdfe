/*
 * Entity that serves both as Jackson's target for the server's favourite list and as the row
 * object FavoriteDao stores. FavoriteDao.readEntity calls the five-argument constructor with its
 * arguments in table column order, and FavoriteDao's bindValues and readEntity use the getters and
 * setters.
 */
package com.fenbevex.model;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * a favourite of a user, as the server lists it and as FavoriteDao stores it. favId is "a" plus
 * the article id. id is the local row key only.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Favorite {
    /**
     * A Long rather than a long, so null can mean "not stored yet". In that case FavoriteDao binds
     * no id and SQLite assigns one.
     */
    private Long id;
    /**
     * For example, article id 12 gives the favId "a12".
     */
    private String favId;
    private String favTitle;
    private String time;
    private String userId;

    public Favorite() {
    }

    public Favorite(Long id, String favId, String favTitle, String time, String userId) {
        this.id = id;
        this.favId = favId;
        this.favTitle = favTitle;
        this.time = time;
        this.userId = userId;
    }

    @JsonIgnore
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFavId() {
        return favId;
    }

    public void setFavId(String favId) {
        this.favId = favId;
    }

    public String getFavTitle() {
        return favTitle;
    }

    public void setFavTitle(String favTitle) {
        this.favTitle = favTitle;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
