/*
 * FileProvider subclass that adds no behaviour and inherits all of its logic from the support
 * library class.
 */
package com.lt.plugin;

import android.support.v4.content.FileProvider;

public class YMFileProvider extends FileProvider{

}
