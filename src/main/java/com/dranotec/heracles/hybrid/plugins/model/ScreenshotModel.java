package com.dranotec.heracles.hybrid.plugins.model;

/**
 * filepath is relative to the applet's www folder.
 */
public class ScreenshotModel {
    public String filepath;
}
