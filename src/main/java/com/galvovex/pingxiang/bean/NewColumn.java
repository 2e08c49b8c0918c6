package com.galvovex.pingxiang.bean;

import java.io.Serializable;

/** A column handed to a list screen (name and id). */
public class NewColumn implements Serializable {
    public String columnName;
    public int columnID;
}
