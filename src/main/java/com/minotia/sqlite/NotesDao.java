/*
 * Reads and writes notes rows through DbHelper, mapping each Notes field to one column of the
 * notes table. Each call opens the database, does its work inside a transaction and closes the
 * database before returning, so nothing stays open between calls. Rows are keyed by the _id
 * column. saveNotes writes the id from getId, while deleteNotes and getAllNotes use the notes id
 * as a string.
 */
package com.minotia.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.minotia.bean.Notes;

import java.util.ArrayList;
import java.util.List;

/**
 * Notes实体的数据操作方式
 */

public class NotesDao {

    public static final String TABLE_NAME = "notes";

    /**
     * These names are shared with DbHelper's CREATE TABLE, so renaming one here also changes the
     * schema.
     */
    public static final String ID = "_id";
    public static final String PATH = "path";
    public static final String CONTENT = "content";
    public static final String TYPE = "type";
    public static final String TIME = "time";
    public static final String HTML = "html";

    public DbHelper dbHelper;

    public NotesDao(Context context) {
        dbHelper = new DbHelper(context);
    }

    /**
     * 保存Notes实体
     *
     * @param notes 便签实体
     */
    public void saveNotes(Notes notes) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        if (database.isOpen()) {
            database.beginTransaction();
            ContentValues contentValues = new ContentValues();
            // When an id is given, it is written explicitly instead of being left to
            // AUTOINCREMENT. A row whose id already exists is not inserted, and insert reports
            // this by returning -1 rather than throwing.
            contentValues.put(ID, notes.getId());
            contentValues.put(PATH, notes.getImagePath());
            contentValues.put(CONTENT, notes.getContent());
            contentValues.put(TYPE, notes.getTagType());
            contentValues.put(TIME, notes.getTime());
            contentValues.put(HTML, notes.getHtml());
            database.insert(TABLE_NAME, null, contentValues);
            // Marking success before endTransaction is what commits the insert; without it,
            // endTransaction rolls the insert back.
            database.setTransactionSuccessful();
            database.endTransaction();
        }
        database.close();
    }

    /**
     * 删除便签
     *
     * @param notes 便签实体
     */
    public void deleteNotes(Notes notes) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        if (database.isOpen()) {
            database.beginTransaction();
            String whereClause = ID + "=?";
            // The id is bound to the ? placeholder as a string. If no row matches, nothing is
            // deleted.
            String[] whereArgs = {notes.getNotesId()};
            database.delete(TABLE_NAME, whereClause, whereArgs);
            database.setTransactionSuccessful();
            database.endTransaction();
        }
        database.close();
    }

    /**
     * 获取所有便签数据
     */
    public List<Notes> getAllNotes() {
        List<Notes> list = new ArrayList<>();
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        if (database.isOpen()) {
            database.beginTransaction();
            // With all columns, no filter and no ORDER BY, the list holds every row in whatever
            // order SQLite returns them, and it is empty when the table is.
            Cursor cursor = database.query(TABLE_NAME, null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                Notes notes = new Notes();
                notes.setNotesId(cursor.getString(cursor.getColumnIndex(ID)));
                notes.setImagePath(cursor.getString(cursor.getColumnIndex(PATH)));
                notes.setContent(cursor.getString(cursor.getColumnIndex(CONTENT)));
                notes.setTagType(cursor.getString(cursor.getColumnIndex(TYPE)));
                notes.setTime(cursor.getString(cursor.getColumnIndex(TIME)));
                notes.setHtml(cursor.getString(cursor.getColumnIndex(HTML)));
                list.add(notes);
            }
            cursor.close();
            database.setTransactionSuccessful();
            database.endTransaction();
            database.close();
        }
        return list;
    }
}
