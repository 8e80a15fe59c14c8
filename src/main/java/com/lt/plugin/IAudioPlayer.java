package com.lt.plugin;

/**
 * 音频播放器
 */

public interface IAudioPlayer extends PluginModule {
}
