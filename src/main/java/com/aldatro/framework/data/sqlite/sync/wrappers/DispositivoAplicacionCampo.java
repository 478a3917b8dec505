/*
 * Describes one column of a synced table and turns it into an SQLite column definition. Either
 * constructor fills the fields through setFieldValue and then calls validateField, so the auto,
 * key, version and null flags are normalised before any script is built. A null map or an empty
 * SOAP object skips both steps. getSQLiteDataType maps the source type, length and precision
 * through SQLiteHelper, and isNumeric, isDate and both script methods build on that result.
 */
package com.aldatro.framework.data.sqlite.sync.wrappers;

import com.aldatro.framework.data.sqlite.SQLiteHelper;
import com.aldatro.framework.soap.SoapHelper;

import java.util.Map;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

public class DispositivoAplicacionCampo {
	public int mId = 0;
	public int mIdTabla = 0;
	public String mNombre = "";
	public String mTipoDato = "";
	public int mTipoDatoLongitud = 0;
	public int mTipoDatoPrecision = 0;
	public boolean mEsCampoPK = false;
	public boolean mEsCampoAuto = false;
	public boolean mEsCampoVersion = false;
	public boolean mEsCampoNulo = false;
	public String mValorDefecto = "";
	
	public DispositivoAplicacionCampo(Map<String, Object> map) throws Exception {
		if (map != null) {
			for (String key : map.keySet()) {
				String fieldValue = SoapHelper.validateValue(map.get(key));
				this.setFieldValue(key, fieldValue);
			}
			
			this.validateField();
		}
	}
	
	public DispositivoAplicacionCampo(SoapObject soapObject) throws Exception {
		if (soapObject != null && soapObject.getPropertyCount() > 0) {
			for (int p = 0; p < soapObject.getPropertyCount(); p++) {
				PropertyInfo propertyInfo = soapObject.getPropertyInfo(p);
				String fieldName = propertyInfo.getName();
				String fieldValue = SoapHelper.validateValue(propertyInfo.getValue());
				this.setFieldValue(fieldName, fieldValue);
			}

			this.validateField();
		}
	}

	private void setFieldValue(String fieldName, String fieldValue) {
		if (fieldName != null && fieldValue != null)
		{
			fieldValue = fieldValue.trim();
			switch (fieldName.toLowerCase())
			{
				case "id":
					// Id, table id, length and precision use parseInt, so a non-numeric value
					// throws and aborts construction. The boolean flags use parseBoolean, which
					// gives true only for "true" in any letter case, so "1" or "yes" become false.
					this.mId = Integer.parseInt(fieldValue);
					break;
				case "idtabla":
					this.mIdTabla = Integer.parseInt(fieldValue);
					break;
				case "nombre":
					this.mNombre = fieldValue;
					break;
				case "tipodato":
					this.mTipoDato = fieldValue;
					break;
				case "tipodatolongitud":
					this.mTipoDatoLongitud = Integer.parseInt(fieldValue);
					break;
				case "tipodatoprecision":
					this.mTipoDatoPrecision = Integer.parseInt(fieldValue);
					break;
				case "escampopk":
					this.mEsCampoPK = Boolean.parseBoolean(fieldValue);
					break;
				case "escamponulo":
					this.mEsCampoNulo = Boolean.parseBoolean(fieldValue);
					break;
				case "escampoversion":
					this.mEsCampoVersion = Boolean.parseBoolean(fieldValue);
					break;
				case "escampoauto":
					this.mEsCampoAuto = Boolean.parseBoolean(fieldValue);
					break;
				case "valordefecto":
					this.mValorDefecto = fieldValue;
					break;
			}
		}
	}

	public boolean isNumeric() {
		String sqliteDataType = this.getSQLiteDataType();
		// Only the exact strings INTEGER and REAL count as numeric, and any other type text
		// returns false.
		return (sqliteDataType.equals("INTEGER") || sqliteDataType.equals("REAL"));
	}
	
	public boolean isDate() {
		String sqliteDataType = this.getSQLiteDataType();
		return (sqliteDataType.equals("DATE") || sqliteDataType.equals("DATETIME"));
	}
	
	public String getSQLiteDataType() {
		return (SQLiteHelper.getCompatibleDataType(this.mTipoDato, this.mTipoDatoLongitud, this.mTipoDatoPrecision));
	}
	
	public String getDefinitionScriptWithoutProperties()
	{
		// Example: a column "Total" that does not allow nulls gives "Total " plus the SQLite type
		// plus " NOT NULL". No key or default clause is added here.
		String definitionScript = this.mNombre + " " + this.getSQLiteDataType();
		if (!this.mEsCampoNulo)
			definitionScript += " NOT NULL";
		
		return definitionScript;
	}
	
	public void validateField()
	{
		// The branches are exclusive and are checked in this order. A column sent as both key and
		// version keeps the key and loses the version flag, and an auto column overrides both.
		if (this.mEsCampoAuto)
		{
			//Indica que el campo no puede ser nulo y tampoco es campo de versionado.
			this.mEsCampoPK = true;
			this.mEsCampoVersion = false;
			this.mEsCampoNulo = false;
			
			//Indica que el tipo de dato debe ser entero y no requiere de un valor por default.
			this.mTipoDato = "Int";
			this.mValorDefecto = "";
		}
		else if (this.mEsCampoPK) {
			//Indica que el campo no puede ser nulo y tampoco es campo de versionado.
			this.mEsCampoVersion = false;
			this.mEsCampoNulo = false;
		}
		else if (this.mEsCampoVersion) {
			//Indica que el campo no puede ser parte de la llave primaria ni permitir valores nulos,
			//y su valor por default es cero.
			this.mEsCampoPK = false;
			this.mEsCampoNulo = false;
			this.mValorDefecto = "0";
		}
	}
	
	public String getDefinitionScript()
	{
		String definitionScript = this.getDefinitionScriptWithoutProperties();
		
		// The type text follows the name and a space, so indexOf is above zero whenever INTEGER
		// appears in it. An auto column with any other type falls to the default branch, where
		// validateField has already emptied its default, so nothing is added.
		if (this.mEsCampoAuto && definitionScript.indexOf("INTEGER") > 0) {
			definitionScript += " PRIMARY KEY AUTOINCREMENT";
		}
		else {
			if (this.mValorDefecto.length() > 0) {
				// The default value is wrapped in parentheses as given, so a version column ends
				// with "DEFAULT (0)".
				definitionScript += " DEFAULT (" + this.mValorDefecto + ")";
			}
		}
		
		return definitionScript;
	}
}
