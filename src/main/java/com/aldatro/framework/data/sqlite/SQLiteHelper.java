package com.aldatro.framework.data.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.aldatro.framework.R;
import com.aldatro.framework.data.sqlite.sync.service.SQLiteSyncService;
import com.aldatro.framework.util.Utils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Date;

// <summary>
// Helper que permite manejar una base de datos SQLite.
// </summary>
public class SQLiteHelper extends SQLiteOpenHelper
{
    // <summary>
    // Constants with different compatible data types for databases.
    // </summary>
    public static final class CompatibleDataType
    {
        // <summary>
        // Data type constants for original database.
        // </summary>
        public static final String INT = "int";
        public static final String LONG = "long";
        public static final String NUMERIC = "numeric";
        public static final String DATE = "date";
        public static final String DATETIME = "datetime";
        public static final String VARCHAR = "varchar";
    }

    // <summary>
    // Constants with different SQLite data types.
    // </summary>
    public static final class DataType
    {
        // <summary>
        // SQLite data type constants.
        // </summary>
        public static final String INTEGER = "INTEGER";
        public static final String REAL = "REAL";
        public static final String DATE = "DATE";
        public static final String DATETIME = "DATETIME";
        public static final String TEXT = "TEXT";
    }

    // <summary>
    // Different data types for a NULL value.
    // </summary>
    public static final class NullValue
    {
        // <summary>
        // NULL string value.
        // </summary>
        public static final String NULL = "NULL";
    }

    // <summary>
    // Config sqlite database file name.
    // </summary>
    private static final String CONFIG_FILE_NAME = "dbconfig";

    // <summary>
    // Database name.
    // </summary>
    private String mDbName;

    // <summary>
    // Obtiene el nombre de la base de datos administrada.
    // </summary>
    public String getDataBaseName()
    {
        return mDbName;
    }

    // <summary>
    // Constructor de SQLiteHelper.
    // </summary>
    // <param name="context">Contexto utilizado para crear la base de datos.</param>
    // <param name="dbName">Nombre del archivo de la base de datos.</param>
    private SQLiteHelper(Context context, String dbName)
    {
        // The version is fixed at 1, and onCreate and onUpgrade are empty, so the schema only
        // comes from SQL run through execute.
        super(context, dbName, null, 1);
        mDbName = dbName;
    }

    // <summary>
    // Crea una instancia de SQLiteHelper utilizando el nombre de la base de datos almacenado en un archivo de configuración.
    // </summary>
    // <param name="context">Contexto utilizado para crear la base de datos.</param>
    // <returns>Una nueva instancia de SQLiteHelper.</returns>
    public static SQLiteHelper createInstance(Context context) throws Exception
    {
        return createInstance(context, null);
    }

    // <summary>
    // Crea una instancia de SQLiteHelper utilizando el nombre de la base de datos especificado. Si no se especifica su valor, lo
    // obtiene del archivo de configuración.
    // </summary>
    // <param name="context">Contexto utilizado para crear la base de datos.</param>
    // <param name="dbName">Nombre de la base de datos.</param>
    // <returns>Una nueva instancia de SQLiteHelper.</returns>
    public static SQLiteHelper createInstance(Context context, String dbName) throws Exception
    {
        SQLiteHelper instance = null;
        BufferedReader br = null;
        OutputStreamWriter osw = null;

        try
        {
            // A non-blank name is trimmed and saved to the private config file; a null or blank
            // name is read back from that file instead.
            if (dbName != null && dbName.trim().length() > 0)
            {
                // Save database name to config file.
                dbName = dbName.trim();
                // MODE_PRIVATE replaces the file's contents, so the last non-blank name passed
                // wins for later calls without a name.
                osw = new OutputStreamWriter(context.openFileOutput(CONFIG_FILE_NAME, Context.MODE_PRIVATE));
                osw.write(dbName);
            }
            else
            {
                // Check whether config file exists.
                if(context.getFileStreamPath(CONFIG_FILE_NAME).exists())
                {
                    // Open the file to read data.
                    br = new BufferedReader(new InputStreamReader(context.openFileInput(CONFIG_FILE_NAME)));

                    // For an empty file readLine returns null; the exception raised by trim is
                    // handled like the other failures below.
                    dbName = br.readLine().trim();
                    // A blank first line counts as a missing name.
                    if (dbName.length() == 0)
                        throw new NoSuchFieldException();
                }
                else
                    throw new FileNotFoundException();
            }

            // Constructing the helper does not open the database; it is opened on the first
            // getReadableDatabase or getWritableDatabase call.
            instance = new SQLiteHelper(context, dbName);
        }
        catch (Exception ex)
        {
            // When a context exists, callers get the localized error text and the original
            // exception is not chained.
            throw (context != null) ? new Exception(context.getString(R.string.errorInstantiatingDatabase)) : ex;
        }
        finally
        {
            // The writer must be closed for the buffered name to reach the file.
            if(br != null)
                br.close();

            if(osw != null)
                osw.close();
        }

        return instance;
    }

    // <summary>
    // Obtiene el tipo de dato SQLite compatible.
    // </summary>
    // <param name="type">Tipo de dato original.</param>
    // <param name="length">Longitud del tipo de dato (Se aplica para validaciones especiales).</param>
    // <param name="scale">Dígitos significativos del tipo de dato (Se aplica para validaciones especiales).</param>
    // <returns>Tipo de dato compatible SQLite.</returns>
    public static String getCompatibleDataType(String type, int length, int scale)
    {
        // A null or unrecognized type returns "".
        String result = "";

        if(type != null)
        {
            // The input is trimmed and lower-cased, so " VARCHAR" matches the lowercase
            // CompatibleDataType keys.
            switch (type.trim().toLowerCase())
            {
                // int and long both map to INTEGER.
                case CompatibleDataType.INT:
                case CompatibleDataType.LONG:
                    result = DataType.INTEGER; break;
                case CompatibleDataType.DATE:
                    result = DataType.DATE; break;
                case CompatibleDataType.DATETIME:
                    result = DataType.DATETIME; break;
                case CompatibleDataType.NUMERIC:
                    result = DataType.REAL;
                    // Examples: numeric(10,2) gives "REAL(10,2)"; numeric(5,5) gives "REAL(5)"
                    // because the scale must be smaller than the length; a length of 0 gives
                    // "REAL".
                    if(length > 0)
                    {
                        if(scale > 0 && length > scale)
                            result += "(" + length + "," + scale + ")";
                        else
                            result += "(" + length + ")";
                    }
                    break;
                case CompatibleDataType.VARCHAR:
                    result = DataType.TEXT; break;
            }
        }

        return result;
    }

    // <summary>
    // Obtiene un dato formateado a un tipo específico.
    // </summary>
    // <param name="data">Valor a ser formateado.</param>
    // <param name="dataType">Tipo de dato al cual se desea convertir.</param>
    // <returns>Dato formateado al tipo de dato especificado.</returns>
    public static String getFormattedData(Object data, String dataType) { return getFormattedData(data, dataType, null); }

    // <summary>
    // Obtiene un dato formateado a un tipo específico.
    // </summary>
    // <param name="data">Valor a ser formateado.</param>
    // <param name="dataType">Tipo de dato al cual se desea convertir.</param>
    // <param name="inputMask">Máscara utilizada para extraer la parte de la fecha de un String.</param>
    // <returns>Dato formateado al tipo de dato especificado.</returns>
    public static String getFormattedData(Object data, String dataType, String inputMask)
    {
        // Temporal string to return.
        String tmp = NullValue.NULL;

        // Check for null ref.
        if(data != null)
        {
            // The result is literal SQL text to embed in a statement. Null data, an unknown type
            // or any parse error all yield the bare NULL.
            try
            {
                // dataType must equal one of the uppercase DataType constants exactly; a null
                // dataType throws inside the try and also ends as NULL.
                switch (dataType)
                {
                    case DataType.INTEGER:
                        // Parsed as a double, then truncated toward zero: "3.9" gives "3" and
                        // "-2.7" gives "-2"; values beyond the int range are kept as longs.
                        tmp = String.valueOf((long)Double.parseDouble(data.toString())); break;
                    case DataType.REAL:
                        // Uses Double's text form: "2" gives "2.0" and "1e3" gives "1000.0".
                        tmp = String.valueOf(Double.parseDouble(data.toString())).replace(',', '.'); break;
                    case DataType.DATE:
                    case DataType.DATETIME:
                    {
                        // Cast data object.
                        Date objDate = null;
                        // A String is parsed with the mask when one is given, otherwise with the
                        // default format; a Date is used as is; any other type leaves NULL.
                        if (data instanceof String)
                            objDate = (inputMask != null && inputMask.length() > 0) ? Utils.convertStringToDate(data.toString(), inputMask) : Utils.convertStringToDate(data.toString());
                        else if (data instanceof Date)
                            objDate = (Date)data;

                        if (objDate != null)
                        {
                            switch(dataType)
                            {
                                // Quoted yyyy-MM-dd text keeps dates in chronological order when
                                // compared as strings.
                                case DataType.DATE: tmp = "'" + Utils.convertDateToString(objDate, "yyyy-MM-dd") + "'"; break;
                                case DataType.DATETIME: tmp = "'" + Utils.convertDateToString(objDate, "yyyy-MM-dd HH:mm:ss") + "'"; break;
                            }
                        }
                        break;
                    }
                    case DataType.TEXT:
                        // Embedded quotes are doubled before wrapping, e.g. it's becomes 'it''s'.
                        tmp = "'" + quotename(data.toString()) + "'"; break;
                }
            }
            catch(Exception ex)
            {
                tmp = NullValue.NULL;
            }
        }

        return tmp;
    }

    // <summary>
    // Escapes single quotes by doubling them so the string can be used inside a SQL string literal.
    // </summary>
    // <param name="str">String to query.</param>
    public static String quotename(String str)
    {
        // Null passes through unchanged.
        return str != null ? str.replace("'", "''") : str;
    }

    // <summary>
    // Realiza una consulta de validación a la tabla para verificar si existe.
    // </summary>
    // <param name="db">Base de datos.</param>
    // <param name="table">Nombre de la tabla.</param>
    // <returns>En caso de existir, TRUE. En caso contrario, FALSE.</returns>
    public boolean existsTable(SQLiteDatabase db, String table)
    {
        boolean result = false;

        Cursor c = null;
        try
        {
            // table_info returns one row per column and no rows for a missing table, so any row
            // means the table exists; an exception also reports false.
            c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
            if (c != null && c.moveToFirst())
                result = true;
        }
        catch (Exception ignored)
        {
        }
        finally
        {
            if(c != null && !c.isClosed())
                c.close();
        }

        return result;
    }

    // <summary>
    // Obtiene el último secuencial asignado.
    // </summary>
    // <param name="sequence">Nombre de la secuencia.</param>
    // <returns>Número de secuencia.</returns>
    public int getLastSequence(SQLiteDatabase db, String sequence)
    {
        int result = 0;

        Cursor c = null;
        try
        {
            // sqlite_sequence has rows only for AUTOINCREMENT tables that have been inserted into;
            // with no row or on any error the result is 0.
            c = db.rawQuery("SELECT seq FROM sqlite_sequence WHERE name = ?", new String[] { sequence });
            if(c != null && c.moveToFirst() )
                result = c.getInt(0);
        }
        catch (Exception ignored)
        {
        }
        finally
        {
            if(c != null && !c.isClosed())
                c.close();
        }

        return result;
    }

    // <summary>
    // Establece el valor del último secuencial asignado.
    // </summary>
    // <param name="sequence">Nombre de la secuencia.</param>
    // <param name="value">Valor a establecer.</param>
    public void setLastSequence(SQLiteDatabase db, String sequence, int value)
    {
        Cursor c = null;
        try
        {
            String sql = "SELECT seq FROM sqlite_sequence WHERE name = ?";
            c = db.rawQuery(sql, new String[] { sequence });
            if (c != null)
            {
                // Updates the existing row or inserts one, so each name keeps a single row; errors
                // are swallowed.
                if (c.getCount() > 0)
                    db.execSQL("UPDATE sqlite_sequence SET seq = ? WHERE name = ?", new Object[] { value, sequence });
                else
                    db.execSQL("INSERT INTO sqlite_sequence (name, seq) VALUES(?, ?)", new Object[] { sequence, value });
            }
        }
        catch (Exception ignored)
        {
        }
        finally
        {
            if (c != null && !c.isClosed())
                c.close();
        }
    }

    // <summary>
    // Devuelve un valor que indica si la tabla está siendo sincronizada.
    // </summary>
    // <param name="table">Nombre de la tabla.</param>
    public boolean isTableBeingSynchronized(String table)
    {
        SQLiteSyncService svc = SQLiteSyncService.getInstance();
        // With no sync service instance, no table counts as being synchronized.
        return svc != null ? svc.isTableBeingSynchronized(mDbName, table) : false;
    }

    // <summary>
    // Devuelve un valor que indica si alguna de las tablas se encuentra siendo sincronizadas.
    // </summary>
    // <param name="tables">Nombre de las tablas.</param>
    public boolean areTablesBeingSynchronized(String[] tables)
    {
        // A null array means there is nothing to check.
        if (tables != null)
        {
            for (String table : tables)
            {
                if (isTableBeingSynchronized(table))
                    return true;
            }
        }

        return false;
    }

    // <summary>
    // Espera a que las tablas no se encuentren en proceso de sincronización.
    // </summary>
    // <param name="tables">Nombre de las tablas.</param>
    public void waitSynchronization(String[] tables)
    {
        // Check if tables are being synchronized.
        while (areTablesBeingSynchronized(tables))
        {
            // Sleep for 1 millisecond.
            try { Thread.sleep(1); } catch (InterruptedException ignored) { };
        }
    }

    // <summary>
    // Polimorfismo que permite devolver un cursor de un SQLiteDatabase.
    // </summary>
    // <param name="db">Base de datos a la cual se ejecutará la consulta.</param>
    // <param name="sql">Query SQL que se ejecutará.</param>
    // <param name="tables">Tablas a las cuales se van a realizar modificaciones.</param>
    // <returns>Cursor con el conjunto de datos resultante de la consulta.</returns>
    public Cursor getCursor(SQLiteDatabase db, String sql, String[] tables)
    {
        // Wait synchronization.
        try
        {
            // Blocks the calling thread, polling every millisecond, until none of the tables is
            // being synchronized. Any failure, including one from the query, returns null.
            waitSynchronization(tables);

            // Execute the query.
            return db.rawQuery(sql, null);
        }
        catch (Exception ignored) { }

        return null;
    }

    // <summary>
    // Polimorfismo que permite ejecutar un query para un SQLiteDatabase.
    // </summary>
    // <param name="db">Base de datos a la cual se ejecutará la consulta.</param>
    // <param name="sql">Query SQL que se ejecutará.</param>
    // <param name="tables">Tablas a las cuales se van a realizar modificaciones.</param>
    public void execute(SQLiteDatabase db, String sql, String[] tables) throws Exception
    {
        // Wait synchronization.
        waitSynchronization(tables);

        // Execute the query.
        db.execSQL(sql);
    }

    /**
     * Intentionally empty; the schema is created through execute, and with the version fixed at 1
     * onUpgrade never runs.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) { }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) { }
}
