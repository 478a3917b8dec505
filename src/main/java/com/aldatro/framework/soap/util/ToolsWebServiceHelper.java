/*
 * Sends email through a SOAP web service. The constructor points a SoapHelper at the Tools.asmx
 * endpoint on the given host, using a fixed namespace. enviarEmail packs its four arguments into
 * named PropertyInfo entries and calls the EnviarEmail operation. The public constants give
 * callers a preference key and default host values to pass in.
 */
package com.aldatro.framework.soap.util;

import android.content.Context;

import com.aldatro.framework.soap.SoapHelper;

import java.util.ArrayList;

import org.ksoap2.serialization.PropertyInfo;

public class ToolsWebServiceHelper {

    public final static String REMOTE_HOST_PREFERENCE = "com.aldatro.framework.soap.util.ToolsWebServiceHelper.remoteHost";
    public final static String DEFAULT_REMOTE_HOST = "tools-server.example:6970";
    public final static String DEFAULT_REMOTE_PORT = "6970";
    public final static String DEFAULT_INTERNAL_REMOTE_HOST = "192.168.70.100";
    public final static String DEFAULT_EXTERNAL_REMOTE_HOST = "tools-server.example";

    private Context mContext;
    private SoapHelper mSoapHelper;

    public ToolsWebServiceHelper(Context context, String remoteHost) {
        mContext = context;

        mSoapHelper = new SoapHelper(String.format("http://%s/Tools/Tools.asmx", remoteHost), "http://www.company.example/", true);
    }

    public void enviarEmail(String asunto, String mensaje, String direccionesEnvio, boolean aplicaEstilo) throws Exception {
        ArrayList<PropertyInfo> params = new ArrayList<PropertyInfo>();

        // Each entry is added and then filled through get(n), so every index must match the order
        // of its add call. The names are sent as the SOAP property names.
        params.add(new PropertyInfo());
        params.get(0).setName("asunto");
        params.get(0).setType(String.class);
        params.get(0).setValue(asunto);

        params.add(new PropertyInfo());
        params.get(1).setName("mensaje");
        params.get(1).setType(String.class);
        params.get(1).setValue(mensaje);

        params.add(new PropertyInfo());
        params.get(2).setName("direccionesEnvio");
        params.get(2).setType(String.class);
        params.get(2).setValue(direccionesEnvio);

        params.add(new PropertyInfo());
        params.get(3).setName("aplicaEstilo");
        // The flag is typed with ksoap2's BOOLEAN_CLASS, while the other three parameters are
        // typed as String.
        params.get(3).setType(PropertyInfo.BOOLEAN_CLASS);
        params.get(3).setValue(aplicaEstilo);

        // The response is ignored, and any exception from getResponse reaches the caller.
        mSoapHelper.getResponse("EnviarEmail", params);
    }

}
