/*
 * Opens the app's SQLite file com.minotia.1.0.db at schema version 1. The first time the file is
 * created, it builds the notes table from NotesDao's column names.
 */
package com.minotia.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库创建的帮助类
 **/

public class DbHelper extends SQLiteOpenHelper {

    private static final String DATABASE = "com.minotia.1.0.db";
    private static final int VERSION = 1;

    /**
     * 备忘表结构
     * ID                 手机生成的id
     * PATH               图片存储的本地路径
     * CONTENT            说说内容
     * TYPE               便签类型
     * TIME               创建时间
     * HTML               便签实体内容
     **/
    public static final String NOTES_TABLE = "CREATE TABLE " + NotesDao.TABLE_NAME + "("
            + NotesDao.ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + NotesDao.PATH + " TEXT NOT NULL,"
            + NotesDao.CONTENT + " TEXT NOT NULL,"
            + NotesDao.TYPE + " TEXT NOT NULL,"
            + NotesDao.TIME + " TEXT NOT NULL,"
            + NotesDao.HTML + " TEXT NOT NULL"
            + ")";

    public DbHelper(Context context) {
        super(context, DATABASE, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every column except _id is NOT NULL, so an insert that leaves any of them null is
        // rejected.
        db.execSQL(NOTES_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
