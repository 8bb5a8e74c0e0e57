package com.norvara.quotesandstatus.bestquotesandstatus.model;

/**
 * A row of the category table as the sample quotes spinner uses it; the id stays a string because
 * it is placed into the category queries as text.
 */
public class Category {

    private String id;
    private String name;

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
