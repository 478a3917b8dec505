/*
 * Holds SQLite query texts as constants. Tokens written as @name@ are placeholders that must be
 * replaced with real values before a query runs. All three queries build a worker's full name by
 * trimming the first name and both surnames, then joining them with single spaces.
 */
package com.aldatro.plancortevsproduccion.data;

public class SQLiteQueries {
	public static final String SelectEncargadoDefecto = "SELECT\t\tT.Id, T.Codigo, LTRIM(RTRIM(S.Nombre)) || ' ' || LTRIM(RTRIM(S.PrimerApellido)) || ' ' || LTRIM(RTRIM(S.SegundoApellido)) Nombre FROM\t\tTrabajadores T \t\t\tJOIN Sujetos S ON S.Id = T.Id_Sujeto WHERE\t\tT.Id = @idEncargado@";
	public static final String SelectEncargadosPreferencias = "SELECT\t\tT.Id, LTRIM(RTRIM(S.Nombre)) || ' ' || LTRIM(RTRIM(S.PrimerApellido)) || ' ' || LTRIM(RTRIM(S.SegundoApellido)) Nombre, 1 Orden FROM\t\tTrabajadores T            JOIN Sujetos S ON S.Id = T.Id_Sujeto            JOIN TrabajadoresDatosComplementarios TDC ON TDC.Id = T.Id WHERE\t\tLTRIM(RTRIM(TDC.Codigo)) = 'ENC' \t\t\tAND LTRIM(RTRIM(TDC.Valor)) = 'SI' UNION SELECT\t\t0, @ninguno@, 0 ORDER BY\t3, 2";
	/**
	 * Uses the same worker filter as the query above, but the third column is the name. The
	 * synthetic row has id 0, code ' ' and name '(...)', and it sorts by name alone. UNION also
	 * drops duplicate rows.
	 */
	public static final String SelectEncargados = "SELECT\t\tT.Id, T.Codigo, LTRIM(RTRIM(S.Nombre)) || ' ' || LTRIM(RTRIM(S.PrimerApellido)) || ' ' || LTRIM(RTRIM(S.SegundoApellido)) Nombre FROM\t\tTrabajadores T            JOIN Sujetos S ON S.Id = T.Id_Sujeto            JOIN TrabajadoresDatosComplementarios TDC ON TDC.Id = T.Id WHERE\t\tLTRIM(RTRIM(TDC.Codigo)) = 'ENC' \t\t\tAND LTRIM(RTRIM(TDC.Valor)) = 'SI' UNION SELECT\t\t0, ' ', '(...)' ORDER BY\t3";
}
