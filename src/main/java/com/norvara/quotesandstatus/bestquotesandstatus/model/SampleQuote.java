package com.norvara.quotesandstatus.bestquotesandstatus.model;

/**
 * A row of the quotes table shown in the sample quotes list.
 */
public class SampleQuote {

    private int id;
    private String categoryId;
    private String quote;

    public void setId(int id) {
        this.id = id;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getQuote() {
        return quote;
    }

    public void setQuote(String quote) {
        this.quote = quote;
    }
}
