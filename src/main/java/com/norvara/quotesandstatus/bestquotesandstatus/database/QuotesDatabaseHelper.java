/*
 * Opens a prebuilt SQLite database shipped in the assets and reads categories and quotes from it.
 * It also writes and pages a list of recently applied quotes. copyDatabaseFromAssets must run
 * before the first getReadableDatabase or getWritableDatabase. onCreate and onUpgrade are empty,
 * so otherwise the helper creates an empty file under the same name, the copy returns early
 * because the file exists, and the tables are missing. Each query method opens the database and
 * closes it again. The four SampleQuote loaders append every returned id to shownQuoteIds on the
 * SampleQuotesActivity held as context, and the Excluding variants take that string back to skip
 * quotes already shown.
 */
package com.norvara.quotesandstatus.bestquotesandstatus.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norvara.quotesandstatus.bestquotesandstatus.activity.SampleQuotesActivity;
import com.norvara.quotesandstatus.bestquotesandstatus.model.Category;
import com.norvara.quotesandstatus.bestquotesandstatus.model.CategoryItem;
import com.norvara.quotesandstatus.bestquotesandstatus.model.RecentQuote;
import com.norvara.quotesandstatus.bestquotesandstatus.model.SampleQuote;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class QuotesDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Kept for the SampleQuote loaders, which cast it to SampleQuotesActivity; with any other
     * context those methods throw ClassCastException on the first returned row.
     */
    private Context context = null;

    public QuotesDatabaseHelper(Context context) {
        // The name must match both the asset and the file that copyDatabaseFromAssets writes.
        super(context, "quotes.sqlite", null, 1);

        this.context = context;
    }

    public void copyDatabaseFromAssets(Context ctx) {
        File f = ctx.getDatabasePath("quotes.sqlite");
        // Copies only once: an existing file is kept, so a newer asset does not replace a database
        // already on the device.
        if (f.exists())
            return;

        // mkdir creates only the databases directory itself, which is enough because its parent,
        // the app's data directory, already exists.
        f.getParentFile().mkdir();

        try {
            InputStream in = ctx.getAssets().open("quotes.sqlite");
            FileOutputStream out = new FileOutputStream(f);
            int br;
            byte[] b = new byte[1024];
            // read returns -1 at end of stream, which ends the loop; each pass writes only the br
            // bytes actually read.
            while((br = in.read(b)) > 0) {
                out.write(b, 0, br);
            }
            out.flush();
            out.close();
            in.close();
        }
        catch (IOException e) { e.printStackTrace(); }
    }

    public void deleteRecentQuote(int id) {
        SQLiteDatabase db = getWritableDatabase();
        // An id that matches no row deletes nothing.
        db.execSQL("DELETE FROM recent_quotes WHERE id=" + id);
        db.close();
    }

    /**
     * Records a quote applied in the editor; added is the time in milliseconds, so the recent list
     * shows it first.
     */
    public void addRecentQuote(String quote, String author) {
        SQLiteDatabase db = getWritableDatabase();
        // Values are bound as arguments, so quote text containing quotes or commas needs no
        // escaping.
        db.execSQL("INSERT INTO recent_quotes (quote, quote_by, added) VALUES (?, ?, ?)",
                new Object[]{quote, author, System.currentTimeMillis()});
        db.close();
    }

    public ArrayList<Category> getCategories() {
        SQLiteDatabase db = getReadableDatabase();
        ArrayList<Category> list = new ArrayList<>();
        // Sorted by name; _id is read as a string.
        Cursor cursor = db.rawQuery("SELECT * FROM category ORDER BY name", null);
        if (cursor.moveToFirst()) {
            do {
                Category category = new Category();
                category.setId(cursor.getString(cursor.getColumnIndex("_id")));
                category.setName(cursor.getString(cursor.getColumnIndex("name")));
                list.add(category);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return list;
    }

    public ArrayList<SampleQuote> getQuotesByCategoryExcluding(String ids, String categoryId) {
        SQLiteDatabase db = getReadableDatabase();
        // ids arrives as a comma-joined list ending in a comma, e.g. "3,7,12,"; trimming gives
        // "3,7,12" and the clause NOT IN(3,7,12).
        ids = trimTrailingComma(ids);
        // No ORDER BY, so the 30 rows come in whatever order SQLite scans them.
        String query = "SELECT * FROM quotes WHERE _id NOT IN(" + ids + ") AND category_id=" + categoryId + " LIMIT 30";
        ArrayList<SampleQuote> list = new ArrayList<>();
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                SampleQuote sampleQuote = new SampleQuote();
                sampleQuote.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                sampleQuote.setCategoryId(cursor.getString(cursor.getColumnIndex("category_id")));
                sampleQuote.setQuote(cursor.getString(cursor.getColumnIndex("quote")));
                list.add(sampleQuote);
                SampleQuotesActivity act = (SampleQuotesActivity)context;
                // Each id is appended with a trailing comma, so shownQuoteIds grows to e.g.
                // "3,7,12,15," and the next Excluding call skips these rows too.
                act.shownQuoteIds += cursor.getString(cursor.getColumnIndex("_id")) + ",";
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return list;
    }

    public ArrayList<SampleQuote> getRandomQuotes() {
        SQLiteDatabase db = getReadableDatabase();
        ArrayList<SampleQuote> list = new ArrayList<>();
        // Up to 30 rows in random order; a table with fewer rows returns them all.
        Cursor cursor = db.rawQuery("SELECT * FROM quotes ORDER BY RANDOM() LIMIT 30", null);
        if (cursor.moveToFirst()) {
            do {
                SampleQuote sampleQuote = new SampleQuote();
                sampleQuote.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                sampleQuote.setCategoryId(cursor.getString(cursor.getColumnIndex("category_id")));
                sampleQuote.setQuote(cursor.getString(cursor.getColumnIndex("quote")));
                list.add(sampleQuote);
                SampleQuotesActivity act = (SampleQuotesActivity)context;
                act.shownQuoteIds += cursor.getString(cursor.getColumnIndex("_id")) + ",";
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return list;
    }

    public ArrayList<SampleQuote> getRandomQuotesExcluding(String ids) {
        SQLiteDatabase db = getReadableDatabase();
        ids = trimTrailingComma(ids);
        // Random order like getRandomQuotes, but skipping ids already shown; ids gets the same
        // trailing-comma trim first.
        String query = "SELECT * FROM quotes WHERE _id NOT IN(" + ids + ") ORDER BY RANDOM() LIMIT 30";
        ArrayList<SampleQuote> list = new ArrayList<>();
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                SampleQuote sampleQuote = new SampleQuote();
                sampleQuote.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                sampleQuote.setCategoryId(cursor.getString(cursor.getColumnIndex("category_id")));
                sampleQuote.setQuote(cursor.getString(cursor.getColumnIndex("quote")));
                list.add(sampleQuote);
                SampleQuotesActivity act = (SampleQuotesActivity)context;
                act.shownQuoteIds += cursor.getString(cursor.getColumnIndex("_id")) + ",";
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return list;
    }

    public ArrayList<SampleQuote> getQuotesByCategory(String categoryId) {
        SQLiteDatabase db = getReadableDatabase();
        // The first 30 rows of the category, with no exclusion.
        String query = "SELECT * FROM quotes WHERE category_id=" + categoryId + " LIMIT 30";
        ArrayList<SampleQuote> list = new ArrayList<>();
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                SampleQuote sampleQuote = new SampleQuote();
                sampleQuote.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                sampleQuote.setCategoryId(cursor.getString(cursor.getColumnIndex("category_id")));
                sampleQuote.setQuote(cursor.getString(cursor.getColumnIndex("quote")));
                list.add(sampleQuote);
                SampleQuotesActivity act = (SampleQuotesActivity)context;
                act.shownQuoteIds += cursor.getString(cursor.getColumnIndex("_id")) + ",";
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return list;
    }

    public ArrayList<RecentQuote> getRecentQuotes(int page) {
        SQLiteDatabase db = getReadableDatabase();
        ArrayList<RecentQuote> list = new ArrayList<>();
        // page starts at 1: page 1 gives LIMIT 0,30 and page 3 gives LIMIT 60,30, newest first by
        // added.
        String query = "SELECT * FROM recent_quotes ORDER BY added DESC LIMIT " + ((page - 1) * 30) + ",30";
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                list.add(new RecentQuote(cursor.getInt(cursor.getColumnIndex("id")),
                            cursor.getString(cursor.getColumnIndex("quote")),
                            cursor.getString(cursor.getColumnIndex("quote_by")))
                );
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return list;
    }

    public String getRandomQuote() {
        SQLiteDatabase db = getReadableDatabase();
        // Stays empty when the table has no rows.
        String quote = "";
        Cursor cursor = db.rawQuery("SELECT * FROM quotes ORDER BY RANDOM() LIMIT 1", null);
        if (cursor.moveToFirst()) {
            do {
                quote = cursor.getString(cursor.getColumnIndex("quote"));
                // The break stops after the first row, so the loop reads at most one quote.
                break;
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return quote;
    }

    /**
     * Empty because the tables come from the copied asset file.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    public ArrayList<CategoryItem> getCategoryItems() {
        final SQLiteDatabase db = this.getReadableDatabase();
        final Cursor cursor = db.rawQuery("select * from category ", null);
        final ArrayList<CategoryItem> arrayList = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                // Columns are read by position, 0 as the id and 1 as the name, so this depends on
                // the column order of the category table. parseInt throws NumberFormatException on
                // a non-numeric id, and rows come unsorted.
                final String name = cursor.getString(1);
                final int id = Integer.parseInt(cursor.getString(0));
                arrayList.add(new CategoryItem(id, name));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return arrayList;
    }

    /**
     * Trims a trailing comma from the right.
     *
     * @param source the source string
     */
    public String trimTrailingComma(String source) {
        // Removes one comma only: "1,2,," becomes "1,2,"; null and empty strings come back
        // unchanged.
        if (source != null && source.length() > 0 && source.charAt(source.length() - 1) == ',') {
            return source.substring(0, source.length() - 1);
        }
        return source;
    }

    public ArrayList<String> getQuoteTextsByCategory(int categoryId) {
        final SQLiteDatabase db = this.getReadableDatabase();
        // No limit, so every quote of the category is returned; column 0 is quote because it is
        // the only column selected.
        final Cursor cursor = db.rawQuery("SELECT quote FROM quotes  WHERE category_id =" + categoryId, null);
        final ArrayList<String> arrayList = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                arrayList.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return arrayList;
    }
}
