/*
 * Stores collected info rows in a local SQLite database and serves listing, insertion, pruning and
 * per-type summaries over them. A single DbManager exists per process. Every query goes through
 * the static db handle that get() opens, and get() reopens it when it is null or closed, so
 * callers must obtain the manager through get(). Pruning applies each type's InfoConfiguration:
 * age-based deletion first, then removal of the oldest rows beyond the keep-last count.
 */
package com.sysabex.idpool.android.sdk.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sysabex.idpool.android.sdk.IdPool;
import com.sysabex.idpool.android.sdk.core.Util;
import com.sysabex.idpool.android.sdk.core.info.Info;
import com.sysabex.idpool.android.sdk.core.info.InfoConfiguration;
import com.sysabex.idpool.android.sdk.core.info.InfoSummary;
import com.sysabex.idpool.android.sdk.core.info.InfoType;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class DbManager extends SQLiteOpenHelper {

    /**
     * Any change in this number, up or down, makes the helper call onUpgrade or onDowngrade, and
     * both drop and recreate the schema, so all stored rows are lost.
     */
    public static final int DATABASE_VERSION = 3;

    public static final String DATABASE_NAME = "IdPool.db";

    public static final String SQL_CREATE_TABLE_INFO = "create table " + DbContract.InfoEntry.TABLE_NAME + "(\n" +
            "   " + DbContract.InfoEntry.COLUMN_NAME_INFO_CODE + " text primary key,\n" +
            "   " + DbContract.InfoEntry.COLUMN_NAME_INFO_TYPE + " text,\n" +
            "   " + DbContract.InfoEntry.COLUMN_NAME_INFO + " text,\n" +
            "   " + DbContract.InfoEntry.COLUMN_NAME_INFO_CREATE_DATE + " integer,\n" +
            "   " + DbContract.InfoEntry.COLUMN_NAME_INFO_STATUS + " text\n" +
            ")";

    public static final String SQL_CREATE_VIEW_INFO_SUMMARY = "create view " + DbContract.InfoSummary.VIEW_NAME + " as \n" +
            "   select \n" +
            "       " + DbContract.InfoEntry.COLUMN_NAME_INFO_TYPE + ",\n" +
            "       count(*) as " + DbContract.InfoSummary.COLUMN_NAME_INFO_COUNT + ",\n" +
            "       min(" + DbContract.InfoEntry.COLUMN_NAME_INFO_CREATE_DATE + ") as " + DbContract.InfoSummary.COLUMN_NAME_MIN_CREATE_DATE + ",\n" +
            "       max(" + DbContract.InfoEntry.COLUMN_NAME_INFO_CREATE_DATE + ") as " + DbContract.InfoSummary.COLUMN_NAME_MAX_CREATE_DATE + "\n" +
            "   from " + DbContract.InfoEntry.TABLE_NAME + "\n" +
            "   group by \n" +
            "       " + DbContract.InfoEntry.COLUMN_NAME_INFO_TYPE;

    public static final String SQL_DROP_TABLE_INFO = "drop table if exists " + DbContract.InfoEntry.TABLE_NAME;
    public static final String SQL_DROP_VIEW_INFO_SUMMARY = "drop view if exists " + DbContract.InfoSummary.VIEW_NAME;

    public static SQLiteDatabase db;

    /**
     * Initialization-on-demand holder: INSTANCE is built the first time Holder is touched, so
     * IdPool.context() must return a usable context by the first get() call.
     */
    public static class Holder {
        public static final DbManager INSTANCE = new DbManager(IdPool.context());
    }

    public static DbManager get() {
        // Reopens the handle after getInfoSummary() has closed it; opening also runs onCreate or
        // onUpgrade as needed.
        if (db == null || !db.isOpen()) {
            db = Holder.INSTANCE.getWritableDatabase();
        }
        return Holder.INSTANCE;
    }

    private DbManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_TABLE_INFO);
        db.execSQL(SQL_CREATE_VIEW_INFO_SUMMARY);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(SQL_DROP_TABLE_INFO);
        db.execSQL(SQL_DROP_VIEW_INFO_SUMMARY);
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * Returns rows oldest first, because the query orders by create date ascending; a null type
     * selects every row. The status column is never read here and never written by insertInfoList.
     */
    private List<Info> getInfoList(InfoType infoType) {

        String[] columns = {
                DbContract.InfoEntry.COLUMN_NAME_INFO_TYPE,
                DbContract.InfoEntry.COLUMN_NAME_INFO_CREATE_DATE,
                DbContract.InfoEntry.COLUMN_NAME_INFO_CODE,
                DbContract.InfoEntry.COLUMN_NAME_INFO
        };

        String selection = null;
        String[] selectionArgs = null;

        if (infoType != null) {
            selection = DbContract.InfoEntry.COLUMN_NAME_INFO_TYPE + " = ?\n";
            selectionArgs = new String[]{infoType.name()};
        }

        Cursor c = db.query(
                DbContract.InfoEntry.TABLE_NAME,
                columns,
                selection,
                selectionArgs,
                null,
                null,
                DbContract.InfoEntry.COLUMN_NAME_INFO_CREATE_DATE
        );

        List<Info> result = new ArrayList<>();

        while (c.moveToNext()) {
            Info info = new Info();
            // Stored names that are no longer in InfoType come back as a null type, because
            // parseInfoType catches the failed lookup.
            info.setInfoType(InfoType.parseInfoType(c.getString(c.getColumnIndex(DbContract.InfoEntry.COLUMN_NAME_INFO_TYPE))));
            info.setInfoCreateDate(new Date(c.getLong(c.getColumnIndex(DbContract.InfoEntry.COLUMN_NAME_INFO_CREATE_DATE))));
            info.setInfoCode(c.getString(c.getColumnIndex(DbContract.InfoEntry.COLUMN_NAME_INFO_CODE)));
            info.setInfo(c.getString(c.getColumnIndex(DbContract.InfoEntry.COLUMN_NAME_INFO)));
            result.add(info);
        }

        c.close();

        return result;

    }

    public List<Info> getInfoList() {
        return getInfoList(null);
    }

    public void insertInfoList(List<Info> infoList) {

        for (Info info : infoList) {

            ContentValues values = new ContentValues();
            values.put(DbContract.InfoEntry.COLUMN_NAME_INFO_TYPE, info.getInfoType().name());
            values.put(DbContract.InfoEntry.COLUMN_NAME_INFO_CREATE_DATE, info.getInfoCreateDate().getTime());
            values.put(DbContract.InfoEntry.COLUMN_NAME_INFO_CODE, info.getInfoCode());
            values.put(DbContract.InfoEntry.COLUMN_NAME_INFO, info.getInfo());

            // Each Info needs a non-null type and create date. insert returns -1 rather than
            // throwing on failure, so a repeated INFO_CODE keeps the first row and the loop
            // continues.
            db.insert(DbContract.InfoEntry.TABLE_NAME, null, values);

        }

    }

    public void deleteInfo(List<Info> infoList) {

        // Required: with no elements the placeholder string is empty, substring(0, -2) would
        // throw, and in() would not be valid SQL.
        if (infoList.size() == 0) {
            return;
        }

        // ?, ?, ..., ?
        String whereClause = new String(new char[infoList.size()]).replace("\0", "?, ");

        // For three items the NUL characters become '?, ?, ?, '. Trimming the last two characters
        // leaves '?, ?, ?', which gives INFO_CODE in(?, ?, ?) with one bound code per placeholder.
        whereClause = DbContract.InfoEntry.COLUMN_NAME_INFO_CODE + " in(" + whereClause.substring(0, whereClause.length() - 2) + ")";

        String[] whereArgs = new String[infoList.size()];

        for (int i = 0; i < infoList.size(); i++) {
            whereArgs[i] = infoList.get(i).getInfoCode();
        }

        db.delete(DbContract.InfoEntry.TABLE_NAME, whereClause, whereArgs);

    }

    private void deleteStaleInfo(InfoConfiguration infoConfiguration) {

        long staleAfter = infoConfiguration.getStaleAfter();

        if (staleAfter == -1) {
            return;
        }

        // Example: now 10,000 and staleAfter 3,000 give a cutoff of 7,000, which deletes a row
        // created at 6,999 and keeps one created at 7,000.
        long expireBeforeTimeInMillis = Util.getCurrentTimeMillis() - staleAfter;

        String whereClause = DbContract.InfoEntry.COLUMN_NAME_INFO_TYPE + " = ?" +
                "\n and " + DbContract.InfoEntry.COLUMN_NAME_INFO_CREATE_DATE + " < ?";

        String[] whereArgs = new String[]{infoConfiguration.getInfoType().name(), String.valueOf(expireBeforeTimeInMillis)};

        db.delete(DbContract.InfoEntry.TABLE_NAME, whereClause, whereArgs);

    }

    /**
     * Deletes all but the newest keepLast rows of one type; -1 turns this off and 0 deletes every
     * row of that type.
     */
    private void deleteUnkeptInfo(InfoConfiguration infoConfiguration) {

        long lastKeep = infoConfiguration.getKeepLast();

        if (lastKeep == -1) {
            return;
        }

        List<Info> infoList = getInfoList(infoConfiguration.getInfoType());

        // Oldest entries stay in the list to be deleted, the newest ones are taken out
        for (Iterator<Info> iterator = infoList.iterator(); iterator.hasNext();) {

            iterator.next();

            // The counter rises for each element left in the list, while the size drops for each
            // removed one. Example: with 5 rows and keepLast 2, three elements stay as the counter
            // reaches 5, then 5 > 5 fails and the last two are removed, so the 3 oldest are
            // deleted.
            if (infoList.size() > lastKeep) {
                lastKeep++;
            } else {
                iterator.remove();
            }

        }

        deleteInfo(infoList);

    }

    public void deleteUnwantedInfo(List<InfoConfiguration> infoConfigurationList) {

        for (InfoConfiguration infoConfiguration : infoConfigurationList) {

            // Stale rows go first, so the keep-last count applies only to rows that survived the
            // age check.
            deleteStaleInfo(infoConfiguration);
            deleteUnkeptInfo(infoConfiguration);

        }

    }

    /**
     * Returns one entry per INFO_TYPE present in the table, with its row count and its oldest and
     * newest create dates; types with no rows yield no entry.
     */
    public List<InfoSummary> getInfoSummary() {

        String[] columns = {
                DbContract.InfoSummary.COLUMN_NAME_INFO_TYPE,
                DbContract.InfoSummary.COLUMN_NAME_INFO_COUNT,
                DbContract.InfoSummary.COLUMN_NAME_MIN_CREATE_DATE,
                DbContract.InfoSummary.COLUMN_NAME_MAX_CREATE_DATE
        };

        Cursor c = db.query(
                DbContract.InfoSummary.VIEW_NAME,
                columns,
                null,
                null,
                null,
                null,
                null
        );

        List<InfoSummary> result = new ArrayList<>();

        while (c.moveToNext()) {
            InfoSummary infoSummary = new InfoSummary();
            infoSummary.setInfoType(InfoType.parseInfoType(c.getString(c.getColumnIndex(DbContract.InfoSummary.COLUMN_NAME_INFO_TYPE))));
            infoSummary.setInfoCount(c.getInt(c.getColumnIndex(DbContract.InfoSummary.COLUMN_NAME_INFO_COUNT)));
            infoSummary.setMinInfoDate(new Date(c.getLong(c.getColumnIndex(DbContract.InfoSummary.COLUMN_NAME_MIN_CREATE_DATE))));
            infoSummary.setMaxInfoDate(new Date(c.getLong(c.getColumnIndex(DbContract.InfoSummary.COLUMN_NAME_MAX_CREATE_DATE))));
            result.add(infoSummary);
        }

        c.close();
        // Closes the shared handle, so the next caller has to go through get() to reopen it before
        // any other query here.
        db.close();

        return result;

    }

}
