/*
 * Marker interface with no methods; implementing it only tags a type.
 */
package com.lt.plugin;

public interface PluginMarker {
}
