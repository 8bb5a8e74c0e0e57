package com.norvara.quotesandstatus.bestquotesandstatus.fontmodel;

/**
 * A font of assets/fonts: the name shown in the list and the file it is loaded from.
 */
public class FontItem {

    private final String fontName;
    private final String fontFile;

    public FontItem(String fontName, String fontFile, int fontType) {
        this.fontName = fontName;
        this.fontFile = fontFile;
    }

    public String getFontName() {
        return fontName;
    }

    public String getFontFile() {
        return fontFile;
    }
}
