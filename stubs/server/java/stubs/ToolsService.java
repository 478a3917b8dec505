/*
 * Stand-in for the company's Tools SOAP service (stubs/, not part of the app): it sends no mail,
 * but keeps each message it is given, in order, for a run to read.
 */
package stubs;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ToolsService implements StubServer.SoapService {

    /** Each message with its asunto, mensaje, direccionesEnvio and aplicaEstilo. */
    public final List<Map<String, String>> messages = new ArrayList<>();

    @Override
    public synchronized Object call(String method, Map<String, String> p) {
        if (!method.equals("EnviarEmail"))
            throw new IllegalArgumentException("Unknown method " + method);
        if (p.getOrDefault("direccionesEnvio", "").isBlank())
            throw new IllegalArgumentException("No addresses to send to");
        messages.add(Map.copyOf(p));
        return null;
    }
}
