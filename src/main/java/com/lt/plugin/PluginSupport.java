/*
 * Interface declaring no methods, usable only as a type tag.
 */
package com.lt.plugin;

public interface PluginSupport {
}
