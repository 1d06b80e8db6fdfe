/*
 * Serializable bean for one article as the server sends it, filled by Jackson through the setters,
 * with unknown JSON fields ignored. Other model classes also build Articles by hand.
 * FriendLink.convertToArticles makes "Link" articles, and SpecialistTeam.convertToArticle fills
 * only id, name and content. Code that reads an Article must therefore allow any field to be null
 * or empty.
 */
package com.fenbevex.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * an article of a group. articledesc and articlecontent are CodecUtil-encoded, except that a
 * "Link" article holds its URL in articlecontent.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Article implements Serializable {
    /**
     * id and articleid are separate fields. The converters in FriendLink and SpecialistTeam set
     * only id, leaving articleid null.
     */
    private String id;
    private String articleid;
    private String articlename;
    private String articledesc;
    private String articlepic;
    private String articletime;
    /**
     * Compared as text. FriendLink sets it to "Link", while SpecialistTeam leaves it null.
     */
    private String articletype;
    private String articlecontent;
    private String articlewriter;

    public Article() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getArticleid() {
        return articleid;
    }

    public void setArticleid(String articleid) {
        this.articleid = articleid;
    }

    public String getArticlename() {
        return articlename;
    }

    public void setArticlename(String articlename) {
        this.articlename = articlename;
    }

    public String getArticledesc() {
        return articledesc;
    }

    public void setArticledesc(String articledesc) {
        this.articledesc = articledesc;
    }

    public String getArticlepic() {
        return articlepic;
    }

    public void setArticlepic(String articlepic) {
        this.articlepic = articlepic;
    }

    public String getArticletime() {
        return articletime;
    }

    public void setArticletime(String articletime) {
        this.articletime = articletime;
    }

    public String getArticletype() {
        return articletype;
    }

    public void setArticletype(String articletype) {
        this.articletype = articletype;
    }

    public String getArticlecontent() {
        return articlecontent;
    }

    public void setArticlecontent(String articlecontent) {
        this.articlecontent = articlecontent;
    }

    public String getArticlewriter() {
        return articlewriter;
    }

    public void setArticlewriter(String articlewriter) {
        this.articlewriter = articlewriter;
    }

    @Override
    public String toString() {
        // Prints only id, articleid, name and type. The description, picture, time, content and
        // writer are left out, so the output stays short even when the encoded body is long.
        return "Article{id=" + id + ", articleid=" + articleid + ", articlename=" + articlename
                + ", articletype=" + articletype + "}";
    }
}
