package com.aldatro.framework.soap.wrappers;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Base64;

/**
 * The xs: types that a .NET DataSet schema gives its columns, each turning a column's text into
 * its Java value. An unknown type keeps the text.
 */
public enum XSDDataTypes {
    STRING("xs:string"),
    BOOLEAN("xs:boolean"),
    BYTE("xs:unsignedByte"),
    SHORT("xs:short"),
    INT("xs:int"),
    LONG("xs:long"),
    DECIMAL("xs:decimal"),
    FLOAT("xs:float"),
    DOUBLE("xs:double"),
    DATETIME("xs:dateTime"),
    BASE64BINARY("xs:base64Binary");

    private final String mName;

    XSDDataTypes(String name) {
        mName = name;
    }

    public static XSDDataTypes getXSDDataType(String name) {
        for (XSDDataTypes type : values())
            if (type.mName.equalsIgnoreCase(name))
                return type;

        return STRING;
    }

    /**
     * Null stays null, and so does an empty value of any type but text.
     */
    public Object getTransformedValue(Object value) throws Exception {
        if (value == null || (this != STRING && value.toString().trim().length() == 0))
            return null;

        String text = value.toString().trim();

        switch (this) {
            case BOOLEAN:
                return Boolean.parseBoolean(text);
            case BYTE:
            case SHORT:
                return Short.parseShort(text);
            case INT:
                return Integer.parseInt(text);
            case LONG:
                return Long.parseLong(text);
            case DECIMAL:
                return new BigDecimal(text);
            case FLOAT:
                return Float.parseFloat(text);
            case DOUBLE:
                return Double.parseDouble(text);
            case DATETIME:
                // .NET writes 2020-08-11T10:30:00 with an optional fraction and zone offset
                return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(text.length() > 19 ? text.substring(0, 19) : text);
            case BASE64BINARY:
                return Base64.getDecoder().decode(text);
            default:
                return value.toString();
        }
    }
}
