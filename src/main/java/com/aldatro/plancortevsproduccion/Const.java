/*
 * Shared constants: which date button opened the picker, and the default days-before value.
 */
package com.aldatro.plancortevsproduccion;

public final class Const {

    public static final int WHAT_FECHA_DESDE = 0;
    public static final int WHAT_FECHA_HASTA = 1;

    public static final String DEFAULT_DAYS_BEFORE = "5";

}
