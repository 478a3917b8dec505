/*
 * Stand-in for ksoap2's SoapSerializationEnvelope (no registry serves ksoap2): writes a SOAP 1.1
 * request from a SoapObject and turns the reply's body into SoapObject and SoapPrimitive trees.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.util.Base64;

public class SoapSerializationEnvelope extends SoapEnvelope {

    /** .NET services read the parameters in the method's namespace. */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(SoapObject soapObject) {
        bodyOut = soapObject;
    }

    /**
     * The first child of the reply's element (the method's result), or null for a method that
     * returns nothing.
     */
    public Object getResponse() {
        SoapObject body = (SoapObject) bodyIn;
        return body == null || body.getPropertyCount() == 0 ? null : body.getProperty(0);
    }

    /** The request document for the call of bodyOut. */
    public String toXml() {
        SoapObject request = (SoapObject) bodyOut;
        String namespace = request.getNamespace(), method = request.getName();
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml.append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\"><soap:Body>");
        String tag = dotNet ? method : "n0:" + method;
        xml.append('<').append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"").append(escape(namespace)).append("\">");
        for (int i = 0; i < request.getPropertyCount(); i++) {
            PropertyInfo parameter = request.getPropertyInfo(i);
            Object value = parameter.getValue();
            if (value == null)
                continue;
            String text = value instanceof byte[] ? Base64.getEncoder().encodeToString((byte[]) value) : value.toString();
            xml.append('<').append(parameter.getName()).append('>').append(escape(text)).append("</").append(parameter.getName()).append('>');
        }
        return xml.append("</").append(tag).append("></soap:Body></soap:Envelope>").toString();
    }

    /** Reads the reply's Body element: a fault becomes an exception with the server's message. */
    public void parseBody(Element body) throws IOException {
        Element response = firstElement(body);
        if (response != null && "Fault".equals(response.getLocalName())) {
            Element faultString = firstElement(response, "faultstring");
            // Throws during parsing, so the fault comes out of HttpTransportSE.call itself; ksoap2
            // instead stores the fault in bodyIn as a SoapFault (an IOException whose message is
            // the faultstring) and throws it only from getResponse.
            throw new IOException(faultString != null ? faultString.getTextContent() : "SOAP fault");
        }
        bodyIn = response == null ? null : read(response);
    }

    private static Object read(Element element) {
        if (firstElement(element) == null && element.getTextContent().length() > 0)
            return new SoapPrimitive(element.getTextContent());

        SoapObject soapObject = new SoapObject(element.getNamespaceURI(), element.getLocalName());
        for (int i = 0; i < element.getAttributes().getLength(); i++) {
            Node attribute = element.getAttributes().item(i);
            if (!"http://www.w3.org/2000/xmlns/".equals(attribute.getNamespaceURI()))
                soapObject.addAttribute(attribute.getLocalName(), attribute.getNodeValue());
        }
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling())
            if (child instanceof Element)
                soapObject.addProperty(child.getLocalName(), read((Element) child));

        return soapObject;
    }

    private static Element firstElement(Element parent) {
        return firstElement(parent, null);
    }

    private static Element firstElement(Element parent, String localName) {
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling())
            if (child instanceof Element && (localName == null || localName.equals(child.getLocalName())))
                return (Element) child;

        return null;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
