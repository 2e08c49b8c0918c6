/*
 * Upload request: target url, file path, HTTP method and content type.
 */
package com.dranotec.heracles.hybrid.plugins.model;

public class UploaderModel {
    public String url;
    public String filepath;
    public String method;
    public String contentType;
}
