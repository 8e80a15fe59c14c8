/*
 * A single field: the id of the video to play.
 */
package com.lt.plugin.draralio.params;

/**
 * DraraLio.play's params.
 */
public class PlayParams {
    public String videoId;
}
