/*
 * Stand-in for ksoap2's HttpTransportSE (no registry serves ksoap2): posts the envelope to the
 * service over HTTP with its SOAPAction and reads the reply with the platform's XML parser.
 */
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

public class HttpTransportSE {

    private final String mUrl;
    private final int mTimeout;

    public HttpTransportSE(String url, int timeout) {
        mUrl = url;
        mTimeout = timeout;
    }

    public void call(String soapAction, SoapSerializationEnvelope envelope) throws Exception {
        byte[] body = envelope.toXml().getBytes(StandardCharsets.UTF_8);

        HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
        try {
            connection.setConnectTimeout(mTimeout);
            connection.setReadTimeout(mTimeout);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            // The action always gets quotes here, whereas ksoap2 sends it as given and uses a
            // quoted empty string only in place of a null one.
            connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }

            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            byte[] reply = in == null ? new byte[0] : in.readAllBytes();

            Document document = null;
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setNamespaceAware(true);
                // The reply is read whole into a DOM, not with ksoap2's pull parser.
                document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(reply));
            } catch (Exception notXml) {
                if (status < 400) throw notXml;
            }

            NodeList bodies = document == null ? null : document.getElementsByTagNameNS(SoapEnvelope.ENV, "Body");
            if (bodies == null || bodies.getLength() == 0)
                throw new IOException("HTTP " + status + " " + connection.getResponseMessage());

            envelope.parseBody((org.w3c.dom.Element) bodies.item(0));
        } finally {
            connection.disconnect();
        }
    }
}
