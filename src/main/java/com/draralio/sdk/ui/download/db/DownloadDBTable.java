/*
 * Defines the column names of the download table; each constant's value is the literal SQL column
 * name used in queries.
 */
package com.draralio.sdk.ui.download.db;

public enum  DownloadDBTable {
    TABLE_ID("id"),
    TABLE_URL("downurl"),
    TABLE_APP_NAME("appname"),
    TABLE_PACKAGE("package"),
    TABLE_INSTALL_TIME("installTime"),
    TABLE_STATE("state"),
    TABLE_URL_DATA("urlData"),
    TABLE_PATH("apkpath");

    public String value;
    DownloadDBTable(String value){
        this.value = value;
    }
}
