/*
 * Stand-in for ksoap2's SoapPrimitive (no registry serves ksoap2): an element of a reply that holds
 * only text.
 */
package org.ksoap2.serialization;

public class SoapPrimitive {

    private final String mValue;

    public SoapPrimitive(String value) {
        mValue = value;
    }

    @Override
    public String toString() {
        return mValue;
    }
}
