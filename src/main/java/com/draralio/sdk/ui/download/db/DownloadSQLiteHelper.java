/*
 * Stores download records in one SQLite table through a single shared helper. Each public data
 * method is synchronized on the instance and first calls checkInitDB, which opens the database
 * lazily; if that fails, the method returns early or returns an empty result. In practice rows are
 * keyed by package name: insert looks up the package with selectByPackage and then either inserts
 * or updates, and the update and delete methods all match on the package column. Reads map cursor
 * rows into DBEntity objects and return a blank DBEntity when nothing matches or the query throws.
 */
package com.draralio.sdk.ui.download.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class DownloadSQLiteHelper extends SQLiteOpenHelper {
  private final String table = "downad";
  /**
   * Opened lazily by checkInitDB and shared by every method that reads or writes rows.
   */
  private volatile SQLiteDatabase db;
  private static volatile DownloadSQLiteHelper helper;
  private static final String name = "downloadDB";
  /**
   * Passed to SQLiteOpenHelper; raising it makes the framework call onUpgrade with the stored and
   * new numbers on the next open.
   */
  private static int version = 1;
  /**
   * Maps "old|new" version keys to one SQL statement that onUpgrade runs.
   */
  private HashMap<String, String> upgrades = new HashMap<>();

  private DownloadSQLiteHelper(Context context) {
    super(context, name, null, version);
  }

  @Override
  public void onCreate(SQLiteDatabase sqLiteDatabase) {
    // id is an INTEGER PRIMARY KEY, so SQLite assigns it as the row id; no method here sets it.
    // The column names come from DownloadDBTable, so renaming a constant changes the schema.
    sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + table + " ("
      + DownloadDBTable.TABLE_ID.value + " INTEGER PRIMARY KEY," + DownloadDBTable.TABLE_URL.value + " TEXT,"
      + DownloadDBTable.TABLE_APP_NAME.value + " TEXT," + DownloadDBTable.TABLE_PACKAGE.value + " TEXT,"
      + DownloadDBTable.TABLE_STATE.value + " INTEGER," + DownloadDBTable.TABLE_URL_DATA.value + " TEXT,"
      + DownloadDBTable.TABLE_INSTALL_TIME.value +" INTEGER," + DownloadDBTable.TABLE_PATH.value + " TEXT)"
    );
  }

  @Override
  public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    // Going from version 1 to 2 looks up the key "1|2"; with no entry nothing runs and the
    // existing table stays as it is.
    String upgradeString =  upgrades.get("" + oldVersion + "|" + newVersion);
    if(!TextUtils.isEmpty(upgradeString) && upgradeString != null){
      sqLiteDatabase.execSQL(upgradeString);
    }
  }

  /**
   * Creates one helper per process on first call, and the class-level lock stops two threads from
   * building two helpers. Later calls ignore their context argument.
   */
  public synchronized static DownloadSQLiteHelper getInstance(Context context){
    if(helper == null){
      helper = new DownloadSQLiteHelper(context);
    }
    return helper;
  }

  @Override
  public synchronized void close() {
    // Only closes the connection; db keeps its reference, and checkInitDB reopens it because
    // isOpen then returns false.
    if(db != null && db.isOpen()){
      db.close();
    }
  }

  /**
   * Returns true once db is open, reopening it after close(). Any exception while opening is
   * printed and yields false, which every caller treats as a reason to skip its work.
   */
  public synchronized  boolean checkInitDB(){
    try{
      if(db == null || !db.isOpen()){
        db = getWritableDatabase();
      }
      return true;
    }catch (Exception e){
      e.printStackTrace();
    }
    return false;
  }

  public synchronized void insert(DBEntity entity) {
    if(!checkInitDB()){
      return;
    }
    // The lock is reentrant, so this nested synchronized call runs on the same thread. A missing
    // row comes back as a blank entity whose empty package name selects the insert branch below.
    DBEntity downadDBEntity = selectByPackage(entity.getPackageName());
    ContentValues values = new ContentValues();
    values.put(DownloadDBTable.TABLE_APP_NAME.value, entity.getAppName());
    values.put(DownloadDBTable.TABLE_URL.value, entity.getUrl());
    // Written on both the insert and the update path, so saving a package again restarts its
    // 24-hour window in selectAll.
    values.put(DownloadDBTable.TABLE_INSTALL_TIME.value, System.currentTimeMillis());
    values.put(DownloadDBTable.TABLE_PACKAGE.value, entity.getPackageName());
    values.put(DownloadDBTable.TABLE_STATE.value, entity.getState());
    values.put(DownloadDBTable.TABLE_URL_DATA.value, entity.getUrlData());
    values.put(DownloadDBTable.TABLE_PATH.value, entity.getApkPath());
    if(TextUtils.isEmpty(downadDBEntity.getPackageName())){
      db.insert(table, null, values);
    }else{
      // Overwrites all seven columns of every row whose package equals this entity's package.
      updateValues(values, DownloadDBTable.TABLE_PACKAGE.value);
    }
  }

  public synchronized DBEntity selectByUrl(String url) {
    if(!checkInitDB()){
      return new DBEntity();
    }
    Cursor cursor = null;
    DBEntity entity = new DBEntity();
    try {
      // Matches the exact URL; if several rows share it, only the first row is read.
      cursor = db.query(
        table,
        new String[] {
          DownloadDBTable.TABLE_URL.value,
          DownloadDBTable.TABLE_APP_NAME.value,
          DownloadDBTable.TABLE_INSTALL_TIME.value,
          DownloadDBTable.TABLE_PACKAGE.value,
          DownloadDBTable.TABLE_STATE.value,
          DownloadDBTable.TABLE_PATH.value,
          DownloadDBTable.TABLE_URL_DATA.value
        },
         DownloadDBTable.TABLE_URL.value + "=?", new String[] {url}, null, null, null);
      int urlDataIndex = cursor.getColumnIndex(DownloadDBTable.TABLE_URL_DATA.value);
      int installTimeIndex = cursor.getColumnIndex(DownloadDBTable.TABLE_INSTALL_TIME.value);
      int urlIndex = cursor.getColumnIndex(DownloadDBTable.TABLE_URL.value);
      int appNameIndex = cursor.getColumnIndex(DownloadDBTable.TABLE_APP_NAME.value);
      int packageIndex = cursor.getColumnIndex(DownloadDBTable.TABLE_PACKAGE.value);
      int stateIndex = cursor.getColumnIndex(DownloadDBTable.TABLE_STATE.value);
      int savePathIndex = cursor.getColumnIndex(DownloadDBTable.TABLE_PATH.value);
      if(cursor.moveToNext()){
        // The URL comes from the argument, not the cursor, because the WHERE clause makes them
        // equal.
        entity.setUrl(url);
        entity.setUrlData(cursor.getString(urlDataIndex));
        entity.setInstallTime(cursor.getLong(installTimeIndex));
        entity.setAppName(cursor.getString(appNameIndex));
        entity.setPackageName(cursor.getString(packageIndex));
        entity.setState(cursor.getInt(stateIndex));
        entity.setApkPath(cursor.getString(savePathIndex));
      }
    }catch (Throwable e){
      e.printStackTrace();
    }finally {
      if(cursor != null) {
        cursor.close();
      }
    }
    return entity;
  }

  public synchronized DBEntity selectByPackage(String packageName) {
    if(!checkInitDB()){
      return new DBEntity();
    }
    Cursor cursor = null;
    DBEntity entity = new DBEntity();
    try {
      cursor = db.query(
        table,
        new String[] {
          DownloadDBTable.TABLE_URL.value,
          DownloadDBTable.TABLE_APP_NAME.value,
          DownloadDBTable.TABLE_INSTALL_TIME.value,
          DownloadDBTable.TABLE_PACKAGE.value,
          DownloadDBTable.TABLE_STATE.value,
          DownloadDBTable.TABLE_PATH.value,
          DownloadDBTable.TABLE_URL_DATA.value
        },
        DownloadDBTable.TABLE_PACKAGE.value + "=?", new String[] {packageName}, null, null, null);
      int urlDataIndex = cursor.getColumnIndex(DownloadDBTable.TABLE_URL_DATA.value);
      int installTimeIndex = cursor.getColumnIndex(DownloadDBTable.TABLE_INSTALL_TIME.value);
      int urlIndex = cursor.getColumnIndex(DownloadDBTable.TABLE_URL.value);
      int appNameIndex = cursor.getColumnIndex(DownloadDBTable.TABLE_APP_NAME.value);
      int packageIndex = cursor.getColumnIndex(DownloadDBTable.TABLE_PACKAGE.value);
      int stateIndex = cursor.getColumnIndex(DownloadDBTable.TABLE_STATE.value);
      int savePathIndex = cursor.getColumnIndex(DownloadDBTable.TABLE_PATH.value);
      // Only the first row for the package is mapped; with no row the entity keeps its default
      // fields.
      if(cursor.moveToNext()){
        entity.setUrl(cursor.getString(urlIndex));
        entity.setUrlData(cursor.getString(urlDataIndex));
        entity.setInstallTime(cursor.getLong(installTimeIndex));
        entity.setAppName(cursor.getString(appNameIndex));
        entity.setPackageName(cursor.getString(packageIndex));
        entity.setState(cursor.getInt(stateIndex));
        entity.setApkPath(cursor.getString(savePathIndex));
      }
    }catch (Throwable e){
      e.printStackTrace();
    }finally {
      if(cursor != null) {
        cursor.close();
      }
    }
    return entity;
  }

  public synchronized ArrayList<DBEntity> selectAll() {
    ArrayList<DBEntity> entityArrayList = new ArrayList<>();
    if(!checkInitDB()){
      return entityArrayList;
    }
    Cursor cursor = null;
    try {
      // Keeps only rows whose installTime is later than now minus 86,400,000 ms. For example, at
      // now = 100,000,000 the cutoff is 13,600,000. The bound is passed as a string argument.
      cursor = db.query(table,
        new String[] {
          DownloadDBTable.TABLE_URL.value,
          DownloadDBTable.TABLE_APP_NAME.value,
          DownloadDBTable.TABLE_PACKAGE.value,
          DownloadDBTable.TABLE_STATE.value,
          DownloadDBTable.TABLE_PATH.value,
          DownloadDBTable.TABLE_URL_DATA.value
        },
        DownloadDBTable.TABLE_INSTALL_TIME.value + " >?",
        new String[] {String.valueOf(System.currentTimeMillis() - 1000 * 60L * 60 * 24)}, null, null, null);

      int urlDataIndex = cursor.getColumnIndex(DownloadDBTable.TABLE_URL_DATA.value);
      int urlIndex = cursor.getColumnIndex(DownloadDBTable.TABLE_URL.value);
      int appNameIndex = cursor.getColumnIndex(DownloadDBTable.TABLE_APP_NAME.value);
      int packageIndex = cursor.getColumnIndex(DownloadDBTable.TABLE_PACKAGE.value);
      int stateIndex = cursor.getColumnIndex(DownloadDBTable.TABLE_STATE.value);
      int savePathIndex = cursor.getColumnIndex(DownloadDBTable.TABLE_PATH.value);

      // installTime is not in the projection, so the returned entities keep DBEntity's default
      // value for it.
      while (cursor.moveToNext()){
        DBEntity entity = new DBEntity();
        entity.setUrlData(cursor.getString(urlDataIndex));
        entity.setUrl(cursor.getString(urlIndex));
        entity.setAppName(cursor.getString(appNameIndex));
        entity.setPackageName(cursor.getString(packageIndex));
        entity.setState(cursor.getInt(stateIndex));
        entity.setApkPath(cursor.getString(savePathIndex));
        entityArrayList.add(entity);
      }
    }catch (Throwable e){
      e.printStackTrace();
    }finally {
      if(cursor != null) {
        cursor.close();
      }
    }
    return entityArrayList;
  }


  public synchronized void updateValues(ContentValues values, String keyColumn) {
    if(!checkInitDB()){
      return;
    }
    // The WHERE column is always package; keyColumn only picks which entry of values supplies the
    // value to match. That entry must be present, or toString throws.
    db.update(table, values, DownloadDBTable.TABLE_PACKAGE.value + "=?", new String[] {values.get(keyColumn).toString()});
  }

  /**
   * Rewrites name, package, state, path and URL data for rows matching the entity's package; url
   * and installTime stay unchanged.
   */
  public synchronized void update(DBEntity entity) {
    if(!checkInitDB()){
      return;
    }
    ContentValues values = new ContentValues();
    values.put(DownloadDBTable.TABLE_APP_NAME.value, entity.getAppName());
    values.put(DownloadDBTable.TABLE_PACKAGE.value, entity.getPackageName());
    values.put(DownloadDBTable.TABLE_STATE.value, entity.getState());
    values.put(DownloadDBTable.TABLE_PATH.value, entity.getApkPath());
    values.put(DownloadDBTable.TABLE_URL_DATA.value, entity.getUrlData());
    db.update(table, values, DownloadDBTable.TABLE_PACKAGE.value + "=?", new String[] {entity.getPackageName()});
  }

  /**
   * Changes only the state column; if no row has packageName, nothing changes.
   */
  public synchronized void updateStateByName(int state, String packageName) {
    if(!checkInitDB()){
      return;
    }
    ContentValues values = new ContentValues();
    values.put(DownloadDBTable.TABLE_STATE.value, state);
    db.update(table, values, DownloadDBTable.TABLE_PACKAGE.value + "=?", new String[] {packageName});
  }



  public synchronized void deleteByPackage(String packageName) {
    if(!checkInitDB()){
      return;
    }
    ContentValues values = new ContentValues();
    values.put(DownloadDBTable.TABLE_PACKAGE.value, packageName);
    // Removes every row with this package name.
    db.delete(table, DownloadDBTable.TABLE_PACKAGE.value + "=?", new String[] {packageName});
  }

}
