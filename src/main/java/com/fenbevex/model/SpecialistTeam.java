/*
 * JSON bean for a specialist team, filled by Jackson. convertToArticle turns a team into an
 * Article so the team can be shown wherever an article's content is shown.
 */
package com.fenbevex.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * a specialist team. content is CodecUtil-encoded HTML.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SpecialistTeam {
    private String id;
    private String name;
    private String content;

    public SpecialistTeam() {
    }

    /**
     * the article the team details page shows: the team's id, name and content.
     */
    public static Article convertToArticle(SpecialistTeam team) {
        // content is copied still encoded, as Article's own content is. articletype stays null, so
        // the article is not taken for a "Link" one. articledesc, picture and articleid also stay
        // null.
        Article article = new Article();
        article.setId(team.getId());
        article.setArticlename(team.getName());
        article.setArticlecontent(team.getContent());
        return article;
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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
