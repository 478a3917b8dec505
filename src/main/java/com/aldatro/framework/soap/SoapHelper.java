/*
 * Calls SOAP 1.1 operations through ksoap2 and turns the replies into objects, maps or DataTable
 * rows. invoke builds and sends each request. getResponse, getObject and getPrimitive hand back
 * the reply body typed in different ways. The two table readers walk a .NET DataSet reply: they
 * read column names from its schema part and row values from its diffgram part. The static helpers
 * turn reply properties or mapped rows into instances that reflection builds.
 */
package com.aldatro.framework.soap;

import com.aldatro.framework.soap.wrappers.DataTable;
import com.aldatro.framework.soap.wrappers.Row;
import com.aldatro.framework.soap.wrappers.XSDDataTypes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class SoapHelper {

	public static final String ANY_TYPE = "anyType{}";
	
	/**
	 * Five minutes in milliseconds, passed to the transport on every call.
	 */
	private static final int DEFAULT_TIMEOUT = 1000 * 60 * 5;
	
	private String mWSUrl;
	private String mWSNamespace;
	private boolean mDotNet;
	
	public SoapHelper(String wsUrl, String wsNamespace, boolean dotNet) {
		mWSUrl = wsUrl;
		mWSNamespace = wsNamespace;
		mDotNet = dotNet;
	}
	
	/**
	 * Returns null for null, an empty string for the literal anyType{} text, and the plain
	 * toString for anything else.
	 */
	public static String validateValue(Object value) {
		String val = null;
		if (value != null) {
			if (value.toString().equals(ANY_TYPE)) {
				val = "";
			}
			else {
				val = value.toString();
			}
		}
		return val;
	}
	
	/**
	 * Each property is passed to a public constructor of clazz that takes one SoapObject. A
	 * missing constructor, or a property that is not a SoapObject, throws. A null input gives an
	 * empty array.
	 */
	public static Object[] getArrayFromSoapObject(SoapObject soapObject, Class<?> clazz) throws Exception {
		ArrayList<Object> array = new ArrayList<Object>();
		if (soapObject != null) {
			for (int index = 0; index < soapObject.getPropertyCount(); index++) {
				array.add(clazz.getConstructor(SoapObject.class).newInstance(soapObject.getProperty(index)));
			}
		}
		return array.toArray();
	}

	/**
	 * Each row map goes to a constructor of clazz that takes a Map. The order is the iteration
	 * order of mappedData.values(), which for a HashMap need not follow the row keys.
	 */
	public static Object[] getArrayFromMappedData(Map<Integer, Map<String, Object>> mappedData, Class<?> clazz) throws Exception {
		ArrayList<Object> array = new ArrayList<Object>();
		if (mappedData != null) {
			for (Map<String, Object> values : mappedData.values()) {
				array.add(clazz.getConstructor(Map.class).newInstance(values));
			}
		}
		return array.toArray();
	}
	
	public Object getResponse(String methodName, ArrayList<PropertyInfo> parameters) throws Exception {
		SoapSerializationEnvelope envelope = invoke(methodName, parameters);
		return envelope.getResponse();
	}
	
	public SoapObject getObject(String methodName, ArrayList<PropertyInfo> parameters) throws Exception {
		// Throws ClassCastException when the reply body is not of the cast type; getPrimitive
		// below behaves the same way.
		return (SoapObject) getResponse(methodName, parameters);
	}
	
	public SoapPrimitive getPrimitive(String methodName, ArrayList<PropertyInfo> parameters) throws Exception {
		return (SoapPrimitive) getResponse(methodName, parameters);
	}
	
	/**
	 * Returns an empty map unless the helper is in .NET mode. Keys are row positions counted from
	 * zero. Each row maps every column name to its text or to null.
	 */
	public Map<Integer, Map<String, Object>> getDataTable(String methodName, ArrayList<PropertyInfo> parameters) throws Exception {
		Map<Integer, Map<String, Object>> mappedData = new HashMap<Integer, Map<String, Object>>();
		if (mDotNet) {
			SoapObject object = getObject(methodName, parameters);
			if (object.getPropertyCount() > 0) {
				ArrayList<String> columns = new ArrayList<String>();
				SoapObject diffgram = (SoapObject) object.getProperty(0);
				// descend through the schema to the column definitions
				for (int i = 0; i < 6; i++) {
					// A schema shallower than six levels ends the read with an empty map.
					if (diffgram.getPropertyCount() == 0) {
						return mappedData;
					}
					else {
						diffgram = (SoapObject) diffgram.getProperty(0);
					}
				}
				for (int i = 0; i < diffgram.getPropertyCount(); i++) {
					PropertyInfo propertyInfo = diffgram.getPropertyInfo(i);
					SoapObject data = (SoapObject) propertyInfo.getValue();
					// A column element without attributes ends the read before any row is filled,
					// so the map comes back empty.
					if (data.getAttributeCount() > 0) {
						columns.add(data.getAttribute("name").toString());
					}
					else {
						return mappedData;
					}
				}
				if (columns.size() > 0) {
					SoapObject diffgram2 = (SoapObject) object.getProperty(1);
					if (diffgram2.getPropertyCount() > 0) {
						SoapObject dataSet = (SoapObject) diffgram2.getProperty(0);
						for (int i = 0; i < dataSet.getPropertyCount(); i++) {
							SoapObject table = (SoapObject) dataSet.getProperty(i);
							int j = 0;
							mappedData.put(i, new HashMap<String, Object>());
							for (int k = 0; k < columns.size(); k++) {
								String column = columns.get(k);
								try {
									// Looking the column up by name only tests that it is present;
									// it throws when the column is absent. The value is then read
									// by position j, which advances only for present columns. For
									// columns A, B, C and a row holding A and C: A reads position
									// 0, B throws and gets null, and C reads position 1.
									table.getProperty(column);
									PropertyInfo propertyInfo = table.getPropertyInfo(j);
									mappedData.get(i).put(column, validateValue(propertyInfo.getValue()));
									j++;
								}
								catch (Exception ex) {
									mappedData.get(i).put(column, null);
								}
							}
						}
					}
				}
			}
		}
		return mappedData;
	}
	
	/**
	 * Follows the same walk as getDataTable, but stores each column's name and type attribute in a
	 * DataTable and adds one Row per row element. With toXsdDataType true, every value goes
	 * through the XSDDataTypes entry looked up from its column type. This includes the null given
	 * for an absent column.
	 */
	public DataTable getDataTableAsDataTable(String methodName, ArrayList<PropertyInfo> parameters, boolean toXsdDataType) throws Exception {
		DataTable dataTable = new DataTable();
		if (mDotNet) {
			SoapObject object = getObject(methodName, parameters);
			if (object.getPropertyCount() > 0) {
				SoapObject diffgram = (SoapObject) object.getProperty(0);
				// descend through the schema to the column definitions
				for (int i = 0; i < 6; i++) {
					if (diffgram.getPropertyCount() == 0) {
						return dataTable;
					}
					else {
						diffgram = (SoapObject) diffgram.getProperty(0);
					}
				}
				for (int i = 0; i < diffgram.getPropertyCount(); i++) {
					PropertyInfo propertyInfo = diffgram.getPropertyInfo(i);
					SoapObject data = (SoapObject) propertyInfo.getValue();
					if (data.getAttributeCount() > 0) {
						dataTable.setColumn(data.getAttribute("name").toString(), data.getAttribute("type").toString());
					}
					else {
						// Returning here keeps the columns read so far, with no rows.
						return dataTable;
					}
				}
				int columnCount = dataTable.getColumnCount();
				if (columnCount > 0) {
					SoapObject diffgram2 = (SoapObject) object.getProperty(1);
					if (diffgram2.getPropertyCount() > 0) {
						SoapObject dataSet = (SoapObject) diffgram2.getProperty(0);
						for (int i = 0; i < dataSet.getPropertyCount(); i++) {
							SoapObject table = (SoapObject) dataSet.getProperty(i);
							Row row = new Row(i);
							dataTable.add(row);
							int j = 0;
							for (int k = 0; k < columnCount; k++) {
								String column = dataTable.getColumnName(k);
								XSDDataTypes xsdDataType = XSDDataTypes.getXSDDataType(dataTable.getColumnDataType(column));
								try {
									table.getProperty(column);
									PropertyInfo propertyInfo = table.getPropertyInfo(j);
									if (toXsdDataType) {
										row.add(xsdDataType.getTransformedValue(validateValue(propertyInfo.getValue())));
									}
									else {
										row.add(validateValue(propertyInfo.getValue()));
									}
									j++;
								}
								catch (Exception ex) {
									if (toXsdDataType) {
										row.add(xsdDataType.getTransformedValue(null));
									}
									else {
										row.add(null);
									}
								}
							}
						}
					}
				}
			}
		}
		return dataTable;
	}

	/**
	 * Keeps the values as raw text, with no type conversion.
	 */
	public DataTable getDataTableAsDataTable(String methodName, ArrayList<PropertyInfo> parameters) throws Exception {
		return getDataTableAsDataTable(methodName, parameters, false);
	}
	
	/**
	 * Parameters are added in list order, and a null or empty list sends the operation with no
	 * arguments. The SOAPAction is the namespace and the method name joined with no separator. The
	 * envelope's dotNet flag follows the helper's mode.
	 */
	private SoapSerializationEnvelope invoke(String methodName, ArrayList<PropertyInfo> parameters) throws Exception {
		SoapObject soapObject = new SoapObject(mWSNamespace, methodName);
		if ((parameters != null) && (parameters.size() > 0)) {
			for (int i = 0; i < parameters.size(); i++) {
				soapObject.addProperty(parameters.get(i));
			}
		}
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = mDotNet;
		envelope.setOutputSoapObject(soapObject);
		HttpTransportSE httpTransportSE = new HttpTransportSE(mWSUrl, DEFAULT_TIMEOUT);
		httpTransportSE.call(mWSNamespace + methodName, envelope);
		return envelope;
	}
}
