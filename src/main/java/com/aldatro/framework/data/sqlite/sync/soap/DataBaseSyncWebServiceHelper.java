package com.aldatro.framework.data.sqlite.sync.soap;

import android.content.Context;

import androidx.preference.PreferenceManager;

import com.aldatro.framework.data.sqlite.sync.wrappers.DispositivoAplicacion;
import com.aldatro.framework.data.sqlite.sync.wrappers.DispositivoAplicacionCampo;
import com.aldatro.framework.data.sqlite.sync.wrappers.DispositivoAplicacionTabla;
import com.aldatro.framework.soap.SoapHelper;
import com.aldatro.framework.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.ksoap2.serialization.PropertyInfo;

public class DataBaseSyncWebServiceHelper {

    private Context mContext;
    private SoapHelper mSoapHelper;
    private String mDeviceId;

    public static final String DEFAULT_REMOTE_HOST = "sync-server.example:6970";
    public static final String DEFAULT_REMOTE_PORT = "6970";
    public static final String DEFAULT_INTERNAL_REMOTE_HOST = "192.168.70.100";
    public static final String DEFAULT_EXTERNAL_REMOTE_HOST = "sync-server.example";
    public static final String INTERNAL_REMOTE_HOST_PREFERENCE = "com.aldatro.framework.data.sqlite.sync.soap.DataBaseSyncWebServiceHelper.internalRemoteHost";

    public DataBaseSyncWebServiceHelper(Context context, String host) {
        this.mContext = context;

        String url = "http://" + host + "/DataBaseSync/DataBaseSync.asmx";

        mSoapHelper = new SoapHelper(url, "http://www.company.example/", true);

        mDeviceId = Utils.getDeviceId(context, true);

    }

    /**
     * Con red móvil usa el host externo; con wifi prueba primero el host interno y después el externo.
     *
     * @return El sincronizador para el host alcanzable, o <b>null</b> si no hay ninguno
     */
    public static DataBaseSyncWebServiceHelper getDefaultSynchronizer(Context context) {
        // The internal host is a setting, so that a run can point it at a machine it reaches.
        String internalHost = PreferenceManager.getDefaultSharedPreferences(context).getString(INTERNAL_REMOTE_HOST_PREFERENCE, DEFAULT_INTERNAL_REMOTE_HOST);
        String host = internalHost;

        if (Utils.isMobileNetworkConnected(context)) {
            if (Utils.doPing(DEFAULT_EXTERNAL_REMOTE_HOST))
                host = DEFAULT_EXTERNAL_REMOTE_HOST;
            else
                host = "";
        } else if (Utils.isWifiNetworkConnected(context)) {
            if (Utils.doPing(internalHost))
                host = internalHost;
            else if (Utils.doPing(DEFAULT_EXTERNAL_REMOTE_HOST))
                host = DEFAULT_EXTERNAL_REMOTE_HOST;
            else
                host = "";
        } else {
            host = "";
        }

        return host.length() > 0 ? new DataBaseSyncWebServiceHelper(context, host + ":" + DEFAULT_REMOTE_PORT) : null;
    }

    /**
     * @return <b>true</b> si el dispositivo está registrado para al menos una aplicación en el servidor de sincronización
     *         de bbdd, <b>false</b> en caso de no estar registrado.
     * @throws Exception
     */
    @Deprecated
    public boolean dispositivoRegistrado() throws Exception {
        ArrayList<PropertyInfo> params = new ArrayList<>();
        params.add(new PropertyInfo());
        params.get(0).setName("idDispositivo");
        params.get(0).setType(PropertyInfo.STRING_CLASS);
        params.get(0).setValue(mDeviceId);
        Object response = mSoapHelper.getPrimitive("DispositivoRegistrado", params);

        return Boolean.parseBoolean(response.toString());
    }

    /**
     * @return <b>true</b> si el dispositivo está registrado para la aplicacion en el servidor de sincronización de bbdd, <b>false</b> en caso de no estar registrado.
     * @throws Exception
     */
    public boolean dispositivoRegistradoParaAplicacion() throws Exception {
        ArrayList<PropertyInfo> params = new ArrayList<>();
        params.add(new PropertyInfo());
        params.get(0).setName("idDispositivo");
        params.get(0).setType(PropertyInfo.STRING_CLASS);
        params.get(0).setValue(mDeviceId);
        params.add(new PropertyInfo());
        params.get(1).setName("aplicacion");
        params.get(1).setType(PropertyInfo.STRING_CLASS);
        params.get(1).setValue(mContext.getApplicationInfo().packageName);
        Object response = mSoapHelper.getPrimitive("DispositivoRegistradoParaAplicacion", params);

        return Boolean.parseBoolean(response.toString());
    }

    /**
     * Registra en el servidor el dispositivo, la aplicación y su versión
     *
     * @throws Exception
     */
    public void registrarVersionApp() throws Exception {
        ArrayList<PropertyInfo> params = new ArrayList<>();
        params.add(new PropertyInfo());
        params.get(0).setName("idDispositivo");
        params.get(0).setType(PropertyInfo.STRING_CLASS);
        params.get(0).setValue(mDeviceId);
        params.add(new PropertyInfo());
        params.get(1).setName("aplicacion");
        params.get(1).setType(PropertyInfo.STRING_CLASS);
        params.get(1).setValue(mContext.getApplicationInfo().packageName);
        params.add(new PropertyInfo());
        params.get(2).setName("version");
        params.get(2).setType(PropertyInfo.STRING_CLASS);
        params.get(2).setValue(mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName);
        mSoapHelper.getResponse("RegistrarVersionApp", params);
    }

    public String obtenerUltimaVersionApp() throws Exception {
        ArrayList<PropertyInfo> params = new ArrayList<>();
        params.add(new PropertyInfo());
        params.get(0).setName("aplicacion");
        params.get(0).setType(PropertyInfo.STRING_CLASS);
        params.get(0).setValue(mContext.getApplicationInfo().packageName);
        Object response = mSoapHelper.getPrimitive("ObtenerUltimaVersionApp", params);

        return response.toString();
    }

    public boolean comprobarActualizacionesApp() throws Exception {
        ArrayList<PropertyInfo> params = new ArrayList<>();
        params.add(new PropertyInfo());
        params.get(0).setName("idDispositivo");
        params.get(0).setType(PropertyInfo.STRING_CLASS);
        params.get(0).setValue(mDeviceId);
        params.add(new PropertyInfo());
        params.get(1).setName("aplicacion");
        params.get(1).setType(PropertyInfo.STRING_CLASS);
        params.get(1).setValue(mContext.getApplicationInfo().packageName);
        Object response = mSoapHelper.getPrimitive("ComprobarActualizacionesApp", params);

        return Boolean.parseBoolean(response.toString());
    }


    /**
     * @return Un objeto con información básica relacionada con la instancia de la aplicación del dispositivo registrada en el servidor
     * @throws Exception
     */
    public DispositivoAplicacion informacionRegistroAsObject() throws Exception {
        ArrayList<PropertyInfo> params = new ArrayList<>();
        params.add(new PropertyInfo());
        params.get(0).setName("idDispositivo");
        params.get(0).setType(PropertyInfo.STRING_CLASS);
        params.get(0).setValue(mDeviceId);
        params.add(new PropertyInfo());
        params.get(1).setName("aplicacion");
        params.get(1).setType(PropertyInfo.STRING_CLASS);
        params.get(1).setValue(mContext.getApplicationInfo().packageName);

        return new DispositivoAplicacion(mSoapHelper.getObject("InformacionRegistroAsObject", params));
    }

    /**
     * @return Un dataTable con información básica relacionada con la instancia de la aplicación del dispositivo registrada en el servidor.
     * @throws Exception
     */
    public Map<Integer, Map<String, Object>> informacionRegistroAsDataTable() throws Exception {
        ArrayList<PropertyInfo> params = new ArrayList<>();
        params.add(new PropertyInfo());
        params.get(0).setName("idDispositivo");
        params.get(0).setType(PropertyInfo.STRING_CLASS);
        params.get(0).setValue(mDeviceId);
        params.add(new PropertyInfo());
        params.get(1).setName("aplicacion");
        params.get(1).setType(PropertyInfo.STRING_CLASS);
        params.get(1).setValue(mContext.getApplicationInfo().packageName);
        return mSoapHelper.getDataTable("InformacionRegistroAsDataTable", params);
    }

    /**
     * @return Un array de objetos con información relacionada con las tablas de la aplicación del dispositivo registrada en el servidor
     * @throws Exception
     */
    public DispositivoAplicacionTabla[] informacionTablasAsArray() throws Exception {
        ArrayList<PropertyInfo> params = new ArrayList<>();
        params.add(new PropertyInfo());
        params.get(0).setName("idDispositivo");
        params.get(0).setType(PropertyInfo.STRING_CLASS);
        params.get(0).setValue(mDeviceId);
        params.add(new PropertyInfo());
        params.get(1).setName("aplicacion");
        params.get(1).setType(PropertyInfo.STRING_CLASS);
        params.get(1).setValue(mContext.getApplicationInfo().packageName);
        Object[] response = SoapHelper.getArrayFromSoapObject(mSoapHelper.getObject("InformacionTablasAsArray", params), DispositivoAplicacionTabla.class);

        return Arrays.copyOf(response, response.length, DispositivoAplicacionTabla[].class);
    }

    /**
     * @return Un dataTable con información relacionada con las tablas de la aplicación del dispositivo registrada en el servidor.
     * @throws Exception
     */
    public Map<Integer, Map<String, Object>> informacionTablasAsDataTable() throws Exception {
        ArrayList<PropertyInfo> params = new ArrayList<>();
        params.add(new PropertyInfo());
        params.get(0).setName("idDispositivo");
        params.get(0).setType(PropertyInfo.STRING_CLASS);
        params.get(0).setValue(mDeviceId);
        params.add(new PropertyInfo());
        params.get(1).setName("aplicacion");
        params.get(1).setType(PropertyInfo.STRING_CLASS);
        params.get(1).setValue(mContext.getApplicationInfo().packageName);
        return mSoapHelper.getDataTable("InformacionTablasAsDataTable", params);
    }

    /**
     * @return Un array de objetos con información relacionada con los campos de la tabla de la aplicación del dispositivo registrados en el servidor
     * @throws Exception
     */
    public DispositivoAplicacionCampo[] informacionCamposAsArray(int tabla) throws Exception {
        ArrayList<PropertyInfo> params = new ArrayList<>();
        params.add(new PropertyInfo());
        params.get(0).setName("idTabla");
        params.get(0).setType(PropertyInfo.INTEGER_CLASS);
        params.get(0).setValue(tabla);
        Object[] response = SoapHelper.getArrayFromSoapObject(mSoapHelper.getObject("InformacionCamposAsArray", params), DispositivoAplicacionCampo.class);

        return Arrays.copyOf(response, response.length, DispositivoAplicacionCampo[].class);
    }

    /**
     * @return Un dataTable con información relacionada con los campos de la tabla de la aplicación del dispositivo registrados en el servidor
     * @throws Exception
     */
    public Map<Integer, Map<String, Object>> informacionCamposAsDataTable(int tabla) throws Exception {
        ArrayList<PropertyInfo> params = new ArrayList<>();
        params.add(new PropertyInfo());
        params.get(0).setName("idTabla");
        params.get(0).setType(PropertyInfo.INTEGER_CLASS);
        params.get(0).setValue(tabla);
        return mSoapHelper.getDataTable("InformacionCamposAsDataTable", params);
    }

    /**
     * Obtiene información relacionada con los campos de la tabla de la aplicación del dispositivo que hayan sido modificados  o no en relación a una versión dada
     *
     * @param table
     * @param lastVersion
     * @return Un dataTable con información relacionada con los campos de la tabla de la aplicación del dispositivo que hayan sido modificados
     * o no en relación a una versión dada
     * @throws Exception
     */
    public Map<Integer, Map<String, Object>> pull(int table, String lastVersion) throws Exception {
        ArrayList<PropertyInfo> params = new ArrayList<>();
        params.add(new PropertyInfo());
        params.get(0).setName("idTabla");
        params.get(0).setType(PropertyInfo.INTEGER_CLASS);
        params.get(0).setValue(table);
        params.add(new PropertyInfo());
        params.get(1).setName("lastVersion");
        params.get(1).setType(PropertyInfo.STRING_CLASS);
        params.get(1).setValue(lastVersion);
        return mSoapHelper.getDataTable("Pull", params);
    }

    /**
     * Obtiene la cantidad de información relacionada con los campos de la tabla de la aplicación del dispositivo que hayan sido modificados  o no en relación a una versión dada
     *
     * @param tabla
     * @param lastVersion
     * @return Un dataTable con información relacionada con los campos de la tabla de la aplicación del dispositivo que hayan sido modificados
     * o no en relación a una versión dada
     * @throws Exception
     */
    public Map<Integer, Map<String, Object>> pullCount(int tabla, String lastVersion) throws Exception {
        ArrayList<PropertyInfo> params = new ArrayList<>();
        params.add(new PropertyInfo());
        params.get(0).setName("idTabla");
        params.get(0).setType(PropertyInfo.INTEGER_CLASS);
        params.get(0).setValue(tabla);
        params.add(new PropertyInfo());
        params.get(1).setName("lastVersion");
        params.get(1).setType(PropertyInfo.STRING_CLASS);
        params.get(1).setValue(lastVersion);
        return mSoapHelper.getDataTable("PullCount", params);
    }

    /**
     * Obtiene información relacionada con los borrados realizados en el servidor
     *
     * @param table
     * @return Un dataTable con información relacionada con los borrados realizados
     * @throws Exception
     */
    public Map<Integer, Map<String, Object>> pullBorrados(int table) throws Exception {
        ArrayList<PropertyInfo> params = new ArrayList<>();
        params.add(new PropertyInfo());
        params.get(0).setName("idTabla");
        params.get(0).setType(PropertyInfo.INTEGER_CLASS);
        params.get(0).setValue(table);
        return mSoapHelper.getDataTable("PullBorrados", params);
    }

    /**
     * Elimina la información en el servidor de un borrado realizado en ella
     *
     * @param table
     * @param version
     * @throws Exception
     */
    public void eliminarBorrado(int table, int version) throws Exception {
        ArrayList<PropertyInfo> params = new ArrayList<>();
        params.add(new PropertyInfo());
        params.get(0).setName("idTabla");
        params.get(0).setType(PropertyInfo.INTEGER_CLASS);
        params.get(0).setValue(table);
        params.add(new PropertyInfo());
        params.get(1).setName("version");
        params.get(1).setType(PropertyInfo.INTEGER_CLASS);
        params.get(1).setValue(version);
        mSoapHelper.getResponse("EliminarBorrado", params);
    }

    /**
     * Elimina la información en el servidor de los borrados realizados en ella
     *
     * @param table
     * @param versions
     * @throws Exception
     */
    public void eliminarBorrados(int table, String versions) throws Exception {
        ArrayList<PropertyInfo> params = new ArrayList<>();
        params.add(new PropertyInfo());
        params.get(0).setName("idTabla");
        params.get(0).setType(PropertyInfo.INTEGER_CLASS);
        params.get(0).setValue(table);
        params.add(new PropertyInfo());
        params.get(1).setName("versiones");
        params.get(1).setType(PropertyInfo.STRING_CLASS);
        params.get(1).setValue(versions);
        mSoapHelper.getResponse("EliminarBorrados", params);
    }

    /**
     * Actualiza en el servidor la información que se pasa como parámetro
     *
     * @param table
     * @param rowsValues
     * @return Un dataTable con información de los cambios
     * @throws Exception
     */
    public Map<Integer, Map<String, Object>> push(int table, String rowsValues) throws Exception {
        ArrayList<PropertyInfo> params = new ArrayList<>();
        params.add(new PropertyInfo());
        params.get(0).setName("idTabla");
        params.get(0).setType(PropertyInfo.INTEGER_CLASS);
        params.get(0).setValue(table);
        params.add(new PropertyInfo());
        params.get(1).setName("rowsValues");
        params.get(1).setType(PropertyInfo.STRING_CLASS);
        params.get(1).setValue(rowsValues);
        return mSoapHelper.getDataTable("Push", params);
    }

    /**
     * Elimina en el servidor el estado de reset de la tabla
     *
     * @param table
     * @throws Exception
     */
    public void eliminarEstadoReset(int table) throws Exception {
        ArrayList<PropertyInfo> params = new ArrayList<>();
        params.add(new PropertyInfo());
        params.get(0).setName("idTabla");
        params.get(0).setType(PropertyInfo.INTEGER_CLASS);
        params.get(0).setValue(table);

        mSoapHelper.getResponse("EliminarEstadoReset", params);
    }

    /**
     * Elimina en el servidor el estado 'CancelPush' de la tabla
     *
     * @param table
     * @throws Exception
     */
    public void eliminarEstadoCancelPush(int table) throws Exception {
        ArrayList<PropertyInfo> params = new ArrayList<>();
        params.add(new PropertyInfo());
        params.get(0).setName("idTabla");
        params.get(0).setType(PropertyInfo.INTEGER_CLASS);
        params.get(0).setValue(table);
        mSoapHelper.getResponse("EliminarEstadoCancelPush", params);
    }

    /**
     * Elimina en el servidor el estado 'LimpiezaTrasPush' de la tabla
     *
     * @param table
     * @throws Exception
     */
    public void eliminarEstadoLimpiezaTrasPush(int table) throws Exception {
        ArrayList<PropertyInfo> params = new ArrayList<>();
        params.add(new PropertyInfo());
        params.get(0).setName("idTabla");
        params.get(0).setType(PropertyInfo.INTEGER_CLASS);
        params.get(0).setValue(table);
        mSoapHelper.getResponse("EliminarEstadoLimpiezaTrasPush", params);
    }
}
