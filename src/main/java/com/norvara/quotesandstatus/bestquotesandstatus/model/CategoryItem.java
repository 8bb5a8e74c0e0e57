package com.norvara.quotesandstatus.bestquotesandstatus.model;

/**
 * A category card of the home screen: its numeric id and its name.
 */
public class CategoryItem {

    private final int id;
    private final String name;

    public CategoryItem(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
