/*
 * JSON bean for one partner link, plus a converter that turns a list of links into Article
 * objects. The converter lets these links go through the same list and details code as articles.
 * Jackson fills the three fields through the setters.
 */
package com.fenbevex.model;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * a link to a partner's site.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FriendLink {
    private String id;
    private String name;
    private String url;

    public FriendLink() {
    }

    /**
     * "Link" articles: the details page loads articlecontent as a URL, and the empty description
     * keeps the plain list row.
     */
    public static List<Article> convertToArticles(List<FriendLink> links) {
        // Produces one article per link, in input order. An empty list gives an empty list, and a
        // null list throws NullPointerException at the loop.
        List<Article> articles = new ArrayList<Article>();
        for (FriendLink link : links) {
            Article article = new Article();
            article.setId(link.getId());
            article.setArticlename(link.getName());
            // The type "Link" together with the URL in articlecontent marks the article as a link.
            // articleid, picture, time and writer stay null.
            article.setArticletype("Link");
            article.setArticlecontent(link.getUrl());
            article.setArticledesc("");
            articles.add(article);
        }
        return articles;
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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
