/*
 * Holds a column's name and data type name. Both are set once in the constructor and only read
 * afterwards, as DataTable's column lookups do.
 */
package com.aldatro.framework.soap.wrappers;

public class Column {

    private String mName;
    private String mDataTypeName;

    public String getName() {
        return mName;
    }

    public String getDataType() {
        return mDataTypeName;
    }

    public Column(String name, String dataTypeName) {
        mName = name;
        mDataTypeName = dataTypeName;
    }

}
