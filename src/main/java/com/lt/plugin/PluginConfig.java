/*
 * Configuration class that declares no fields or methods.
 */
package com.lt.plugin;

public class PluginConfig {

}
