/*
 * Stand-in for the company's DataBaseSync SOAP service (stubs/, not part of the app): the sync
 * server's registry of devices per application, the tables and fields each application syncs, and
 * the rows of those tables with their versions, read from stubs/server/data and kept in memory.
 */
package stubs;

import stubs.StubServer.DataSet;
import stubs.StubServer.Obj;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class DataBaseSyncService implements StubServer.SoapService {

    /** The separators SQLiteSync writes between fields and between rows. */
    private static final String FLD_SEPARATOR = ":[#]:";
    private static final String ROW_SEPARATOR = ":[/]:";
    /** A data file's mark for a missing value. */
    public static final String NULL = "\\N";

    private static final String[] REGISTRY = {"Id", "IdDispositivo", "Aplicacion", "BaseDatos", "TipoBaseDatosCliente"};
    private static final String[] TABLE = {"Id", "IdDispositivo", "Aplicacion", "BaseDatos", "TipoBaseDatosCliente", "Nombre",
            "Pull", "Push", "DeleteByAnotherPush", "Reset", "CancelPush", "CleanAfterPushing"};
    private static final String[] FIELD = {"Id", "IdTabla", "Nombre", "TipoDato", "TipoDatoLongitud", "TipoDatoPrecision",
            "EsCampoPK", "EsCampoAuto", "EsCampoVersion", "EsCampoNulo", "ValorDefecto"};

    public final List<Map<String, String>> registry;
    public final List<Map<String, String>> applications;
    public final List<Map<String, String>> tables;
    public final List<Map<String, String>> fields;
    public final List<Map<String, String>> deletions;
    /** The rows of each table by its name, in the order they were written. */
    public final Map<String, List<Map<String, String>>> rows = new LinkedHashMap<>();

    public DataBaseSyncService(Path data) throws IOException {
        registry = StubServer.readTable(data.resolve("registry.tsv"));
        applications = StubServer.readTable(data.resolve("applications.tsv"));
        tables = StubServer.readTable(data.resolve("tables.tsv"));
        fields = StubServer.readTable(data.resolve("fields.tsv"));
        deletions = StubServer.readTable(data.resolve("deletions.tsv"));
        for (Map<String, String> table : tables) {
            Path file = data.resolve("rows").resolve(table.get("Nombre") + ".tsv");
            if (!rows.containsKey(table.get("Nombre")))
                rows.put(table.get("Nombre"), Files.exists(file) ? StubServer.readTable(file) : new ArrayList<>());
        }
    }

    @Override
    public synchronized Object call(String method, Map<String, String> p) throws Exception {
        switch (method) {
            case "DispositivoRegistrado":
                return registry.stream().anyMatch(r -> r.get("IdDispositivo").equals(p.get("idDispositivo")) && is(r, "Registrado"));
            case "DispositivoRegistradoParaAplicacion":
                return registration(p) != null;
            case "RegistrarVersionApp":
                required(p).put("Version", p.get("version"));
                return null;
            case "ObtenerUltimaVersionApp":
                return applications.stream().filter(a -> a.get("Aplicacion").equals(p.get("aplicacion")))
                        .map(a -> a.get("UltimaVersion")).findFirst().orElse("");
            case "ComprobarActualizacionesApp":
                return is(required(p), "ComprobarActualizaciones");
            case "InformacionRegistroAsObject":
                return new Obj("DispositivoAplicacion", pick(required(p), REGISTRY));
            case "InformacionRegistroAsDataTable":
                return dataSet(List.of(pick(required(p), REGISTRY)), REGISTRY);
            case "InformacionTablasAsArray":
                return objects("DispositivoAplicacionTabla", tablesOf(p), TABLE);
            case "InformacionTablasAsDataTable":
                return dataSet(tablesOf(p), TABLE);
            case "InformacionCamposAsArray":
                return objects("DispositivoAplicacionCampo", fieldsOf(p.get("idTabla")), FIELD);
            case "InformacionCamposAsDataTable":
                return dataSet(fieldsOf(p.get("idTabla")), FIELD);
            case "PullCount":
            case "Pull":
                return pull(table(p.get("idTabla")), Long.parseLong(p.get("lastVersion")), method.equals("PullCount"));
            case "PullBorrados":
                DataSet borrados = new DataSet();
                borrados.columns.put("Version", "xs:int");
                borrados.columns.put("Valores", "xs:string");
                String name = table(p.get("idTabla")).get("Nombre");
                deletions.stream().filter(d -> d.get("Tabla").equals(name)).forEach(d -> borrados.rows.add(pick(d, "Version", "Valores")));
                return borrados;
            case "EliminarBorrado":
                removeDeletions(p.get("idTabla"), p.get("version"));
                return null;
            case "EliminarBorrados":
                removeDeletions(p.get("idTabla"), p.get("versiones").split(","));
                return null;
            case "Push":
                return push(table(p.get("idTabla")), p.get("rowsValues"));
            case "EliminarEstadoReset":
                table(p.get("idTabla")).put("Reset", "false");
                return null;
            case "EliminarEstadoCancelPush":
                table(p.get("idTabla")).put("CancelPush", "false");
                return null;
            case "EliminarEstadoLimpiezaTrasPush":
                table(p.get("idTabla")).put("CleanAfterPushing", "false");
                return null;
            default:
                throw new IllegalArgumentException("Unknown method " + method);
        }
    }

    /**
     * Writes a row of a table as the server's own database would: a new version, and for "D" a
     * deletion for the devices to apply. Returns the row's key.
     */
    public synchronized Map<String, String> write(String tableName, String op, Map<String, String> values) {
        List<String> keys = keyFields(tableName);
        String versionField = versionField(tableName);
        List<Map<String, String>> tableRows = rows.get(tableName);
        Map<String, String> key = pick(values, keys.toArray(new String[0]));
        Map<String, String> existing = tableRows.stream().filter(r -> pick(r, keys.toArray(new String[0])).equals(key)).findFirst().orElse(null);
        String version = String.valueOf(lastVersion(tableName) + 1);

        if (op.equals("D")) {
            tableRows.remove(existing);
            StringBuilder valores = new StringBuilder();
            key.forEach((field, value) -> valores.append(valores.length() > 0 ? ROW_SEPARATOR : "").append(field).append(FLD_SEPARATOR).append(value));
            Map<String, String> deletion = new LinkedHashMap<>();
            deletion.put("Tabla", tableName);
            deletion.put("Version", version);
            deletion.put("Valores", valores.toString());
            deletions.add(deletion);
        } else {
            Map<String, String> row = existing != null ? existing : new LinkedHashMap<>();
            for (Map<String, String> field : fieldsOfTable(tableName))
                if (values.containsKey(field.get("Nombre")))
                    row.put(field.get("Nombre"), values.get(field.get("Nombre")));
            row.put(versionField, version);
            if (existing == null)
                tableRows.add(row);
        }
        return key;
    }

    private DataSet push(Map<String, String> table, String rowsValues) {
        String[] lines = rowsValues.split(Pattern.quote(ROW_SEPARATOR), -1);
        String[] columns = lines[0].split(Pattern.quote(FLD_SEPARATOR), -1);
        DataSet taken = new DataSet();
        List<String> keys = keyFields(table.get("Nombre"));
        for (String key : keys)
            taken.columns.put(key, "xs:string");

        for (String line : Arrays.asList(lines).subList(1, lines.length)) {
            String[] values = line.split(Pattern.quote(FLD_SEPARATOR), -1);
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 0; i < columns.length; i++)
                row.put(columns[i], values[i].equals("null") ? NULL : values[i]);
            taken.rows.add(write(table.get("Nombre"), row.remove("Op"), row));
        }
        return taken;
    }

    private DataSet pull(Map<String, String> table, long lastVersion, boolean withCount) {
        String name = table.get("Nombre");
        List<Map<String, String>> newer = new ArrayList<>();
        for (Map<String, String> row : rows.get(name))
            if (Long.parseLong(row.get(versionField(name))) > lastVersion)
                newer.add(row);

        DataSet dataSet = new DataSet();
        for (Map<String, String> field : fieldsOfTable(name))
            dataSet.columns.put(field.get("Nombre"), xsType(field.get("TipoDato")));
        if (withCount)
            dataSet.columns.put("PullCount", "xs:int");
        for (Map<String, String> row : newer) {
            Map<String, String> values = new LinkedHashMap<>();
            row.forEach((field, value) -> values.put(field, value.equals(NULL) ? null : value));
            if (withCount)
                values.put("PullCount", String.valueOf(newer.size()));
            dataSet.rows.add(values);
        }
        return dataSet;
    }

    private void removeDeletions(String idTabla, String... versions) {
        String name = table(idTabla).get("Nombre");
        List<String> list = Arrays.asList(versions);
        // a table that was reset asks for all of its deletions to go with version 0
        deletions.removeIf(d -> d.get("Tabla").equals(name) && (list.contains("0") || list.contains(d.get("Version"))));
    }

    public long lastVersion(String tableName) {
        String versionField = versionField(tableName);
        long last = 0;
        for (Map<String, String> row : rows.get(tableName))
            last = Math.max(last, Long.parseLong(row.get(versionField)));
        for (Map<String, String> deletion : deletions)
            if (deletion.get("Tabla").equals(tableName))
                last = Math.max(last, Long.parseLong(deletion.get("Version")));
        return last;
    }

    private Map<String, String> registration(Map<String, String> p) {
        return registry.stream().filter(r -> r.get("IdDispositivo").equals(p.get("idDispositivo"))
                && r.get("Aplicacion").equals(p.get("aplicacion")) && is(r, "Registrado")).findFirst().orElse(null);
    }

    private Map<String, String> required(Map<String, String> p) {
        Map<String, String> registration = registration(p);
        if (registration == null)
            throw new IllegalArgumentException("The device " + p.get("idDispositivo") + " is not registered for " + p.get("aplicacion"));
        return registration;
    }

    /** The tables of the device's application, each with the registry's data. */
    private List<Map<String, String>> tablesOf(Map<String, String> p) {
        Map<String, String> registration = registration(p);
        List<Map<String, String>> result = new ArrayList<>();
        if (registration != null)
            for (Map<String, String> table : tables)
                if (table.get("Aplicacion").equals(registration.get("Aplicacion"))) {
                    Map<String, String> row = new LinkedHashMap<>(registration);
                    row.putAll(table);
                    result.add(row);
                }
        return result;
    }

    private Map<String, String> table(String idTabla) {
        return tables.stream().filter(t -> t.get("Id").equals(idTabla)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No table " + idTabla));
    }

    private List<Map<String, String>> fieldsOf(String idTabla) {
        List<Map<String, String>> result = new ArrayList<>();
        for (Map<String, String> field : fields)
            if (field.get("IdTabla").equals(idTabla))
                result.add(field);
        return result;
    }

    private List<Map<String, String>> fieldsOfTable(String tableName) {
        for (Map<String, String> table : tables)
            if (table.get("Nombre").equals(tableName))
                return fieldsOf(table.get("Id"));
        return List.of();
    }

    private List<String> keyFields(String tableName) {
        List<String> keys = new ArrayList<>();
        for (Map<String, String> field : fieldsOfTable(tableName))
            if (is(field, "EsCampoPK") || is(field, "EsCampoAuto"))
                keys.add(field.get("Nombre"));
        return keys;
    }

    private String versionField(String tableName) {
        for (Map<String, String> field : fieldsOfTable(tableName))
            if (is(field, "EsCampoVersion"))
                return field.get("Nombre");
        throw new IllegalArgumentException("The table " + tableName + " has no version field");
    }

    private static String xsType(String tipoDato) {
        switch (tipoDato.toLowerCase()) {
            case "int": return "xs:int";
            case "long": return "xs:long";
            case "numeric": return "xs:decimal";
            case "date":
            case "datetime": return "xs:dateTime";
            default: return "xs:string";
        }
    }

    private static boolean is(Map<String, String> row, String field) {
        return Boolean.parseBoolean(row.get(field));
    }

    private static Map<String, String> pick(Map<String, String> row, String... names) {
        Map<String, String> picked = new LinkedHashMap<>();
        for (String name : names)
            picked.put(name, row.get(name));
        return picked;
    }

    private static List<Obj> objects(String name, List<Map<String, String>> rows, String[] names) {
        List<Obj> objects = new ArrayList<>();
        for (Map<String, String> row : rows)
            objects.add(new Obj(name, pick(row, names)));
        return objects;
    }

    private static DataSet dataSet(List<Map<String, String>> rows, String[] names) {
        DataSet dataSet = new DataSet();
        for (String name : names)
            dataSet.columns.put(name, "xs:string");
        for (Map<String, String> row : rows)
            dataSet.rows.add(pick(row, names));
        return dataSet;
    }
}
