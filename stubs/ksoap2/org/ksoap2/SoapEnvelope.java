/*
 * Stand-in for ksoap2's SoapEnvelope (no registry serves ksoap2): written for this project from
 * its callers, with only the members it uses.
 */
package org.ksoap2;

public class SoapEnvelope {

    public static final int VER11 = 110;

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public int version;

    /** The request's body element and the reply's, once a call has been made. */
    public Object bodyOut;
    public Object bodyIn;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
