/*
 * Keeps a bundled SQLite database, copied from the raw resource R.raw.app into a file under
 * SDCard.getFilePath(), and reads localized rows from its DictionaryTable. getReadableDatabase
 * makes sure the file exists and carries user version 1. A file whose version is below 1 is
 * overwritten from the resource. getSQLiteDatabase copies only when the file is missing, then
 * opens a read-write connection. findDataById opens, queries and closes its own connection on
 * every call. cacheNativeSqLite is the one method that writes the file, and it holds the class
 * lock while it does.
 */
package com.elvirio.studio.library.manager;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.LocaleList;

import com.elvirio.studio.library.R;
import com.elvirio.studio.library.application.App;
import com.elvirio.studio.library.entity.KeyValue;
import com.elvirio.studio.library.utils.SDCard;
import com.elvirio.studio.library.utils.StringUtils;
import com.elvirio.studio.library.utils.UIHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 数据处理
 */
public class AppDataManager {
    public static final String DB_FILE_NAME = "app.sqlite";

    private static volatile AppDataManager sInstance = null;

    /**
     * Double-checked locking: the volatile field makes a second thread see a fully built instance,
     * and the lock keeps two threads from each creating one.
     */
    public static AppDataManager Instance() {
        if (sInstance == null) {
            synchronized (AppDataManager.class) {
                if (sInstance == null) {
                    sInstance = new AppDataManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns nothing; it only prepares the file. freshCopy records whether this call did the
     * copy, so a new copy is stamped version 1 without being checked. Example: an existing file at
     * version 0 is closed, overwritten with forceRefresh true, reopened and stamped 1. A file at
     * version 1 or higher is just opened and closed.
     */
    public void getReadableDatabase() {
        boolean freshCopy = false;
        File regionFile = getRegionFile();
        if (!regionFile.exists()) {
            freshCopy = true;
            cacheNativeSqLite(false);
        }
        // Checked again because cacheNativeSqLite swallows errors and deletes a partial copy, so
        // the file may still be missing here.
        if (regionFile.exists()) {
            SQLiteDatabase sqLiteDatabase = SQLiteDatabase.openDatabase(regionFile.getAbsolutePath(),
                    null, SQLiteDatabase.OPEN_READWRITE);
            if (freshCopy && sqLiteDatabase != null) {
                sqLiteDatabase.setVersion(1);
                sqLiteDatabase.close();
            } else if (sqLiteDatabase != null && sqLiteDatabase.getVersion() < 1) {
                // The connection is closed before the file is overwritten, so the copy never
                // writes under an open handle.
                sqLiteDatabase.close();
                cacheNativeSqLite(true);
                sqLiteDatabase = SQLiteDatabase.openDatabase(regionFile.getAbsolutePath(),
                        null, SQLiteDatabase.OPEN_READWRITE);
                if (sqLiteDatabase != null) {
                    sqLiteDatabase.setVersion(1);
                    sqLiteDatabase.close();
                }
            } else if (sqLiteDatabase != null) {
                sqLiteDatabase.close();
            }
        }
    }

    /**
     * Builds the path on every call and does not check whether the file exists.
     */
    public File getRegionFile() {
        return new File(SDCard.getFilePath() + "/" + DB_FILE_NAME);
    }

    /**
     * Copies R.raw.app over the database file when the file is absent or forceRefresh is true. The
     * class lock keeps two copies from writing into the same file at once. A copy that fails
     * partway is deleted, and errors are swallowed, so callers must check the file afterwards.
     */
    public void cacheNativeSqLite(boolean forceRefresh) {
        synchronized (AppDataManager.class) {
            InputStream inputStream = null;
            FileOutputStream fileOutputStream = null;
            try {
                File regionFile = getRegionFile();
                if (!regionFile.exists() || forceRefresh) {
                    inputStream = App.mContext.getResources().openRawResource(R.raw.app);
                    fileOutputStream = new FileOutputStream(regionFile);
                    int len;
                    // 1 MiB buffer; read returns -1 at end of stream, which ends the loop.
                    int bufferSize = 1024 * 1024;
                    byte[] buf = new byte[bufferSize];
                    while ((len = inputStream.read(buf)) > 0) {
                        fileOutputStream.write(buf, 0, len);
                    }
                }
            } catch (Exception e) {
                UIHelper.log("复制数据库失败了." + e.getMessage());
                // A non-null stream means the target file was already created or truncated, so
                // only then is it deleted. A failure while opening the resource leaves an existing
                // file untouched.
                if (fileOutputStream != null) {
                    getRegionFile().delete();
                }
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        UIHelper.log("关闭读取流失败了." + e.getMessage());
                    }
                }
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        UIHelper.log("关闭写入流失败了." + e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * The caller owns the returned connection and must close it. With OPEN_READWRITE and no create
     * flag, openDatabase throws if the copy failed and the file is still missing.
     */
    public SQLiteDatabase getSQLiteDatabase() {
        File db = getRegionFile();
        if (!db.exists()) {
            cacheNativeSqLite(true);
        }
        return SQLiteDatabase.openDatabase(db.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
    }


    /**
     * 根据ID 查询内容
     */
    public KeyValue findDataById(int... keyIds) {
        // On API 24 and above, takes the first entry of the user's locale list; older versions use
        // the default Locale.
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }
        String language = locale.getLanguage();
        String sql;
        String[] params;
        String la = "default";
        // Any language code containing the letters "ar" selects the "ar" rows; every other
        // language reads the "default" rows. Example: "ar" gives "ar", "en" gives "default".
        if (!StringUtils.isEmpty(language) && language.contains("ar")) {
            la = "ar";
        }
        // Two ids match on code and type. Any other count uses only the first id as keyid, and an
        // empty call throws ArrayIndexOutOfBoundsException. Example: findDataById(5, 2) queries
        // code=5 and type=2.
        if (keyIds.length == 2) {
            sql = "select * from DictionaryTable where code = ? and type = ? and locale = ?";
            params = new String[]{String.valueOf(keyIds[0]), String.valueOf(keyIds[1]), la};
        } else {
            sql = "select * from DictionaryTable where keyid = ? and locale = ?";
            params = new String[]{String.valueOf(keyIds[0]), la};
        }
        SQLiteDatabase sqLiteDatabase = getSQLiteDatabase();
        List<KeyValue> list = new ArrayList<>();
        if (sqLiteDatabase != null) {
            Cursor cursor = sqLiteDatabase.rawQuery(sql, params);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    KeyValue keyValue = new KeyValue();
                    // Columns are read by position from select *, so this relies on
                    // DictionaryTable's column order being id, key, value.
                    int keyid = cursor.getInt(0);
                    String key = cursor.getString(1);
                    String value = cursor.getString(2);
                    keyValue.setKey(key);
                    keyValue.setValue(value);
                    keyValue.setKeyId(keyid);
                    list.add(keyValue);
                }   //关闭游标
                cursor.close();
            }   //关闭数据库
            sqLiteDatabase.close();
        }
        // Only the first matching row is returned, or null when nothing matches.
        return list.size() > 0 ? list.get(0) : null;
    }
}
