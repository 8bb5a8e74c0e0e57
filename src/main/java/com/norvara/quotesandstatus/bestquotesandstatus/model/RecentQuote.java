package com.norvara.quotesandstatus.bestquotesandstatus.model;

/**
 * A row of recent_quotes: its id, the quote and its author.
 */
public class RecentQuote {

    private final int id;
    private final String quote;
    private final String author;

    public RecentQuote(int id, String quote, String author) {
        this.id = id;
        this.quote = quote;
        this.author = author;
    }

    public int getId() {
        return id;
    }

    public String getQuote() {
        return quote;
    }

    public String getAuthor() {
        return author;
    }
}
