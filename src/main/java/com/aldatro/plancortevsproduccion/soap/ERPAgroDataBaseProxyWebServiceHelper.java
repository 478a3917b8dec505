/*
 * Sends queries about cutting plans and production to a SOAP web service and returns each result
 * as a map keyed by integer, whose values map names to objects. A constructor fixes the service
 * endpoint once, from either a host stored in shared preferences or one passed in, and builds the
 * single SoapHelper this object keeps. Each query method packs its arguments into an ordered list
 * of named, typed PropertyInfo parameters and passes that list with an operation name to
 * SoapHelper.getDataTable.
 */
package com.aldatro.plancortevsproduccion.soap;

import com.aldatro.framework.soap.SoapHelper;
import com.aldatro.plancortevsproduccion.app.App;

import java.util.ArrayList;

import org.ksoap2.serialization.PropertyInfo;

public class ERPAgroDataBaseProxyWebServiceHelper {

	/**
	 * All three query methods send through this one helper, so the endpoint cannot change after
	 * construction.
	 */
	private SoapHelper mSoapHelper;

	/**
	 * Reuses the preference key of the sync service's remote host, so both point at whatever host
	 * was saved there; without a saved value the built-in default host and port are used.
	 */
	public ERPAgroDataBaseProxyWebServiceHelper() {
		String _RemoteHost = "erp-server.example:6970";
		if(App.mPreferences.contains("com.aldatro.framework.data.sqlite.sync.service.SQLiteSyncService.remoteHost")) {
			// The default given to getString repeats the fallback above, so _RemoteHost always
			// holds a non-default value only when the key exists.
			_RemoteHost = App.mPreferences.getString("com.aldatro.framework.data.sqlite.sync.service.SQLiteSyncService.remoteHost", "erp-server.example:6970");
		}
		
		mSoapHelper = new SoapHelper("http://" + _RemoteHost + "/ERPAgroDataBaseProxy/ERPAgroDataBaseProxy.asmx", "http://www.erp-namespace.example/", true);
	}
	/**
	 * Skips preferences entirely and uses pRemoteHost as given.
	 */
	public ERPAgroDataBaseProxyWebServiceHelper(String pRemoteHost) {
		mSoapHelper = new SoapHelper("http://" + pRemoteHost + "/ERPAgroDataBaseProxy/ERPAgroDataBaseProxy.asmx", "http://www.erp-namespace.example/", true);
	}
	
	/**
	 * Parameter names and types must match what the GetPlanCorteOnline operation declares; any
	 * exception from the SOAP call reaches the caller unchanged.
	 */
	public java.util.Map<Integer, java.util.Map<String, Object>> getPlanCorteOnline(String fecha, int diasAtras, String codigoEncargado, int idPlanCorte, int terminados) throws Exception {
		ArrayList<PropertyInfo> propiedades = new ArrayList<PropertyInfo>();
		
		// Each block adds an element and then configures get(n), so n must equal the number of
		// earlier adds; inserting or moving a block means renumbering every later index.
		propiedades.add(new PropertyInfo());
		propiedades.get(0).setName("fecha");
		propiedades.get(0).setType(PropertyInfo.STRING_CLASS);
		propiedades.get(0).setValue(fecha);
		
		propiedades.add(new PropertyInfo());
		propiedades.get(1).setName("diasAtras");
		propiedades.get(1).setType(PropertyInfo.INTEGER_CLASS);
		propiedades.get(1).setValue(diasAtras);
		
		propiedades.add(new PropertyInfo());
		propiedades.get(2).setName("codigoEncargado");
		propiedades.get(2).setType(PropertyInfo.STRING_CLASS);
		propiedades.get(2).setValue(codigoEncargado);
		
		propiedades.add(new PropertyInfo());
		propiedades.get(3).setName("idPlanCorte");
		propiedades.get(3).setType(PropertyInfo.INTEGER_CLASS);
		propiedades.get(3).setValue(idPlanCorte);
		
		propiedades.add(new PropertyInfo());
		propiedades.get(4).setName("terminados");
		propiedades.get(4).setType(PropertyInfo.INTEGER_CLASS);
		propiedades.get(4).setValue(terminados);
		
		return mSoapHelper.getDataTable("GetPlanCorteOnline", propiedades);
	}
	/**
	 * Dates travel as plain strings, so their format is agreed between caller and service, not
	 * checked here.
	 */
	public java.util.Map<Integer, java.util.Map<String, Object>> getProduccionOnline(String fecha, int diasAtras, String codigoEncargado, int idFamilia, int idGrupoConfeccion, int idArticulo, String fechaCaducidad, String fechaCarga) throws Exception {
		ArrayList<PropertyInfo> propiedades = new ArrayList<PropertyInfo>();
		
		propiedades.add(new PropertyInfo());
		propiedades.get(0).setName("fecha");
		propiedades.get(0).setType(PropertyInfo.STRING_CLASS);
		propiedades.get(0).setValue(fecha);
		
		propiedades.add(new PropertyInfo());
		propiedades.get(1).setName("diasAtras");
		propiedades.get(1).setType(PropertyInfo.INTEGER_CLASS);
		propiedades.get(1).setValue(diasAtras);
		
		propiedades.add(new PropertyInfo());
		propiedades.get(2).setName("codigoEncargado");
		propiedades.get(2).setType(PropertyInfo.STRING_CLASS);
		propiedades.get(2).setValue(codigoEncargado);
		
		propiedades.add(new PropertyInfo());
		propiedades.get(3).setName("idFamilia");
		propiedades.get(3).setType(PropertyInfo.INTEGER_CLASS);
		propiedades.get(3).setValue(idFamilia);
		
		propiedades.add(new PropertyInfo());
		propiedades.get(4).setName("idGrupoConfeccion");
		propiedades.get(4).setType(PropertyInfo.INTEGER_CLASS);
		propiedades.get(4).setValue(idGrupoConfeccion);
		
		propiedades.add(new PropertyInfo());
		propiedades.get(5).setName("idArticulo");
		propiedades.get(5).setType(PropertyInfo.INTEGER_CLASS);
		propiedades.get(5).setValue(idArticulo);
		
		propiedades.add(new PropertyInfo());
		propiedades.get(6).setName("fechaCaducidad");
		propiedades.get(6).setType(PropertyInfo.STRING_CLASS);
		propiedades.get(6).setValue(fechaCaducidad);
		
		propiedades.add(new PropertyInfo());
		propiedades.get(7).setName("fechaCarga");
		propiedades.get(7).setType(PropertyInfo.STRING_CLASS);
		propiedades.get(7).setValue(fechaCarga);
		
		return mSoapHelper.getDataTable("GetProduccionOnline", propiedades);
	}
	/**
	 * Queries by a date range given as two strings plus a supervisor code, with no integer
	 * filters.
	 */
	public java.util.Map<Integer, java.util.Map<String, Object>> getProduccionOnlineEntreFechas(String fechaDesde, String fechaHasta, String codigoEncargado) throws Exception {
		ArrayList<PropertyInfo> propiedades = new ArrayList<PropertyInfo>();
		
		propiedades.add(new PropertyInfo());
		propiedades.get(0).setName("fechaDesde");
		propiedades.get(0).setType(PropertyInfo.STRING_CLASS);
		propiedades.get(0).setValue(fechaDesde);
		
		propiedades.add(new PropertyInfo());
		propiedades.get(1).setName("fechaHasta");
		propiedades.get(1).setType(PropertyInfo.STRING_CLASS);
		propiedades.get(1).setValue(fechaHasta);
		
		propiedades.add(new PropertyInfo());
		propiedades.get(2).setName("codigoEncargado");
		propiedades.get(2).setType(PropertyInfo.STRING_CLASS);
		propiedades.get(2).setValue(codigoEncargado);
		
		return mSoapHelper.getDataTable("GetProduccionOnlineEntreFechas", propiedades);
	}

}
