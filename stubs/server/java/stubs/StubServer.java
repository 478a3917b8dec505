/*
 * Stand-in server for the company's SOAP services (stubs/, not part of the app): the JDK's HTTP
 * server answering .NET-style SOAP 1.1 on this machine. Each service computes its answers from
 * the plain data files in stubs/server/data; what a call changes lives in memory until it stops.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class StubServer {

    public static final int DEFAULT_PORT = 6970;
    public static final Path DEFAULT_DATA = Path.of("stubs", "server", "data");

    /** One SOAP service: a method's name and its parameters by name give its result. */
    public interface SoapService {
        Object call(String method, Map<String, String> parameters) throws Exception;
    }

    /** A .NET DataSet with one table: columns with their xs: types, and rows (a missing value is null). */
    public static class DataSet {
        public final LinkedHashMap<String, String> columns = new LinkedHashMap<>();
        public final List<Map<String, String>> rows = new ArrayList<>();
    }

    /** A serialized object: its element name and its fields in order. */
    public static class Obj {
        public final String name;
        public final Map<String, String> fields;

        public Obj(String name, Map<String, String> fields) {
            this.name = name;
            this.fields = fields;
        }
    }

    private final HttpServer mServer;
    private final Map<String, String> mNamespaces = new LinkedHashMap<>();
    private final Map<String, SoapService> mServices = new LinkedHashMap<>();
    private HttpsPages mPages;

    public final DataBaseSyncService dataBaseSync;
    public final ErpProxyService erpProxy;
    public final ToolsService tools = new ToolsService();

    private StubServer(int port, Path data) throws IOException {
        dataBaseSync = new DataBaseSyncService(data);
        service("/DataBaseSync/DataBaseSync.asmx", "http://www.company.example/", dataBaseSync);
        erpProxy = new ErpProxyService(data);
        service("/ERPAgroDataBaseProxy/ERPAgroDataBaseProxy.asmx", "http://www.erp-namespace.example/", erpProxy);
        service("/Tools/Tools.asmx", "http://www.company.example/", tools);
        // the file service's folder starts empty on each start
        service("/FileTransfer/FileTransfer.asmx", "http://www.company.example/", new FileTransferService(Files.createTempDirectory("stub-files")));

        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", this::handle);
    }

    /** Starts the services on 127.0.0.1:6970 with the data of stubs/server/data. */
    public static StubServer start() throws IOException {
        StubServer server = new StubServer(DEFAULT_PORT, DEFAULT_DATA);
        server.mServer.start();
        return server;
    }

    /** Also serves the outside pages of the start, on 127.0.0.1:443. */
    public StubServer withPages() throws Exception {
        mPages = new HttpsPages(dataBaseSync.applications);
        return this;
    }

    public void stop() {
        mServer.stop(0);
        if (mPages != null)
            mPages.stop();
    }

    /** Puts a service at a path, or replaces the one there. */
    public void service(String path, String namespace, SoapService service) {
        mNamespaces.put(path, namespace);
        mServices.put(path, service);
    }

    public SoapService service(String path) {
        return mServices.get(path);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        SoapService service = mServices.get(path);
        int status = 200;
        String body;
        try {
            if (service == null) {
                status = 404;
                body = "No service at " + path;
            } else {
                Element request = body(exchange.getRequestBody().readAllBytes());
                Map<String, String> parameters = new LinkedHashMap<>();
                for (Node child = request.getFirstChild(); child != null; child = child.getNextSibling())
                    if (child instanceof Element)
                        parameters.put(child.getLocalName(), child.getTextContent());
                // The method comes from the local name of the body's first element, and each
                // parameter is the text of a child element. The SOAPAction header, which an ASMX
                // service routes on by default, is never read. Neither the namespace nor the HTTP
                // verb is checked, so a GET or an empty body parses to nothing and ends in the
                // fault below, where ASMX would show its help page.
                String method = request.getLocalName();
                body = envelope("<" + method + "Response xmlns=\"" + mNamespaces.get(path) + "\">"
                        + result(method + "Result", service.call(method, parameters)) + "</" + method + "Response>");
            }
        } catch (Exception e) {
            status = 500;
            // The fault string is only the exception's message, and the text "null" when it has
            // none. An ASMX service puts its own "Server was unable to process request." text
            // ahead of the message.
            body = envelope("<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + escape(String.valueOf(e.getMessage()))
                    + "</faultstring></soap:Fault>");
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Element body(byte[] request) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element envelope = factory.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(request)).getDocumentElement();
        Element body = (Element) envelope.getElementsByTagNameNS("http://schemas.xmlsoap.org/soap/envelope/", "Body").item(0);
        for (Node child = body.getFirstChild(); child != null; child = child.getNextSibling())
            if (child instanceof Element)
                return (Element) child;
        throw new IOException("The SOAP body is empty");
    }

    private static String envelope(String content) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body>" + content + "</soap:Body></soap:Envelope>";
    }

    @SuppressWarnings("unchecked")
    private static String result(String tag, Object value) {
        if (value == null)
            return "";
        if (value instanceof DataSet)
            return element(tag, dataSet((DataSet) value));
        if (value instanceof Obj)
            return element(tag, fields(((Obj) value).fields));
        if (value instanceof List) {
            StringBuilder items = new StringBuilder();
            for (Obj item : (List<Obj>) value)
                items.append(element(item.name, fields(item.fields)));
            return element(tag, items.toString());
        }
        return element(tag, escape(value.toString()));
    }

    private static String fields(Map<String, String> fields) {
        StringBuilder xml = new StringBuilder();
        fields.forEach((name, value) -> {
            if (value != null)
                xml.append(element(name, escape(value)));
        });
        return xml.toString();
    }

    /** The schema, then the diffgram, as .NET writes a DataSet. */
    private static String dataSet(DataSet dataSet) {
        StringBuilder xml = new StringBuilder("<xs:schema id=\"NewDataSet\" xmlns=\"\" xmlns:xs=\"http://www.w3.org/2001/XMLSchema\""
                + " xmlns:msdata=\"urn:schemas-microsoft-com:xml-msdata\"><xs:element name=\"NewDataSet\" msdata:IsDataSet=\"true\">"
                + "<xs:complexType><xs:choice minOccurs=\"0\" maxOccurs=\"unbounded\"><xs:element name=\"Table\"><xs:complexType><xs:sequence>");
        dataSet.columns.forEach((name, type) ->
                xml.append("<xs:element name=\"").append(name).append("\" type=\"").append(type).append("\" minOccurs=\"0\"/>"));
        xml.append("</xs:sequence></xs:complexType></xs:element></xs:choice></xs:complexType></xs:element></xs:schema>");
        xml.append("<diffgr:diffgram xmlns:msdata=\"urn:schemas-microsoft-com:xml-msdata\" xmlns:diffgr=\"urn:schemas-microsoft-com:xml-diffgram-v1\">");
        if (!dataSet.rows.isEmpty()) {
            xml.append("<NewDataSet xmlns=\"\">");
            for (int i = 0; i < dataSet.rows.size(); i++) {
                Map<String, String> row = dataSet.rows.get(i);
                xml.append("<Table diffgr:id=\"Table").append(i + 1).append("\" msdata:rowOrder=\"").append(i).append("\">");
                for (String column : dataSet.columns.keySet())
                    if (row.get(column) != null)
                        xml.append(element(column, escape(row.get(column))));
                xml.append("</Table>");
            }
            xml.append("</NewDataSet>");
        }
        return xml.append("</diffgr:diffgram>").toString();
    }

    private static String element(String name, String content) {
        return "<" + name + ">" + content + "</" + name + ">";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** Reads a tab-separated data file: a header line, then one row a line. */
    public static List<Map<String, String>> readTable(Path file) throws IOException {
        List<Map<String, String>> rows = new ArrayList<>();
        List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
        String[] header = lines.get(0).split("\t", -1);
        for (String line : lines.subList(1, lines.size())) {
            if (line.isEmpty())
                continue;
            String[] values = line.split("\t", -1);
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 0; i < header.length; i++)
                row.put(header[i], i < values.length ? values[i] : "");
            rows.add(row);
        }
        return rows;
    }
}
