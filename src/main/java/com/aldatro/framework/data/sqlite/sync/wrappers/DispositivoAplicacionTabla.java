/*
 * Holds one table's sync settings, read from a map or a SOAP object through one shared setter for
 * both sources. Names match case-insensitively and values are trimmed, while unknown names are
 * ignored. A non-numeric id makes parseInt throw out of the constructor. The boolean flags use
 * parseBoolean, so only "true" in any letter case sets them.
 */
package com.aldatro.framework.data.sqlite.sync.wrappers;

import com.aldatro.framework.soap.SoapHelper;

import java.util.Map;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class DispositivoAplicacionTabla {
	public int mId = 0;
	public String mIdDispositivo = "";
	public String mAplicacion = "";
	public String mBaseDatos = "";
	public String mTipoBaseDatosCliente = "";
	public String mNombre = "";
	public String mNombreTemp = "";
	public String mNombreSync = "";
	public String mNombreSyncTemp = "";
	public boolean mPull = false;
	public boolean mPush = false;
	public boolean mDeleteByAnotherPush = false;
	public boolean mReset = false;
	public boolean mCancelPush = false;
	public boolean mCleanAfterPushing = false;
	
	public DispositivoAplicacionTabla(Map<String, Object> map) throws Exception {
		if (map != null) {
			for (String key : map.keySet()) {
				String fieldValue = SoapHelper.validateValue(map.get(key));
				this.setFieldValue(key, fieldValue);
			}
		}

	}
	
	public DispositivoAplicacionTabla(SoapObject soapObject) throws Exception {
		// A null SOAP object, or one with no properties, leaves every field at its default.
		if (soapObject != null && soapObject.getPropertyCount() > 0) {
			for (int p = 0; p < soapObject.getPropertyCount(); p++) {
				PropertyInfo propertyInfo = soapObject.getPropertyInfo(p);
				String fieldName = propertyInfo.getName();
				String fieldValue = SoapHelper.validateValue(propertyInfo.getValue()); 
				this.setFieldValue(fieldName, fieldValue);
			}
		}
	}
	
	private void setFieldValue(String fieldName, String fieldValue) {
		// A null name or value skips the entry, so a field sent as null keeps its current value.
		if (fieldName != null && fieldValue != null)
		{
			fieldValue = fieldValue.trim();
			switch (fieldName.toLowerCase())
			{
				case "id":
					this.mId = Integer.parseInt(fieldValue);
					break;
				case "iddispositivo":
					this.mIdDispositivo = fieldValue;
					break;
				case "aplicacion":
					this.mAplicacion = fieldValue;
					break;
				case "basedatos":
					this.mBaseDatos = fieldValue;
					break;
				case "tipobasedatoscliente":
					this.mTipoBaseDatosCliente = fieldValue;
					break;
				case "nombre":
					this.mNombre = fieldValue;
					if (fieldValue.length() > 0)
					{
						// The three work-table names are derived from the name: "Clientes" gives
						// "Clientes_Temp", "Clientes_Sync" and "Clientes_SyncTemp". An empty name
						// leaves them as they were, so they stay empty unless an earlier non-empty
						// name set them.
						this.mNombreTemp = mNombre + "_Temp";
						this.mNombreSync = mNombre + "_Sync";
						this.mNombreSyncTemp = mNombre + "_SyncTemp";
					}
					break;
				case "pull":
					this.mPull = Boolean.parseBoolean(fieldValue);
					break;
				case "push":
					this.mPush = Boolean.parseBoolean(fieldValue);
					break;
				case "deletebyanotherpush":
					this.mDeleteByAnotherPush = Boolean.parseBoolean(fieldValue);
					break;
				case "reset":
					this.mReset = Boolean.parseBoolean(fieldValue);
					break;
				case "cancelpush":
					this.mCancelPush = Boolean.parseBoolean(fieldValue);
					break;
				case "cleanafterpushing":
					this.mCleanAfterPushing = Boolean.parseBoolean(fieldValue);
					break;
			}
		}
	}
	
	
}
