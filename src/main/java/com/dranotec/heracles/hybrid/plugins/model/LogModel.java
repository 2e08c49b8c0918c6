/*
 * A log entry: its level name and its content text.
 */
package com.dranotec.heracles.hybrid.plugins.model;

public class LogModel {
    public String level;
    public String content;
}
