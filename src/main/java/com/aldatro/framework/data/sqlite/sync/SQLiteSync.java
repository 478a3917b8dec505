package com.aldatro.framework.data.sqlite.sync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.aldatro.framework.R;
import com.aldatro.framework.content.BroadcastSender;
import com.aldatro.framework.data.sqlite.SQLiteHelper;
import com.aldatro.framework.data.sqlite.sync.soap.DataBaseSyncWebServiceHelper;
import com.aldatro.framework.data.sqlite.sync.wrappers.DispositivoAplicacionCampo;
import com.aldatro.framework.data.sqlite.sync.wrappers.DispositivoAplicacionTabla;
import com.aldatro.framework.util.Logger;
import com.aldatro.framework.util.Utils;

import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * Clase que permite realizar la sincronización entre la base de datos SQLite
 * del dispositivo y su sincronizador externo.<br/>
 * &nbsp;<br/>
 * Provee de los siguientes métodos para realizar la sincronizacion:
 * <li>SQLiteSync#synchronize()</li>
 * <li>SQLiteSync#synchronizePush()</li>
 */
public class SQLiteSync {

    /**
     * Evento de difusión de la aplicación que se produce cuando
     * se está realizando la sincronización de las tablas de la aplicación.
     */
    public static final String ACTION_SYNC_EVENT = "com.aldatro.framework.data.sqlite.sync.SQLiteSync.ACTION_SYNC_EVENT"; //NON-NLS

    /**
     * Evento de difusión de la aplicación que se produce cuando
     * se ha iniciado la sincronización de las tablas de la aplicación.
     */
    public static final String ACTION_SYNC_STARTED = "com.aldatro.framework.data.sqlite.sync.SQLiteSync.ACTION_SYNC_STARTED"; //NON-NLS

    /**
     * Evento de difusión de la aplicación que se produce cuado
     * se ha completado la sincronización de las tablas de la aplicación.
     */
    public static final String ACTION_SYNC_COMPLETED = "com.aldatro.framework.data.sqlite.sync.SQLiteSync.ACTION_SYNC_COMPLETED"; //NON-NLS

    /**
     * Nombre del archivo de registro de tipo texto, donde se almacena la última fecha y hora de sincronización.
     */
    public static final String LAST_SYNC_FILE_NAME = "last_sqlitesync"; //NON-NLS
    /**
     * Marcador que se sustituye por el identificador del dispositivo en las definiciones de las tablas.
     */
    private static final String DEFAULT_DEVICE_KEY = "[#DEV#]"; //NON-NLS
    /**
     * Nombre del campo con el número de registros descargados desde el servidor.
     */
    private static final String PULL_COUNT_FIELD = "PullCount"; //NON-NLS
    /**
     * Delimitador de campos utilizado para separar los campos dentro de un registro en un lote de datos.
     */
    private static final String FLD_SEPARATOR = ":[#]:"; //NON-NLS
    /**
     * Delimitador de registros utilizado para separar los diferentes registros en un lote de datos.
     */
    private static final String ROW_SEPARATOR = ":[/]:"; //NON-NLS
    /**
     * Delimitador de campos utilizado para los casos en los que se manejan expresiones regulares para separar
     * los campos dentro de un registro en un lote de datos.
     */
    private static final String FLD_SEPARATOR_FOR_SPLITTING = ":@#@:"; //NON-NLS
    /**
     * Delimitador de registros utilizado para los casos en los que se manejan expresiones regulares para separar
     * los diferentes registros en un lote de datos.
     */
    private static final String ROW_SEPARATOR_FOR_SPLITTING = ":@/@:"; //NON-NLS

    /**
     * Sincronizador empleado para sincronizar con el servidor.
     */
    private DataBaseSyncWebServiceHelper mSynchronizer;
    /**
     * Indica si se debe enviar un broadcast al iniciar y finalizar un proceso de sincronización
     * y cada vez que se produzca un evento en la misma.
     */
    private boolean mSendBroadcast = true;
    /**
     * Última cadena de información del proceso de sincronización.
     */
    private String mLastSyncState = "";
    /**
     * Listado con el detalle de los eventos producidos en el proceso de sincronización.
     */
    private String mLastSyncEvents = "";
    /**
     * Indica si la sincronización está en progreso.
     */
    private boolean mSynchronizing;
    /**
     * Indica si la sincronización ha producido algún error.
     */
    private boolean mError;
    /**
     * Listado de tablas que se están sincronizando.
     */
    private Hashtable<String, Boolean> mSynchronizingTables;
    /**
     * Contexto para representar los mensajes de error y opción de mostrarlos.
     */
    private Context mContext;
    /**
     * Indican si se muestran los mensajes en LogCat y si se registra la información de depuración.
     */
    private boolean mEnableLogCat, mDebug;
    /**
     * Instancia de database que se utiliza para conectarse a SQLite y acceder a la base de datos.
     */
    private SQLiteDatabase mdb;
    /**
     * Logger que se utiliza para registrar los mensajes generados durante la sincronización.
     */
    private Logger mLog;
    /**
     * Listado que contiene los logs asociados a cada tabla, asociados a su nombre.
     */
    private Hashtable<String, Logger> mTablesLog;

    /**
     * Construye una nueva instancia para realizar la sincronización de las tablas local y remota
     * con un sincronizador especificado.
     *
     * @param rContext         Contexto para representar los mensajes de error y opción de mostrarlos.
     * @param synchronizerName Nombre del sincronizador empleado para sincronizar con el servidor.
     */
    public SQLiteSync(Context rContext, String synchronizerName) {

        mContext = rContext;

        if (synchronizerName != null && synchronizerName.trim().length() > 0) {
            mSynchronizer = new DataBaseSyncWebServiceHelper(mContext, synchronizerName.trim());
        } else {
            mSynchronizer = DataBaseSyncWebServiceHelper.getDefaultSynchronizer(mContext);
        }
    }

    /**
     * Construye una nueva instancia para realizar la sincronización de las tablas local y remota
     * con el sincronizador por defecto.
     *
     * @param rContext Contexto para representar los mensajes de error y opción de mostrarlos.
     */
    public SQLiteSync(Context rContext) {
        this(rContext, null);
    }

    /**
     * Obtiene la lista de las tablas de la aplicación que están siendo sincronizadas.
     *
     * @return Devuelve el listado con las tablas de la aplicación que están siendo sincronizadas.
     */
    public ArrayList<String> getTablesBeingSynchronized() {

        return mSynchronizingTables == null ? new ArrayList<String>() : new ArrayList<>(mSynchronizingTables.keySet());
    }

    /**
     * Obtiene la última cadena de información devuelta durante el proceso de sincronización.
     *
     * @return Devuelve la última cadena de información devuelta en la última sincronización.
     */
    public String getLastSyncState() {
        return mLastSyncState;
    }

    /**
     * Obtiene el listado completo de los eventos producidos durante la sincronización.
     *
     * @return Devuelve el listado completo de los eventos devueltos en la sincronización.
     */
    public String getLastSyncEvents() {
        return mLastSyncEvents;
    }

    /**
     * Establece si se deben mostrar los mensajes en LogCat.
     */
    public void setEnableLogCat(boolean value) {
        mEnableLogCat = value;
    }

    /**
     * Establece si se debe registrar la información de depuración.
     */
    public void setDebug(boolean value) {
        mDebug = value;
    }

    /**
     * Obtiene información sobre si el dispositivo está registrado para la aplicación.
     *
     * @return Devuelve true si el dispositivo está registrado para la aplicación, o false en caso contrario.
     */
    public boolean isRegisteredDevice() {
        try {
            return mSynchronizer.dispositivoRegistradoParaAplicacion();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Determina si la sincronización está en progreso o no.
     *
     * @return Devuelve true si la sincronización está en progreso, o false en caso contrario.
     */
    public boolean isSynchronizing() {
        return mSynchronizing;
    }

    /**
     * Determina si una tabla concreta de la aplicación está siendo sincronizada en el proceso actual o no.
     *
     * @param databaseName Nombre de la base de datos a la que pertenece la tabla.
     * @param tableName    Nombre de la tabla.
     * @return Devuelve true si la tabla está siendo sincronizada, o false en caso contrario.
     */
    public boolean isTableBeingSynchronized(String databaseName, String tableName) {
        return databaseName != null && tableName != null && getTablesBeingSynchronized().contains(databaseName.trim().toLowerCase() + "." + tableName.trim().toLowerCase());
    }

    /**
     * Realiza el proceso de sincronización de las tablas local y remota.
     */
    public void synchronize() {
        synchronize(false, false);
    }

    /**
     * Realiza el proceso de push de la sincronización de las tablas local y remota, indicando que solamente
     * se sincronicen aquellas que tengan habilitada esta opción.
     */
    public void synchronizePush() {
        synchronize(false, true);
    }

    /**
     * Realiza el proceso de sincronización de las tablas local y remota.
     *
     * @param checkRegistered Indica si se debe comprobar que el dispositivo esté registrado en el sistema para realizar su sincronización o no.
     * @param push            Indica si solamente se deben sincronizar aquellas tablas que tengan habilitado el envío de datos.
     */
    public synchronized void synchronize(boolean checkRegistered, boolean push) {

        mError = false;

        mSynchronizing = true;

        mLastSyncState = "";

        mLastSyncEvents = "";

        //ignoramos la ejecucion en caso de no disponer de un contexto
        if (mContext == null) {
            return;
        }

        mdb = null;

        //inicializamos las propiedades y variables necesarias para realizar la sincronización
        mSynchronizingTables = new Hashtable<>();

        mTablesLog = new Hashtable<>();

        mLog = new Logger(mContext, "sqlitesync", mEnableLogCat);

        //creamos el listado donde almacenaremos los identificadores de los registros
        //para su eliminación en el servidor una vez se ha realizado la sincronización completa.
        final Hashtable<Integer, String> registrosBorrado = new Hashtable<>();

        try {

            //asignamos la informacion de la sincronización en curso
            mLastSyncState = String.format(mContext.getString(R.string.synchronizingAt), Utils.convertDateTimeToString(Utils.getCurrentDateTime()));

            //enviamos un broadcast de incio de sincronización si así se ha establecido
            sendBroadcastSyncStarted();

            //establecemos si se ha producido en error al instanciar el sincronizador
            mError = mSynchronizer == null;

            //comprobamos si se produce algún tipo de error al validar el sincronizador seleccionado para la sincronización
            if (mError) {
                error(R.string.invalidSynchronizer);
                return;
            }

            //comprobamos si se debe verificar que el dispositivo esté registrado para realizar la sincronizacion con el sincronizador
            if (checkRegistered) {
                //comprobamos si el dispositivo está registrado en el sistema
                mError = !isRegisteredDevice();
                //mostramos un mensaje de error indicando que el dispositivo no está registrado y finalizamos la sincronización
                if (mError) {
                    error(R.string.deviceNotRegistered);
                    return;
                }
            }

            debug(R.string.gettingRemoteTablesInformation);

            //obtenemos el listado de las tablas aplicación disponibles para sincronizar
            final DispositivoAplicacionTabla[] tablasAplicacion = mSynchronizer.informacionTablasAsArray();

            //comprobamos si se ha obtenido el listado de tablas devuelto por el sincronizador, y finalizamos la sincronización en caso contrario
            if (tablasAplicacion.length == 0) {
                debug(R.string.noTablesToSynchronize);
                return;
            }

            debug(R.string.gettingDataBaseAccess);

            //obtenemos la información sobre la tabla 0 donde obtendremos el nombre de la base de datos
            //y abriremos la conexión con la misma.
            final SQLiteHelper helper = SQLiteHelper.createInstance(mContext, tablasAplicacion[0].mBaseDatos);

            //obtenemos la base de datos para trabajar con ella
            mdb = helper.getWritableDatabase();

            debug(R.string.synchronizing);

            //iteramos en el listado de las tablas aplicación para procesar las cargas y descargas de datos de todas ellas
            for (final DispositivoAplicacionTabla tabla_aplicacion : tablasAplicacion) {

                //comprobamos si se ha solicitado realizar únicamente la sincronizacion de aquellas tablas que tengan marcado el envío de datos al servidor
                if (push && !tabla_aplicacion.mPush) continue;

                final String nombreTabla = tabla_aplicacion.mBaseDatos.trim() + "." + tabla_aplicacion.mNombre.trim();

                mTablesLog.put(nombreTabla, new Logger(mContext, nombreTabla, mEnableLogCat));

                mSynchronizingTables.put(nombreTabla.toLowerCase(), false);

                //iniciamos la realización de su sincronización en un hilo independiente para
                //sincronizar todas las tablas de forma independiente.
                Thread hilo = new Thread(new Runnable() {
                    @Override
                    public void run() {

                        //versiones de los registros eliminados localmente por indicación del servidor
                        ArrayList<String> borrados = new ArrayList<>();

                        Cursor cursor = null;

                        try {

                            //enviamos un broadcast con la informacion de la tabla que se está sincronizando
                            sendBroadcastSyncEventForTable(nombreTabla, String.format(mContext.getString(R.string.synchronizingTable), tabla_aplicacion.mNombre));

                            debug(nombreTabla, String.format(mContext.getString(R.string.synchronizingTable), tabla_aplicacion.mNombre));

                            debug(nombreTabla, String.format(mContext.getString(R.string.gettingRemoteFieldsInformation), tabla_aplicacion.mNombre));

                            //obtenemos la información de configuración para los campos de la tabla
                            final DispositivoAplicacionCampo[] campos_aplicacion = mSynchronizer.informacionCamposAsArray(tabla_aplicacion.mId);

                            //comprobamos si se ha obtenido el listado de campos devuelto por el sincronizador
                            if (campos_aplicacion.length == 0) {
                                debug(nombreTabla, String.format(mContext.getString(R.string.noFieldsToSynchronize), tabla_aplicacion.mNombre));
                                return;
                            }

                            //nombres de todos los campos de la tabla
                            ArrayList<String> camposTabla = new ArrayList<>();
                            //definiciones para la creación de la tabla aplicación
                            ArrayList<String> definicionesTabla = new ArrayList<>();
                            //campos clave con los que se comprueba si se puede restaurar el respaldo de la tabla
                            ArrayList<String> camposAutoPk = new ArrayList<>();
                            //campos clave primaria
                            ArrayList<String> camposPk = new ArrayList<>();
                            //condiciones de filtrado por los campos clave primaria
                            ArrayList<String> condicionesPk = new ArrayList<>();
                            //definiciones para la creación de la tabla de sincronización
                            ArrayList<String> definicionesSync = new ArrayList<>();
                            //campos existentes en la tabla local con el mismo tipo
                            ArrayList<String> camposExistentes = new ArrayList<>();
                            //campos existentes en la tabla local que forman parte de su clave primaria
                            ArrayList<String> camposPkExistentes = new ArrayList<>();
                            //campos existentes en la tabla de sincronización con el mismo tipo
                            ArrayList<String> camposSyncExistentes = new ArrayList<>();
                            ArrayList<String> valoresOld = new ArrayList<>();
                            ArrayList<String> condicionesOld = new ArrayList<>();
                            ArrayList<String> valoresNew = new ArrayList<>();
                            ArrayList<String> condicionesNew = new ArrayList<>();
                            ArrayList<String> condicionesIguales = new ArrayList<>();
                            ArrayList<String> condicionesDistintas = new ArrayList<>();
                            ArrayList<String> castPks = new ArrayList<>();
                            ArrayList<String> camposSelectPush = new ArrayList<>();
                            ArrayList<String> condicionesJoin = new ArrayList<>();
                            ArrayList<String> camposVersion = new ArrayList<>();
                            ArrayList<String> camposNumericos = new ArrayList<>();
                            ArrayList<String> camposFecha = new ArrayList<>();

                            debug(nombreTabla, String.format(mContext.getString(R.string.gettingSQLiteTableInformation), tabla_aplicacion.mNombre));
                            //obtenemos la información de configuración de la tabla aplicación
                            final Map<String, Map<String, Boolean>> infotabla = getTableInfo(mdb, tabla_aplicacion.mNombre);

                            debug(nombreTabla, String.format(mContext.getString(R.string.gettingSQLiteTableInformation), tabla_aplicacion.mNombreSync));
                            //obtenemos la información de configuración de la tabla de sincronización de la tabla aplicación
                            final Map<String, Map<String, Boolean>> infopush = getTableInfo(mdb, tabla_aplicacion.mNombreSync);

                            boolean autoincremental = false;

                            //generamos la información necesaria a partir de la composición de los campos de la tabla aplicación
                            for (final DispositivoAplicacionCampo campo_aplicacion : campos_aplicacion) {
                                final String tipo = campo_aplicacion.getSQLiteDataType();

                                final String campo = campo_aplicacion.mNombre;

                                camposTabla.add(campo);

                                definicionesTabla.add(campo_aplicacion.getDefinitionScript());

                                if (campo_aplicacion.isNumeric()) {
                                    camposNumericos.add(campo);
                                }

                                if (campo_aplicacion.isDate()) {
                                    camposFecha.add(campo);
                                }

                                //comprobamos si el campo ya existe con el mismo tipo en la tabla local
                                if (infotabla.containsKey(campo) && infotabla.get(campo).containsKey(tipo)) {
                                    camposExistentes.add(campo);

                                    if (infotabla.get(campo).get(tipo)) {
                                        camposPkExistentes.add(campo);
                                    }
                                }

                                //comprobamos si el campo ya existe con el mismo tipo en la tabla de sincronización
                                if (!campo_aplicacion.mEsCampoVersion && infopush.containsKey(campo) && infopush.get(campo).containsKey(tipo)) {
                                    camposSyncExistentes.add(campo);
                                }

                                if (campo_aplicacion.mEsCampoPK) {
                                    camposPk.add(campo);
                                    condicionesPk.add(campo + "=?");
                                    definicionesSync.add(campo_aplicacion.getDefinitionScriptWithoutProperties());
                                    condicionesOld.add(campo + "=OLD." + campo);
                                    valoresOld.add("OLD." + campo);
                                    condicionesNew.add(campo + "=NEW." + campo);
                                    valoresNew.add("NEW." + campo);
                                    condicionesIguales.add("OLD." + campo + "=NEW." + campo);
                                    condicionesDistintas.add("OLD." + campo + "<>NEW." + campo);
                                    castPks.add("CAST(@prefix@" + campo + " AS TEXT)");
                                    camposSelectPush.add("T1." + campo);
                                    condicionesJoin.add("T1." + campo + "=T2." + campo);

                                    if (!autoincremental) {
                                        autoincremental = campo_aplicacion.mEsCampoAuto;

                                        if (autoincremental) {
                                            camposAutoPk.clear();
                                        }

                                        camposAutoPk.add(campo);
                                    }
                                } else if (campo_aplicacion.mEsCampoVersion && camposVersion.size() == 0) {
                                    camposVersion.add(campo);
                                    definicionesSync.add(campo_aplicacion.getDefinitionScriptWithoutProperties());
                                    camposSelectPush.add("T1." + campo);
                                    valoresOld.add("OLD." + campo);
                                    valoresNew.add("NEW." + campo);
                                } else {
                                    camposSelectPush.add("T2." + campo);
                                }
                            }

                            //comprobamos si la tabla dispone de clave primaria
                            if (camposPk.size() == 0) {
                                debug(nombreTabla, String.format(mContext.getString(R.string.noPrimaryKey), tabla_aplicacion.mNombre));
                                return;
                            }

                            //si se limpia la tabla tras el envío de datos, no se descargan datos del servidor
                            if (tabla_aplicacion.mPush && tabla_aplicacion.mCleanAfterPushing) {
                                tabla_aplicacion.mPull = false;
                            }

                            debug(nombreTabla, String.format(mContext.getString(R.string.doPulling), tabla_aplicacion.mPull));

                            debug(nombreTabla, String.format(mContext.getString(R.string.existsVersionField), camposVersion.size() > 0));

                            debug(nombreTabla, String.format(mContext.getString(R.string.doPushing), tabla_aplicacion.mPush));

                            debug(nombreTabla, String.format(mContext.getString(R.string.doDeletingByAnotherPush), tabla_aplicacion.mDeleteByAnotherPush));

                            debug(nombreTabla, String.format(mContext.getString(R.string.doResetting), tabla_aplicacion.mReset));

                            debug(nombreTabla, String.format(mContext.getString(R.string.doCancelPush), tabla_aplicacion.mCancelPush));

                            debug(nombreTabla, String.format(mContext.getString(R.string.doCleaningAfterPushing), tabla_aplicacion.mCleanAfterPushing));

                            int lastSequence;

                            if (autoincremental) {
                                //obtenemos el identificador del ultimo registro actual en la tabla aplicación
                                lastSequence = helper.getLastSequence(mdb, tabla_aplicacion.mNombre);
                            } else {
                                //agregamos la restricción de clave primaria a la definición de la tabla aplicación
                                definicionesTabla.add(SQLiteQueries.sqlite_primary_key.replace("@t@", tabla_aplicacion.mNombre).replace("@d@", TextUtils.join(",", camposPk)));

                                lastSequence = 0;
                            }

                            debug(nombreTabla, R.string.removingTables);

                            //creamos la sentencia que elimina la tabla de respaldo de la tabla aplicación
                            String dropTemp = SQLiteQueries.sqlite_drop_table.replace("@t@", tabla_aplicacion.mNombreTemp);

                            //creamos la sentencia que elimina la tabla de respaldo de la tabla de sincronización
                            String dropSyncTemp = SQLiteQueries.sqlite_drop_table.replace("@t@", tabla_aplicacion.mNombreSyncTemp);

                            debug(nombreTabla, dropTemp);

                            mdb.execSQL(dropTemp);

                            debug(nombreTabla, dropSyncTemp);

                            mdb.execSQL(dropSyncTemp);

                            //comprobamos si se puede respaldar la información actual de la tabla aplicación
                            boolean respaldoTabla = (tabla_aplicacion.mPush || !tabla_aplicacion.mReset) && camposExistentes.size() > 0 && camposPkExistentes.size() == camposAutoPk.size();

                            if (respaldoTabla) {
                                for (String campo : camposPkExistentes) {
                                    respaldoTabla = camposAutoPk.contains(campo);

                                    if (!respaldoTabla) {
                                        break;
                                    }
                                }

                                if (respaldoTabla) {
                                    try {
                                        debug(nombreTabla, String.format(mContext.getString(R.string.makingTableBackup), tabla_aplicacion.mNombre));

                                        String createAs = SQLiteQueries.sqlite_create_table_as.replace("@t1@", tabla_aplicacion.mNombreTemp).replace("@t2@", tabla_aplicacion.mNombre);

                                        debug(nombreTabla, createAs);

                                        mdb.execSQL(createAs);
                                    } catch (Exception e) {
                                        warning(nombreTabla, e);
                                    }
                                }
                            }

                            debug(nombreTabla, String.format(mContext.getString(R.string.creatingTable), tabla_aplicacion.mNombre));

                            //eliminamos la tabla aplicación
                            debug(nombreTabla, SQLiteQueries.sqlite_drop_table.replace("@t@", tabla_aplicacion.mNombre));

                            mdb.execSQL(SQLiteQueries.sqlite_drop_table.replace("@t@", tabla_aplicacion.mNombre));

                            //creamos la sentencia que crea la tabla aplicación
                            String create = SQLiteQueries.sqlite_create_table.replace("@t@", tabla_aplicacion.mNombre).replace("@d@", TextUtils.join(",", definicionesTabla).replace(DEFAULT_DEVICE_KEY, Utils.getDeviceId(mContext, true)));

                            //creamos la tabla aplicación
                            debug(nombreTabla, create);

                            mdb.execSQL(create);

                            //restablecemos la secuencia leida de la tabla aplicación
                            if (autoincremental) {
                                helper.setLastSequence(mdb, tabla_aplicacion.mNombre, lastSequence);
                            }

                            //restauramos desde la tabla de respaldo la información de la tabla aplicación
                            if (respaldoTabla) {
                                try {
                                    debug(nombreTabla, String.format(mContext.getString(R.string.restoringTableBackup), tabla_aplicacion.mNombre));

                                    String insert = SQLiteQueries.sqlite_insert_select.replace("@t1@", tabla_aplicacion.mNombre).replace("@fl@", TextUtils.join(",", camposExistentes)).replace("@t2@", tabla_aplicacion.mNombreTemp);

                                    debug(nombreTabla, insert);

                                    mdb.execSQL(insert);

                                    debug(nombreTabla, dropTemp);

                                    mdb.execSQL(dropTemp);
                                } catch (Exception e) {
                                    warning(nombreTabla, e);
                                }
                            }

                            //la sincronización de datos solamente se realiza si existe un campo de versión
                            if (camposVersion.size() > 0) {
                                final String campoVersion = camposVersion.get(0);

                                //campos de la tabla de sincronización
                                final String camposSync = TextUtils.join(",", camposPk) + "," + campoVersion + ",Op";

                                if (!tabla_aplicacion.mPush) {
                                    //eliminamos la tabla de sincronización, al no ser necesaria
                                    debug(nombreTabla, R.string.removingTables);

                                    debug(nombreTabla, SQLiteQueries.sqlite_drop_table.replace("@t@", tabla_aplicacion.mNombreSync));

                                    mdb.execSQL(SQLiteQueries.sqlite_drop_table.replace("@t@", tabla_aplicacion.mNombreSync));
                                } else {
                                    debug(nombreTabla, String.format(mContext.getString(R.string.pushingTable), tabla_aplicacion.mNombre));

                                    //comprobamos si se puede respaldar la tabla de sincronización, al coincidir sus campos clave
                                    boolean respaldoSync = !tabla_aplicacion.mCancelPush && camposSyncExistentes.size() == camposPk.size();

                                    if (respaldoSync) {
                                        for (String campo : camposSyncExistentes) {
                                            respaldoSync = camposPk.contains(campo);

                                            if (!respaldoSync) {
                                                break;
                                            }
                                        }
                                    }

                                    if (respaldoSync) {
                                        try {
                                            respaldoSync = infopush.size() > 0;

                                            if (respaldoSync) {
                                                debug(nombreTabla, String.format(mContext.getString(R.string.makingTableBackup), tabla_aplicacion.mNombreSync));

                                                String createAs = SQLiteQueries.sqlite_create_table_as.replace("@t1@", tabla_aplicacion.mNombreSyncTemp).replace("@t2@", tabla_aplicacion.mNombreSync);

                                                debug(nombreTabla, createAs);

                                                mdb.execSQL(createAs);
                                            }
                                        } catch (Exception e) {
                                            warning(nombreTabla, e);
                                        }
                                    }

                                    debug(nombreTabla, String.format(mContext.getString(R.string.creatingTable), tabla_aplicacion.mNombreSync));

                                    debug(nombreTabla, SQLiteQueries.sqlite_drop_table.replace("@t@", tabla_aplicacion.mNombreSync));

                                    mdb.execSQL(SQLiteQueries.sqlite_drop_table.replace("@t@", tabla_aplicacion.mNombreSync));

                                    definicionesSync.add(SQLiteQueries.sqlite_op_field);

                                    //creamos la sentencia que crea la tabla de sincronización de la tabla aplicación
                                    String createSync = SQLiteQueries.sqlite_create_table.replace("@t@", tabla_aplicacion.mNombreSync).replace("@d@", TextUtils.join(",", definicionesSync));

                                    debug(nombreTabla, createSync);

                                    mdb.execSQL(createSync);

                                    //restauramos desde la tabla de respaldo la información de la tabla de sincronización
                                    if (respaldoSync) {
                                        try {
                                            debug(nombreTabla, String.format(mContext.getString(R.string.restoringTableBackup), tabla_aplicacion.mNombreSync));

                                            String insert = SQLiteQueries.sqlite_insert_select.replace("@t1@", tabla_aplicacion.mNombreSync).replace("@fl@", camposSync).replace("@t2@", tabla_aplicacion.mNombreSyncTemp);

                                            debug(nombreTabla, insert);

                                            mdb.execSQL(insert);

                                            debug(nombreTabla, dropSyncTemp);

                                            mdb.execSQL(dropSyncTemp);
                                        } catch (Exception e) {
                                            warning(nombreTabla, e);
                                        }
                                    }

                                    if (!tabla_aplicacion.mCancelPush) {
                                        debug(nombreTabla, R.string.gettingDataToPush);

                                        //marcamos como borrados los registros de sincronización que ya no existen en la tabla aplicación
                                        String updateOrphans = SQLiteQueries.sqlite_update_orphan_push_records_as_delete_operation.replace("@t1@", tabla_aplicacion.mNombreSync).replace("@t2@", tabla_aplicacion.mNombre).
                                                replace("@castPks@", TextUtils.join("||':[#]:'||", castPks).replace("@prefix@", "")).
                                                replace("@castPksT1prefix@", TextUtils.join("||':[#]:'||", castPks).replace("@prefix@", "T1.")).
                                                replace("@jl@", TextUtils.join(" AND ", condicionesJoin)).replace("@one_pkfield@", camposPk.get(0));

                                        debug(nombreTabla, updateOrphans);

                                        mdb.execSQL(updateOrphans);

                                        //creamos la sentencia con la que obtenemos los registros que se deben enviar al servidor
                                        String selectPush = SQLiteQueries.sqlite_select_push.replace("@t1@", tabla_aplicacion.mNombreSync).replace("@t2@", tabla_aplicacion.mNombre).
                                                replace("@fl@", TextUtils.join(",", camposSelectPush) + ",T1.Op").replace("@jl@", TextUtils.join(" AND ", condicionesJoin));

                                        debug(nombreTabla, selectPush);

                                        cursor = mdb.rawQuery(selectPush, null);

                                        if (cursor != null) {
                                            if (cursor.moveToFirst()) {
                                                ArrayList<String> columnas = new ArrayList<>();

                                                ArrayList<String> rows = new ArrayList<>();

                                                int numColumnas = cursor.getColumnCount();

                                                int numFila = 0;

                                                //iteramos los registros obtenidos del cursor
                                                do {
                                                    ArrayList<String> values = new ArrayList<>();

                                                    for (int i = 0; i < numColumnas; i++) {
                                                        values.add(cursor.getString(i));

                                                        //los nombres de las columnas se obtienen del primer registro
                                                        if (numFila == 0) {
                                                            columnas.add(cursor.getColumnName(i));
                                                        }
                                                    }

                                                    rows.add(TextUtils.join(FLD_SEPARATOR, values));

                                                    numFila++;
                                                } while (cursor.moveToNext());

                                                debug(nombreTabla, R.string.sendingData);

                                                //creamos el lote de datos a enviar al servidor
                                                String poststring = TextUtils.join(FLD_SEPARATOR, columnas) + ROW_SEPARATOR + TextUtils.join(ROW_SEPARATOR, rows);

                                                //eliminamos de la tabla de sincronización los registros confirmados por el servidor
                                                for (Map<String, Object> registro : mSynchronizer.push(tabla_aplicacion.mId, poststring).values()) {
                                                    Map<Integer, String> posiciones = new HashMap<>();

                                                    ArrayList<String> valoresPk = new ArrayList<>();

                                                    for (String field : registro.keySet()) {
                                                        Object valor = registro.get(field);

                                                        int posicion = camposPk.indexOf(field);

                                                        if (posicion >= 0) {
                                                            posiciones.put(posicion, valor.toString());

                                                            valoresPk.add("");
                                                        }
                                                    }

                                                    if (valoresPk.size() == camposPk.size()) {
                                                        //reemplazamos los valores vacios en la lista con los valores de los campos desde el mapa
                                                        for (Integer position : posiciones.keySet()) {
                                                            valoresPk.set(position, posiciones.get(position));
                                                        }

                                                        String condicion = TextUtils.join(" AND ", condicionesPk);

                                                        String[] argumentos = new String[valoresPk.size()];

                                                        valoresPk.toArray(argumentos);

                                                        debug(nombreTabla, String.format(mContext.getString(R.string.deletingDataFromComplementaryTable), TextUtils.join(",", argumentos)));

                                                        mdb.delete(tabla_aplicacion.mNombreSync, condicion, argumentos);
                                                    } else {
                                                        debug(nombreTabla, R.string.incompletePrimaryKey);
                                                    }
                                                }
                                            }

                                            if (!cursor.isClosed()) {
                                                cursor.close();
                                            }
                                        }
                                    }

                                    //comprobamos si se debe limpiar la tabla aplicación tras enviar sus datos al servidor
                                    if (tabla_aplicacion.mCleanAfterPushing) {
                                        debug(nombreTabla, String.format(mContext.getString(R.string.cleaningTable), tabla_aplicacion.mNombre));

                                        debug(nombreTabla, SQLiteQueries.sqlite_delete_table.replace("@t@", tabla_aplicacion.mNombre));

                                        mdb.execSQL(SQLiteQueries.sqlite_delete_table.replace("@t@", tabla_aplicacion.mNombre));
                                    }
                                }

                                //comprobamos si se debe obtener información desde el servidor remoto
                                if (tabla_aplicacion.mPull) {
                                    debug(nombreTabla, String.format(mContext.getString(R.string.pullingTable), tabla_aplicacion.mNombre));

                                    String maxVersion;

                                    if (!tabla_aplicacion.mReset) {
                                        //aplicamos los borrados realizados en el servidor
                                        if (!tabla_aplicacion.mPush || tabla_aplicacion.mDeleteByAnotherPush) {
                                            debug(nombreTabla, R.string.pullingDeletedRecords);

                                            debug(nombreTabla, String.format(mContext.getString(R.string.gettingDataFromRemoteTable), tabla_aplicacion.mNombre));

                                            for (Map<String, Object> borrado : mSynchronizer.pullBorrados(tabla_aplicacion.mId).values()) {
                                                Object version = borrado.get("Version");

                                                if (version == null) {
                                                    continue;
                                                }

                                                String valor = version.toString().trim();

                                                int numVersion;

                                                try {
                                                    numVersion = Integer.parseInt(valor);

                                                    if (numVersion <= 0) {
                                                        continue;
                                                    }
                                                } catch (Exception e) {
                                                    continue;
                                                }

                                                //por defecto, el registro se elimina por su versión
                                                String condicion = campoVersion + "=?";

                                                String[] argumentos = {valor};

                                                //si se reciben los valores de la clave primaria, el registro se elimina por ellos
                                                Object valores = borrado.get("Valores");

                                                if (valores != null) {
                                                    valor = valores.toString().trim();

                                                    if (valor.length() > 0) {
                                                        int numCamposPk = camposPk.size();

                                                        String[] pares = valor.replace(ROW_SEPARATOR, ROW_SEPARATOR_FOR_SPLITTING).split(ROW_SEPARATOR_FOR_SPLITTING);

                                                        if (pares.length >= numCamposPk) {
                                                            String[] valoresPk = new String[numCamposPk];

                                                            int encontrados = 0;

                                                            for (String par : pares) {
                                                                String[] campoValor = par.replace(FLD_SEPARATOR, FLD_SEPARATOR_FOR_SPLITTING).split(FLD_SEPARATOR_FOR_SPLITTING);

                                                                if (campoValor.length == 2) {
                                                                    String nombreCampo = campoValor[0].trim();

                                                                    String valorCampo = campoValor[1].trim();

                                                                    int posicion = camposPk.indexOf(nombreCampo);

                                                                    if (posicion >= 0 && valorCampo.length() > 0 && valoresPk[posicion] == null) {
                                                                        valoresPk[posicion] = valorCampo;

                                                                        encontrados++;

                                                                        if (encontrados == numCamposPk) {
                                                                            break;
                                                                        }
                                                                    }
                                                                }
                                                            }

                                                            if (encontrados == numCamposPk) {
                                                                condicion = TextUtils.join(" AND ", condicionesPk);

                                                                argumentos = valoresPk;
                                                            }
                                                        }
                                                    }
                                                }

                                                debug(nombreTabla, tabla_aplicacion.mNombre + " -> " + String.format(mContext.getString(R.string.deletingRow), valor));

                                                mdb.delete(tabla_aplicacion.mNombre, condicion, argumentos);

                                                borrados.add(String.valueOf(numVersion));
                                            }
                                        }

                                        //obtenemos la versión máxima de los registros de la tabla aplicación
                                        try {
                                            String selectLastVersion = SQLiteQueries.sqlite_select_last_version.replace("@t@", tabla_aplicacion.mNombre).replace("@f@", campoVersion);

                                            debug(nombreTabla, String.format(mContext.getString(R.string.gettingMaxRowVersion), tabla_aplicacion.mNombre));

                                            cursor = mdb.rawQuery(selectLastVersion, null);

                                            if (cursor != null && cursor.moveToFirst()) {
                                                maxVersion = cursor.getString(0);

                                                if (maxVersion == null) {
                                                    maxVersion = "0";
                                                }
                                            } else {
                                                maxVersion = "0";
                                            }
                                        } catch (Exception e) {
                                            warning(nombreTabla, e);

                                            maxVersion = "0";
                                        } finally {
                                            if (cursor != null && !cursor.isClosed()) {
                                                cursor.close();
                                            }
                                        }
                                    } else {
                                        //al realizar un reset se vacía la tabla aplicación
                                        debug(nombreTabla, String.format(mContext.getString(R.string.cleaningTable), tabla_aplicacion.mNombre));

                                        debug(nombreTabla, SQLiteQueries.sqlite_delete_table.replace("@t@", tabla_aplicacion.mNombre));

                                        mdb.execSQL(SQLiteQueries.sqlite_delete_table.replace("@t@", tabla_aplicacion.mNombre));

                                        registrosBorrado.put(tabla_aplicacion.mId, "0");

                                        maxVersion = "0";
                                    }

                                    debug(nombreTabla, String.format(mContext.getString(R.string.gettingDataFromRemoteTable), tabla_aplicacion.mNombre));

                                    //obtenemos los registros del servidor posteriores a la versión máxima local
                                    Map<Integer, Map<String, Object>> registrosPull = mSynchronizer.pullCount(tabla_aplicacion.mId, maxVersion);

                                    boolean primero = true;

                                    for (Map<String, Object> registro : registrosPull.values()) {
                                        //el primer registro indica el número de registros descargados para comprobar la integridad
                                        if (primero) {
                                            int numRegistros = 0;

                                            if (registro.containsKey(PULL_COUNT_FIELD)) {
                                                try {
                                                    numRegistros = Integer.parseInt(registro.get(PULL_COUNT_FIELD).toString());

                                                    debug(nombreTabla, String.format(mContext.getString(R.string.pulledRecords), numRegistros));
                                                } catch (Exception e) {
                                                    numRegistros = 0;
                                                }
                                            }

                                            if (numRegistros != registrosPull.size()) {
                                                warning(nombreTabla, String.format(mContext.getString(R.string.tableIntegrityCouldntBeChecked), tabla_aplicacion.mNombre));
                                                break;
                                            }

                                            primero = false;
                                        }

                                        Map<Integer, String> posiciones = new HashMap<>();

                                        ArrayList<String> valoresPk = new ArrayList<>();

                                        ContentValues values = new ContentValues();

                                        for (String campo : registro.keySet()) {
                                            if (campo.equals(PULL_COUNT_FIELD)) {
                                                continue;
                                            }

                                            Object valor = registro.get(campo);

                                            String valorCampo;

                                            if (valor != null) {
                                                valorCampo = valor.toString();

                                                if (camposNumericos.contains(campo)) {
                                                    //los valores lógicos se almacenan como números
                                                    valorCampo = valorCampo.toLowerCase();

                                                    if (valorCampo.equals("true")) {
                                                        valorCampo = "1";
                                                    } else if (valorCampo.equals("false")) {
                                                        valorCampo = "0";
                                                    }
                                                } else if (camposFecha.contains(campo)) {
                                                    //eliminamos el separador de hora y la zona horaria de las fechas
                                                    valorCampo = valorCampo.replace("T", " ");

                                                    int posicion = valorCampo.indexOf('+');

                                                    if (posicion > 0) {
                                                        valorCampo = valorCampo.substring(0, posicion);
                                                    }
                                                }
                                            } else {
                                                valorCampo = null;
                                            }

                                            values.put(campo, valorCampo);

                                            int posicion = camposPk.indexOf(campo);

                                            if (posicion >= 0) {
                                                posiciones.put(posicion, valorCampo);

                                                valoresPk.add("");
                                            }
                                        }

                                        if (valoresPk.size() != camposPk.size()) {
                                            debug(nombreTabla, R.string.incompletePrimaryKey);
                                            continue;
                                        }

                                        for (Integer position : posiciones.keySet()) {
                                            valoresPk.set(position, posiciones.get(position));
                                        }

                                        String[] argumentos = new String[valoresPk.size()];

                                        valoresPk.toArray(argumentos);

                                        if (tabla_aplicacion.mReset) {
                                            debug(nombreTabla, tabla_aplicacion.mNombre + " -> " + String.format(mContext.getString(R.string.insertingRow), TextUtils.join(",", argumentos)));

                                            mdb.insert(tabla_aplicacion.mNombre, null, values);
                                            continue;
                                        }

                                        String condicion = TextUtils.join(" AND ", condicionesPk);

                                        String[] columnas = new String[camposTabla.size()];

                                        camposTabla.toArray(columnas);

                                        //comprobamos si el registro ya existe para actualizarlo o insertarlo
                                        cursor = mdb.query(tabla_aplicacion.mNombre, columnas, condicion, argumentos, null, null, null);

                                        if (cursor != null) {
                                            if (cursor.moveToFirst()) {
                                                debug(nombreTabla, tabla_aplicacion.mNombre + " -> " + String.format(mContext.getString(R.string.updatingRow), TextUtils.join(",", argumentos)));

                                                mdb.update(tabla_aplicacion.mNombre, values, condicion, argumentos);
                                            } else {
                                                debug(nombreTabla, tabla_aplicacion.mNombre + " -> " + String.format(mContext.getString(R.string.insertingRow), TextUtils.join(",", argumentos)));

                                                mdb.insert(tabla_aplicacion.mNombre, null, values);
                                            }

                                            if (!cursor.isClosed()) {
                                                cursor.close();
                                            }
                                        }
                                    }
                                }

                                //creamos los triggers que registran los cambios locales en la tabla de sincronización
                                if (tabla_aplicacion.mPush) {
                                    debug(nombreTabla, String.format(mContext.getString(R.string.creatingTriggers), tabla_aplicacion.mNombre));

                                    String insert = SQLiteQueries.sqlite_create_trigger_insert.replace("@t1@", tabla_aplicacion.mNombre).replace("@t2@", tabla_aplicacion.mNombreSync).
                                            replace("@nf@", TextUtils.join(" AND ", condicionesNew)).replace("@fl@", camposSync).replace("@nv@", TextUtils.join(",", valoresNew));

                                    debug(nombreTabla, insert);

                                    mdb.execSQL(insert);

                                    String update = SQLiteQueries.sqlite_create_trigger_update.replace("@t1@", tabla_aplicacion.mNombre).replace("@t2@", tabla_aplicacion.mNombreSync).
                                            replace("@cn@", TextUtils.join(" AND ", condicionesIguales)).replace("@fl@", camposSync).replace("@nv@", TextUtils.join(",", valoresNew));

                                    debug(nombreTabla, update);

                                    mdb.execSQL(update);

                                    String update2 = SQLiteQueries.sqlite_create_trigger_update_with_different_pk_condition.replace("@t1@", tabla_aplicacion.mNombre).replace("@t2@", tabla_aplicacion.mNombreSync).
                                            replace("@cn@", TextUtils.join(" OR ", condicionesDistintas)).replace("@of@", TextUtils.join(" AND ", condicionesOld)).
                                            replace("@nf@", TextUtils.join(" AND ", condicionesNew)).replace("@fl@", camposSync).
                                            replace("@ov@", TextUtils.join(",", valoresOld)).replace("@nv@", TextUtils.join(",", valoresNew));

                                    debug(nombreTabla, update2);

                                    mdb.execSQL(update2);

                                    String delete = SQLiteQueries.sqlite_create_trigger_delete.replace("@t1@", tabla_aplicacion.mNombre).replace("@t2@", tabla_aplicacion.mNombreSync).
                                            replace("@of@", TextUtils.join(" AND ", condicionesOld)).replace("@fl@", camposSync).replace("@ov@", TextUtils.join(",", valoresOld));

                                    debug(nombreTabla, delete);

                                    mdb.execSQL(delete);
                                }
                            }

                            sendBroadcastSyncEventForTable(nombreTabla, mContext.getString(R.string.synchronizationFinished));

                            debug(nombreTabla, R.string.synchronizationFinished);
                        } catch (OutOfMemoryError e) {
                            error(nombreTabla, e);
                        } catch (Exception e) {
                            error(nombreTabla, e);
                        } finally {
                            try {
                                //comprobamos si se ha producido algún error al sincronizar la tabla
                                boolean conError = mSynchronizingTables.get(nombreTabla.toLowerCase());

                                //eliminamos el estado de reset en la base de datos remota
                                if (!conError && tabla_aplicacion.mReset) {
                                    mSynchronizer.eliminarEstadoReset(tabla_aplicacion.mId);
                                }

                                //eliminamos el estado de cancelación del envío en la base de datos remota
                                if (!conError && tabla_aplicacion.mCancelPush) {
                                    mSynchronizer.eliminarEstadoCancelPush(tabla_aplicacion.mId);
                                }

                                //eliminamos el estado de limpieza tras el envío en la base de datos remota
                                if (!conError && tabla_aplicacion.mCleanAfterPushing) {
                                    mSynchronizer.eliminarEstadoLimpiezaTrasPush(tabla_aplicacion.mId);
                                }

                                //comprobamos si se han procesado registros para eliminar en el servidor
                                if (borrados.size() > 0) {
                                    registrosBorrado.put(tabla_aplicacion.mId, TextUtils.join(",", borrados));
                                }
                            } catch (Exception e) {
                                //mostramos el mensaje de error en caso de haberse producido
                                warning(nombreTabla, e);
                            } finally {
                                //quitamos la tabla actual de las que se están sincronizando
                                mSynchronizingTables.remove(nombreTabla.toLowerCase());

                                if (cursor != null && !cursor.isClosed()) {
                                    cursor.close();
                                }
                            }
                        }
                    }
                });

                hilo.start();

            }
        } catch (Exception e) {
            //mostramos el mensaje de error en caso de haberse producido
            error(e);
        } finally {
            //comprobamos si tenemos un contexto activo en la aplicación
            if (mContext != null) {
                //esperamos a que haya terminado de sincronizar toda la información
                while (mSynchronizingTables.size() > 0) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                    }
                }

                try {
                    //realizamos la eliminación de los registros borrados en el servidor remoto
                    for (Integer tablaid : registrosBorrado.keySet()) {
                        mSynchronizer.eliminarBorrados(tablaid, registrosBorrado.get(tablaid));
                    }
                } catch (Exception e) {
                    //mostramos el mensaje de error en caso de haberse producido
                    warning(e);
                }

                debug(R.string.synchronizationFinished);

                mDebug = false;

                //obtenemos la última fecha y hora de sincronización de una forma legible
                mLastSyncState = String.format(mContext.getString(R.string.databaseLastSynchronization), Utils.convertDateTimeToString(Utils.getCurrentDateTime()));

                //obtenemos el archivo donde almacenaremos la información sobre la última fecha y hora de sincronización
                OutputStreamWriter writer = null;

                try {
                    //abrimos el archivo para la escritura de datos, especificando un nuevo archivo si no existe
                    writer = new OutputStreamWriter(mContext.openFileOutput(LAST_SYNC_FILE_NAME, Context.MODE_PRIVATE));

                    //escribimos la información en el archivo
                    writer.write(mLastSyncState + "\n");

                    writer.write(mLastSyncEvents);
                } catch (Exception e) {
                } finally {
                    //cerramos el archivo
                    if (writer != null)
                        try {
                            writer.close();
                        } catch (Exception e) {
                        }
                }

                try {
                    //enviamos un broadcast de fin de sincronización si así se ha establecido
                    sendBroadcastSyncCompleted();
                } catch (Exception e) {
                    //mostramos el mensaje de error en caso de haberse producido
                    warning(e);
                }

                //cerramos la conexión con la base de datos
                if (mdb != null) {
                    mdb.close();
                }
            }

            mSynchronizing = false;
        }
    }

    /**
     * Obtiene el listado de campos que forman parte de la información de una tabla de la base de datos del dispositivo,
     * reflejando si cada uno de los mismos forma parte o no de la clave primaria de la tabla.
     *
     * @param db        Base de datos empleada para obtener la información de las tablas.
     * @param tableName Nombre de la tabla sobre la que se obtiene la información.
     * @return Devuelve el listado con los campos de la tabla, su tipo y si forman parte de su clave primaria.
     */
    private Map<String, Map<String, Boolean>> getTableInfo(SQLiteDatabase db, String tableName) {
        Map<String, Map<String, Boolean>> fields = new HashMap<>();

        Cursor c = null;

        try {
            c = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        String fieldName = c.getString(c.getColumnIndex("name"));
                        String fieldType = c.getString(c.getColumnIndex("type"));
                        String fieldPK = c.getString(c.getColumnIndex("pk"));

                        fields.put(fieldName, new HashMap<String, Boolean>());
                        fields.get(fieldName).put(fieldType.toUpperCase(), !fieldPK.equals("0"));
                    }
                    while (c.moveToNext());
                }
            }
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }

        return fields;
    }

    /**
     * Envía el último mensaje registrado y lo almacena en el listado de eventos si es una advertencia o un error.
     *
     * @param logger  Logger donde se almacena la información.
     * @param logging Tabla sobre la que se ha registrado la información, siendo vacío para la base de datos.
     * @param action  Tipo de información registrada.
     */
    private void manageLastEvent(Logger logger, String logging, String action) {

        //obtenemos el último mensaje registrado
        final String last = logger.getLastLoggedMessage();

        //enviamos un broadcast con la información del último mensaje generado
        sendBroadcast(ACTION_SYNC_EVENT, logging + "#" + action, last);

        //comprobamos que tipo de evento se ha generado el registro
        switch (action) {
            case "[WARNING]":
            case "[ERROR]":
                //comprobamos si se almacenado un registro de información y añadimos un espacio
                //con el que poder separar la información de registro
                if (mLastSyncEvents.length() > 0) {
                    mLastSyncEvents += "\n\n";
                }

                //añadimos el último registro almacenado al registro de eventos
                mLastSyncEvents += action + ":" + "\n" + last;

                //comprobamos si se ha producido un evento de error
                if (action.compareTo("[ERROR]") == 0) {
                    //definimos el inidicador de error
                    mError = true;

                    //las tablas en sincronización se identifican por su nombre en minúsculas
                    String tablaSincronizada = logging.toLowerCase();

                    //comprobamos aquellos casos en los que se produce un error al sincronizar una tabla concreta
                    if (mSynchronizingTables.containsKey(tablaSincronizada)) {
                        //definimos a true su estado como error
                        mSynchronizingTables.put(tablaSincronizada, true);
                    }
                }
                break;
        }
    }

    /**
     * Envía el broadcast cuando se inicia el proceso de sincronización.
     */
    private void sendBroadcastSyncStarted() {

        sendBroadcast(ACTION_SYNC_STARTED, "[INFO]", mLastSyncState);
    }

    /**
     * Envía el broadcast cuando se finaliza el proceso de sincronización.
     */
    private void sendBroadcastSyncCompleted() {

        sendBroadcast(ACTION_SYNC_COMPLETED, mError ? "[ERROR]" : "[INFO]", mLastSyncState);
    }

    /**
     * Envía el broadcast para cada tabla durante la sincronización.
     */
    private void sendBroadcastSyncEventForTable(String logging, String log) {

        //en modo depuración los eventos ya se envían al registrar cada mensaje
        if (!mDebug) {
            sendBroadcast(ACTION_SYNC_EVENT, logging + "#[INFO]", log);
        }
    }

    /**
     * Envía un broadcast especificando el tipo de mensaje con el que enviar información a traves de un objeto de envío de difusión.
     *
     * @param action  Tipo de broadcast a enviar.
     * @param type    Tipo de información a establecer en el broadcast.
     * @param message Mensaje de información del broadcast a enviar.
     */
    public void sendBroadcast(String action, String type, String message) {

        if (mSendBroadcast)
            new BroadcastSender(mContext).send(action, type, message);
    }

    /**
     * Obtiene el logger relacionado con una tabla concreta, devolviendo el principal si no existe.
     *
     * @param logging Tabla sobre la que se obtiene el logger relacionado, siendo vacío para obtenerlo para la base de datos.
     * @return Devuelve el logger relacionado con una tabla o con la base de datos actual.
     */
    private Logger getLogger(String logging) {

        return mTablesLog.containsKey(logging) ? mTablesLog.get(logging) : mLog;
    }

    /**
     * Registra información de depuración para la base de datos actual o para una tabla concreta.
     *
     * @param logging Tabla sobre la que se genera la información de depuración, siendo vacío para la base de datos.
     * @param debug   Información de depuración.
     */
    private void debug(String logging, String debug) {

        if (mDebug) {
            Logger logger = getLogger(logging);

            logger.writeDebug(debug);

            manageLastEvent(logger, logging, "[DEBUG]");
        }
    }

    /**
     * Registra información de depuración para la base de datos actual.
     *
     * @param debug Información de depuración.
     */
    private void debug(String debug) {

        debug("", debug);
    }

    /**
     * Registra información de depuración para una tabla concreta.
     *
     * @param logging    Tabla sobre la que se genera la información de depuración, siendo vacío para la base de datos.
     * @param idResource Identificador del recurso a mostrar como información de depuración.
     */
    private void debug(String logging, int idResource) {

        debug(logging, mContext.getString(idResource));
    }

    /**
     * Registra información de depuración para la base de datos actual.
     *
     * @param idResource Identificador del recurso a mostrar como información de depuración.
     */
    private void debug(int idResource) {

        debug("", idResource);
    }

    /**
     * Registra información para la base de datos actual o para una tabla concreta.
     *
     * @param logging Tabla sobre la que se genera la información, siendo vacío para la base de datos.
     * @param info    Mensaje de información.
     */
    private void info(String logging, String info) {

        Logger logger = getLogger(logging);

        logger.writeInfo(info);

        manageLastEvent(logger, logging, "[INFO]");
    }

    /**
     * Registra información para la base de datos actual.
     *
     * @param info Mensaje de información.
     */
    private void info(String info) {

        info("", info);
    }

    /**
     * Registra información para una tabla concreta.
     *
     * @param logging    Tabla sobre la que se genera la información, siendo vacío para la base de datos.
     * @param idResource Identificador del recurso a mostrar como información.
     */
    private void info(String logging, int idResource) {

        info(logging, mContext.getString(idResource));
    }

    /**
     * Registra información para la base de datos actual.
     *
     * @param idResource Identificador del recurso a mostrar como información.
     */
    private void info(int idResource) {

        info("", idResource);
    }

    /**
     * Registra una advertencia para la base de datos actual o para una tabla concreta.
     *
     * @param logging Tabla sobre la que se genera la advertencia, siendo vacío para la base de datos.
     * @param warning Mensaje de advertencia.
     */
    private void warning(String logging, String warning) {

        Logger logger = getLogger(logging);

        logger.writeWarning(warning);

        manageLastEvent(logger, logging, "[WARNING]");
    }

    /**
     * Registra una advertencia para la base de datos actual.
     *
     * @param warning Mensaje de advertencia.
     */
    private void warning(String warning) {

        warning("", warning);
    }

    /**
     * Registra una advertencia para la base de datos actual o para una tabla concreta.
     *
     * @param logging   Tabla sobre la que se genera la advertencia, siendo vacío para la base de datos.
     * @param exception Excepción a mostrar como advertencia.
     */
    private void warning(String logging, Throwable exception) {

        Logger logger = getLogger(logging);

        logger.writeWarning(exception);

        manageLastEvent(logger, logging, "[WARNING]");
    }

    /**
     * Registra una advertencia para la base de datos actual.
     *
     * @param exception Excepción a mostrar como advertencia.
     */
    private void warning(Throwable exception) {

        warning("", exception);
    }

    /**
     * Registra una advertencia para una tabla concreta.
     *
     * @param logging    Tabla sobre la que se genera la advertencia, siendo vacío para la base de datos.
     * @param idResource Identificador del recurso a mostrar como advertencia.
     */
    private void warning(String logging, int idResource) {

        warning(logging, mContext.getString(idResource));
    }

    /**
     * Registra una advertencia para la base de datos actual.
     *
     * @param idResource Identificador del recurso a mostrar como advertencia.
     */
    private void warning(int idResource) {

        warning("", idResource);
    }

    /**
     * Registra un error para la base de datos actual o para una tabla concreta.
     *
     * @param logging Tabla sobre la que se genera el error, siendo vacío para la base de datos.
     * @param error   Mensaje de error.
     */
    private void error(String logging, String error) {

        Logger logger = getLogger(logging);

        logger.writeError(error);

        manageLastEvent(logger, logging, "[ERROR]");
    }

    /**
     * Registra un error para la base de datos actual.
     *
     * @param error Mensaje de error.
     */
    private void error(String error) {

        error("", error);
    }

    /**
     * Registra un error para la base de datos actual o para una tabla concreta.
     *
     * @param logging   Tabla sobre la que se genera el error, siendo vacío para la base de datos.
     * @param exception Excepción a mostrar como error.
     */
    private void error(String logging, Throwable exception) {

        Logger logger = getLogger(logging);

        logger.writeError(exception);

        manageLastEvent(logger, logging, "[ERROR]");
    }

    /**
     * Registra un error para la base de datos actual.
     *
     * @param exception Excepción a mostrar como error.
     */
    private void error(Throwable exception) {

        error("", exception);
    }

    /**
     * Registra un error para una tabla concreta.
     *
     * @param logging    Tabla sobre la que se genera el error, siendo vacío para la base de datos.
     * @param idResource Identificador del recurso a mostrar como error.
     */
    private void error(String logging, int idResource) {

        error(logging, mContext.getString(idResource));
    }

    /**
     * Registra un error para la base de datos actual.
     *
     * @param idResource Identificador del recurso a mostrar como error.
     */
    private void error(int idResource) {

        error("", idResource);
    }

    private static final class SQLiteQueries {

        public static final String sqlite_select_last_version = "SELECT MAX(@f@) FROM @t@";

        public static final String sqlite_select_push = "SELECT @fl@ FROM @t1@ T1 LEFT JOIN @t2@ T2 ON @jl@";

        public static final String sqlite_primary_key = "CONSTRAINT @t@_PK PRIMARY KEY(@d@)";

        public static final String sqlite_op_field = "Op VARCHAR(10) NOT NULL";

        public static final String sqlite_create_table = "CREATE TABLE IF NOT EXISTS @t@(@d@)";

        public static final String sqlite_create_table_as = "CREATE TABLE IF NOT EXISTS @t1@ AS SELECT * FROM @t2@";

        public static final String sqlite_update_orphan_push_records_as_delete_operation = "UPDATE @t1@ SET Op = 'D' WHERE @castPks@ IN (SELECT @castPksT1prefix@ FROM @t1@ T1 LEFT JOIN @t2@ T2 ON @jl@ WHERE T2.@one_pkfield@ IS NULL)";

        public static final String sqlite_drop_table = "DROP TABLE IF EXISTS @t@"; //NON-NLS

        public static final String sqlite_delete_table = "DELETE FROM @t@";

        public static final String sqlite_insert_select = "INSERT INTO @t1@(@fl@) SELECT @fl@ FROM @t2@"; //NON-NLS


        public static final String sqlite_create_trigger_insert = "CREATE TRIGGER IF NOT EXISTS @t1@_AfterInsertTrigger AFTER INSERT ON @t1@ BEGIN " + //NON-NLS
                "DELETE FROM @t2@ WHERE @nf@; INSERT INTO @t2@(@fl@) VALUES(@nv@, 'I'); END;"; //NON-NLS

        public static final String sqlite_create_trigger_update = "CREATE TRIGGER IF NOT EXISTS @t1@_AfterUpdateTrigger AFTER UPDATE ON @t1@ WHEN @cn@ BEGIN " + //NON-NLS
                "INSERT INTO @t2@(@fl@) VALUES(@nv@, 'U'); END;"; //NON-NLS

        public static final String sqlite_create_trigger_delete = "CREATE TRIGGER IF NOT EXISTS @t1@_AfterDeleteTrigger AFTER DELETE ON @t1@ BEGIN " + //NON-NLS
                "DELETE FROM @t2@ WHERE @of@; INSERT INTO @t2@(@fl@) VALUES(@ov@, 'D'); END;"; //NON-NLS

        public static final String sqlite_create_trigger_update_with_different_pk_condition = "CREATE TRIGGER IF NOT EXISTS @t1@_AfterUpdateTrigger_WithDifferentPkCondition AFTER UPDATE ON @t1@ WHEN @cn@ BEGIN " + //NON-NLS
                "DELETE FROM @t2@ WHERE @of@; DELETE FROM @t2@ WHERE @nf@; INSERT INTO @t2@(@fl@) VALUES(@ov@, 'D'); INSERT INTO @t2@(@fl@) VALUES(@nv@, 'I'); END;"; //NON-NLS

    }
}
