/*
 * A single field: the title given in the call's params.
 */
package com.lt.plugin.draralio.params;

/**
 * DraraLio.littleKuaishouVideo's params.
 */
public class LittleKuaishouParams {
    public String title;
}
