/*
 * Stand-in for the ERP's database proxy SOAP service (stubs/, not part of the app): cutting plans
 * and production computed from stubs/server/data/plans.tsv and production.tsv, whose dates are
 * days counted from the day the server starts.
 */
package stubs;

import stubs.StubServer.DataSet;

import java.io.IOException;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ErpProxyService implements StubServer.SoapService {

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    private final LocalDate mToday = LocalDate.now();
    public final List<Map<String, String>> plans;
    public final List<Map<String, String>> production;

    public ErpProxyService(Path data) throws IOException {
        plans = StubServer.readTable(data.resolve("plans.tsv"));
        production = StubServer.readTable(data.resolve("production.tsv"));
    }

    @Override
    public Object call(String method, Map<String, String> p) throws Exception {
        switch (method) {
            case "GetPlanCorteOnline":
                return planCorte(date(p.get("fecha")), Integer.parseInt(p.get("diasAtras")), p.get("codigoEncargado").trim(),
                        p.get("idPlanCorte"), p.get("terminados").equals("1"));
            case "GetProduccionOnline": {
                LocalDate fecha = date(p.get("fecha"));
                DataSet dataSet = produccionColumns(true);
                for (Map<String, String> row : production)
                    if (row.get("CodigoEncargado").equals(p.get("codigoEncargado")) && row.get("IdFamilia").equals(p.get("idFamilia"))
                            && row.get("IdGrupoConfeccion").equals(p.get("idGrupoConfeccion"))
                            && within(day(row, "DiaProduccion"), fecha.minusDays(Integer.parseInt(p.get("diasAtras"))), fecha)) {
                        Map<String, String> values = produccion(row);
                        boolean sameArticle = row.get("IdArticulo").equals(p.get("idArticulo"));
                        boolean sameExpiry = values.get("FechaCaducidadProduccion").equals(p.get("fechaCaducidad"));
                        values.put("GradoCoincidencia", sameArticle && sameExpiry ? "1" : sameArticle ? "2" : "3");
                        dataSet.rows.add(values);
                    }
                return dataSet;
            }
            case "GetProduccionOnlineEntreFechas": {
                String manager = p.get("codigoEncargado").trim();
                DataSet dataSet = produccionColumns(false);
                for (Map<String, String> row : production)
                    if ((manager.isEmpty() || row.get("CodigoEncargado").equals(manager))
                            && within(day(row, "DiaProduccion"), date(p.get("fechaDesde")), date(p.get("fechaHasta"))))
                        dataSet.rows.add(produccion(row));
                return dataSet;
            }
            default:
                throw new IllegalArgumentException("Unknown method " + method);
        }
    }

    private DataSet planCorte(LocalDate fecha, int diasAtras, String manager, String idPlanCorte, boolean terminados) {
        DataSet dataSet = new DataSet();
        for (String column : List.of("IdPlanCorte", "CodigoEncargado", "IdFamilia", "NombreFamilia", "IdSubfamilia", "NombreSubfamilia",
                "IdGrupoConfeccion", "NombreGrupoConfeccion", "IdMarca", "NombreMarca", "IdArticulo", "NombreArticulo", "NombreCliente",
                "FechaCorte", "FechaCarga", "DiaEnvio", "FechaCaducidad", "Lote", "Prioridad", "NumeroEnvases", "Comentarios",
                "I_Anulado", "I_Anterior", "Produccion"))
            dataSet.columns.put(column, column.startsWith("Id") || column.startsWith("I_") || column.startsWith("Numero")
                    || column.equals("DiaEnvio") || column.equals("Produccion") ? "xs:int" : "xs:string");

        // by cut date, as the ERP lists them
        for (Map<String, String> plan : plans.stream().sorted(Comparator.comparingInt(r -> Integer.parseInt(r.get("DiaCorte")))).toList()) {
            LocalDate corte = day(plan, "DiaCorte");
            int produced = production.stream().filter(r -> r.get("IdPlanCorte").equals(plan.get("IdPlanCorte")))
                    .mapToInt(r -> Integer.parseInt(r.get("NumeroEnvases"))).sum();
            if (!within(corte, fecha.minusDays(diasAtras), fecha)
                    || !(manager.isEmpty() || plan.get("CodigoEncargado").equals(manager))
                    || !(idPlanCorte.equals("0") || plan.get("IdPlanCorte").equals(idPlanCorte))
                    || (!terminados && produced >= Integer.parseInt(plan.get("NumeroEnvases"))))
                continue;

            Map<String, String> row = new LinkedHashMap<>();
            for (String column : dataSet.columns.keySet())
                row.put(column, plan.get(column));
            LocalDate carga = day(plan, "DiaCarga");
            row.put("FechaCorte", corte.format(DATE));
            row.put("FechaCarga", carga.format(DATE));
            row.put("DiaEnvio", String.valueOf(carga.getDayOfWeek().getValue()));
            row.put("FechaCaducidad", plan.get("DiaCaducidad").isEmpty() ? "" : day(plan, "DiaCaducidad").format(DATE));
            row.put("I_Anterior", corte.isBefore(fecha) ? "1" : "0");
            row.put("Produccion", String.valueOf(produced));
            dataSet.rows.add(row);
        }
        return dataSet;
    }

    private static DataSet produccionColumns(boolean gradoCoincidencia) {
        DataSet dataSet = new DataSet();
        for (String column : List.of("CodigoEncargado", "FechaProduccion", "IdFamiliaProduccion", "NombreFamiliaProduccion",
                "IdSubfamiliaProduccion", "IdGrupoConfeccionProduccion", "NombreGrupoConfeccionProduccion", "IdMarcaProduccion",
                "NombreMarcaProduccion", "IdArticuloProduccion", "NombreArticuloProduccion", "FechaCaducidadProduccion", "NumeroEnvasesProduccion"))
            dataSet.columns.put(column, column.startsWith("Id") || column.startsWith("Numero") ? "xs:int" : "xs:string");
        if (gradoCoincidencia)
            dataSet.columns.put("GradoCoincidencia", "xs:int");
        return dataSet;
    }

    private Map<String, String> produccion(Map<String, String> row) {
        Map<String, String> values = new LinkedHashMap<>();
        values.put("CodigoEncargado", row.get("CodigoEncargado"));
        values.put("FechaProduccion", day(row, "DiaProduccion").format(DATE));
        for (String column : List.of("IdFamilia", "NombreFamilia", "IdSubfamilia", "IdGrupoConfeccion", "NombreGrupoConfeccion",
                "IdMarca", "NombreMarca", "IdArticulo", "NombreArticulo", "NumeroEnvases"))
            values.put(column + "Produccion", row.get(column));
        values.put("FechaCaducidadProduccion", day(row, "DiaCaducidad").format(DATE));
        return values;
    }

    private LocalDate day(Map<String, String> row, String column) {
        return mToday.plusDays(Integer.parseInt(row.get(column)));
    }

    private static LocalDate date(String text) {
        return LocalDate.parse(text, DATE);
    }

    private static boolean within(LocalDate date, LocalDate from, LocalDate to) {
        return !date.isBefore(from) && !date.isAfter(to);
    }
}
