package com.melterio.tetrocrate.wallpaper;

import lib.wallpaper.base.service.BaseWallpaperService;

import android.service.wallpaper.WallpaperService;

/**
 * A wallpaper service that hosts the wallpaper engine.
 */
public class Service extends BaseWallpaperService {

    /**
     * Creates a new wallpaper engine.
     */
    @Override
    public WallpaperService.Engine onCreateEngine() {
        // Returns a new engine per call, since the system may run several at once.
        return new WallpaperEngine(this);
    }
}
