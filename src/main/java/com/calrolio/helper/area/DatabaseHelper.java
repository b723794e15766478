/*
 * Hands out SQLite databases by file name through a singleton that init must set first.
 * openDatabase creates one SQLiteOpenHelper per file on first use and counts each open.
 * closeDatabase lowers that count, and when it reaches zero it closes the helper and forgets it.
 * The area database, chosen by a null or empty name, is filled on creation by running the bundled
 * SQL script one statement at a time.
 */
package com.calrolio.helper.area;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * 数据库管理。空名称表示地区库：首次打开时由 assets 中随应用发布的 area.sql 建表并写入数据。
 * 每次 openDatabase 占用一次连接，closeDatabase 释放一次；最后一个使用者释放后才真正关闭。
 */
public class DatabaseHelper {

    /** 地区库的文件名 */
    private static final String AREA_DB_NAME = "area.db";
    /** 地区库的建表及数据脚本（assets） */
    private static final String AREA_SCRIPT = "area.sql";
    private static final int DB_VERSION = 1;

    /**
     * Null until init runs, so getInstance returns null before then.
     */
    private static DatabaseHelper instance;

    private final Context context;
    /**
     * Both maps are keyed by the resolved file name, so null, "" and "area.db" share one entry.
     */
    private final Map<String, SQLiteOpenHelper> helpers = new HashMap<>();
    private final Map<String, Integer> refCounts = new HashMap<>();

    private DatabaseHelper(Context context) {
        this.context = context;
    }

    public static synchronized void init(Application application) {
        // A call with the same Application keeps the existing instance and its open helpers; a
        // different Application starts with fresh maps.
        if (instance == null || instance.context != application) {
            instance = new DatabaseHelper(application);
        }
    }

    public static DatabaseHelper getInstance() {
        return instance;
    }

    /**
     * 打开数据库（已打开时沿用），占用一次连接
     */
    public synchronized SQLiteDatabase openDatabase(String name) {
        String fileName = fileName(name);
        SQLiteOpenHelper helper = helpers.get(fileName);
        if (helper == null) {
            helper = new ScriptOpenHelper(context, fileName, AREA_DB_NAME.equals(fileName) ? AREA_SCRIPT : null);
            helpers.put(fileName, helper);
        }
        SQLiteDatabase database = helper.getReadableDatabase();
        Integer count = refCounts.get(fileName);
        // Example: two opens give a count of 2. The first close lowers it to 1, and the second
        // removes the entry and closes the helper.
        refCounts.put(fileName, count == null ? 1 : count + 1);
        return database;
    }

    /**
     * 释放一次连接；没有使用者时关闭数据库
     */
    public synchronized void closeDatabase(String name) {
        String fileName = fileName(name);
        Integer count = refCounts.get(fileName);
        // A close without a matching open is ignored.
        if (count == null) {
            return;
        }
        if (count > 1) {
            refCounts.put(fileName, count - 1);
        } else {
            refCounts.remove(fileName);
            // Closing also removes the helper, so the next open builds a new one.
            helpers.remove(fileName).close();
        }
    }

    private static String fileName(String name) {
        return TextUtils.isEmpty(name) ? AREA_DB_NAME : name;
    }

    /**
     * 创建数据库时执行 assets 中的脚本：每条语句以行尾的分号结束，"--" 开头的行是注释
     */
    private static class ScriptOpenHelper extends SQLiteOpenHelper {
        private final Context context;
        private final String script;

        ScriptOpenHelper(Context context, String fileName, String script) {
            super(context, fileName, null, DB_VERSION);
            this.context = context;
            this.script = script;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            if (script == null) {
                return;
            }
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        context.getAssets().open(script), Charset.forName("UTF-8")));
                try {
                    StringBuilder statement = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // Lines are trimmed, so a statement ends only where a semicolon is the
                        // last character of a line. Text after the last such line is never run.
                        line = line.trim();
                        if (line.isEmpty() || line.startsWith("--")) {
                            continue;
                        }
                        // The newline keeps the last word of one line from joining the first word
                        // of the next.
                        statement.append(line).append('\n');
                        if (line.endsWith(";")) {
                            db.execSQL(statement.toString());
                            statement.setLength(0);
                        }
                    }
                } finally {
                    reader.close();
                }
            } catch (IOException e) {
                // 脚本读不到时建库失败，下次打开会重试
                throw new RuntimeException("无法读取 " + script, e);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // 只有第 1 版，无需升级
        }
    }
}
