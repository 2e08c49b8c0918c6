package com.dranotec.heracles.hybrid.applets.request.model;

/**
 * Envelope of every platform answer: code 0 is success.
 */
public class PluginBaseModel {
    public int code;
    public String message;
}
