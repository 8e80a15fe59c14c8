/*
 * Holds a title and a player style given as an integer.
 */
package com.lt.plugin.draralio.params;

/**
 * DraraLio.shortVideo's params.
 */
public class ShortVideoParams {
    public String title;
    public int playerStyle;
}
