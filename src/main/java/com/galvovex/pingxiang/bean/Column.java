package com.galvovex.pingxiang.bean;

import java.io.Serializable;

/** A news column as the screens pass it around (intent/argument extra "column"). */
public class Column implements Serializable {
    public int columnId;
    public String columnName;
    public int accessType;
    public String allowUserGroupID;
    public int labelID;
}
