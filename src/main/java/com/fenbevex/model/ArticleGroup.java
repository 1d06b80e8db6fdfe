/*
 * Serializable holder for one block of articles: its group number, its name and the color resource
 * of its title. All three are set once in the constructor, and there are no setters.
 */
package com.fenbevex.model;

import java.io.Serializable;

/**
 * a block of articles. titlecolor is a color resource id.
 */
public class ArticleGroup implements Serializable {
    private int articlegroup;
    private String groupname;
    /**
     * Holds a resource id, not a color value, so it has to be resolved through the app's resources
     * before it is drawn.
     */
    private int titlecolor;

    public ArticleGroup(int articlegroup, String groupname, int titlecolor) {
        this.articlegroup = articlegroup;
        this.groupname = groupname;
        this.titlecolor = titlecolor;
    }

    public int getArticlegroup() {
        return articlegroup;
    }

    public String getGroupname() {
        return groupname;
    }

    public int getTitlecolor() {
        return titlecolor;
    }
}
