/*
 * Holder of one banner row that CsvLoadTask fills and MessageHandler shows.
 */
package com.velvolix.android.lunalunalite.data.model;

/**
 * One row of the banner CSV.
 */
public class CsvBanner {

    /**
     * 0 opens the link in the app, 1 in the browser, 2 has no link.
     */
    public int linkType;
    public String linkUrl;
    public String message;
}
