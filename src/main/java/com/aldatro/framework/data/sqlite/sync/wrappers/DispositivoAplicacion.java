/*
 * Builds a device-application record from either a key/value map or a SOAP object, sending each
 * name and value through one shared setter. Names are matched case-insensitively after the value
 * is trimmed. Unknown names are skipped, and fields not supplied keep their defaults of zero or an
 * empty string.
 */
package com.aldatro.framework.data.sqlite.sync.wrappers;

import com.aldatro.framework.soap.SoapHelper;

import java.util.Map;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class DispositivoAplicacion {
	public int mId = 0;
	public String mIdDispositivo = "";
	public String mAplicacion = "";
	public String mBaseDatos = "";
	public String mTipoBaseDatosCliente = "";
	
	public DispositivoAplicacion (Map<String, Object> map) throws Exception {
		if (map != null) {
			for (String key : map.keySet()) {
				String fieldValue = SoapHelper.validateValue(map.get(key));
				this.setFieldValue(key, fieldValue);
			}
		}
	}
	
	public DispositivoAplicacion(SoapObject soapObject) throws Exception {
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
		if (fieldName != null && fieldValue != null)
		{
			fieldValue = fieldValue.trim();
			// Only the name is lowercased, so "IdDispositivo" and "IDDISPOSITIVO" both set
			// mIdDispositivo.
			switch (fieldName.toLowerCase())
			{
				case "id":
					// A non-numeric id makes parseInt throw NumberFormatException, which escapes
					// through either constructor, so no object is returned.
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
			}
		}
	}
}
