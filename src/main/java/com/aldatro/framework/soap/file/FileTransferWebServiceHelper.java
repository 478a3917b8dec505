/*
 * Wraps the file transfer web service with one method per operation. Each method builds its named
 * SOAP arguments in order and sends them through a SoapHelper in .NET mode, using its five-minute
 * transport timeout. Downloads use BeginDownloadFile, DownloadFile with a guid and a byte count,
 * and EndDownloadFile. Uploads use BeginUploadFile, UploadFile and EndUploadFile. The tray
 * variants send a tray argument ahead of the file name.
 */
package com.aldatro.framework.soap.file;

import android.content.Context;
import android.util.Base64;

import com.aldatro.framework.soap.SoapHelper;

import java.util.ArrayList;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapPrimitive;

public class FileTransferWebServiceHelper {

	/**
	 * Preference key made from the fully qualified class name plus a suffix.
	 */
	public static final String REMOTE_HOST_PREFERENCE = FileTransferWebServiceHelper.class.getName() + ".remoteHost";
	public static final String DEFAULT_REMOTE_HOST = "files.example:6970"; // default
	public static final String DEFAULT_INTERNAL_REMOTE_HOST = "192.168.70.100"; // default
	public static final String DEFAULT_EXTERNAL_REMOTE_HOST = "files.example"; // default
	public static final String DEFAULT_REMOTE_PORT = "6970"; // default

	private Context mContext;
	private SoapHelper mSoapHelper;

	/**
	 * The host goes straight into the plain HTTP endpoint URL, so it may carry a port in host:port
	 * form.
	 */
	public FileTransferWebServiceHelper(Context context, String host) {
		mContext = context;
		mSoapHelper = new SoapHelper("http://" + host + "/FileTransfer/FileTransfer.asmx", "http://www.company.example/", true);
	}

	/**
	 * Boolean.parseBoolean gives true only for the text true in any case, so any other reply reads
	 * as false. A null reply throws on toString.
	 */
	public boolean exists(String fileName) throws Exception {
		ArrayList<PropertyInfo> properties = new ArrayList<PropertyInfo>();
		properties.add(new PropertyInfo());
		properties.get(0).setName("fileName");
		properties.get(0).setType(PropertyInfo.STRING_CLASS);
		properties.get(0).setValue(fileName);
		SoapPrimitive response = mSoapHelper.getPrimitive("Exists", properties);
		return Boolean.parseBoolean(response.toString());
	}

	/**
	 * Sends tray, then fileName, as named string elements in that order. The reply is parsed the
	 * same way as in exists.
	 */
	public boolean existsInTray(String tray, String fileName) throws Exception {
		ArrayList<PropertyInfo> properties = new ArrayList<PropertyInfo>();
		properties.add(new PropertyInfo());
		properties.get(0).setName("tray");
		properties.get(0).setType(PropertyInfo.STRING_CLASS);
		properties.get(0).setValue(tray);
		properties.add(new PropertyInfo());
		properties.get(1).setName("fileName");
		properties.get(1).setType(PropertyInfo.STRING_CLASS);
		properties.get(1).setValue(fileName);
		SoapPrimitive response = mSoapHelper.getPrimitive("ExistsInTray", properties);
		return Boolean.parseBoolean(response.toString());
	}

	/**
	 * Long.parseLong throws NumberFormatException when the reply text is not a whole number, for
	 * example a decimal or empty reply.
	 */
	public long howManyBytesToDownload(String fileName) throws Exception {
		ArrayList<PropertyInfo> properties = new ArrayList<PropertyInfo>();
		properties.add(new PropertyInfo());
		properties.get(0).setName("fileName");
		properties.get(0).setType(PropertyInfo.STRING_CLASS);
		properties.get(0).setValue(fileName);
		SoapPrimitive response = mSoapHelper.getPrimitive("HowManyBytesToDownload", properties);
		return Long.parseLong(response.toString());
	}

	/**
	 * Same parsing as howManyBytesToDownload, with the tray sent first.
	 */
	public long howManyBytesToDownloadFromTray(String tray, String fileName) throws Exception {
		ArrayList<PropertyInfo> properties = new ArrayList<PropertyInfo>();
		properties.add(new PropertyInfo());
		properties.get(0).setName("tray");
		properties.get(0).setType(PropertyInfo.STRING_CLASS);
		properties.get(0).setValue(tray);
		properties.add(new PropertyInfo());
		properties.get(1).setName("fileName");
		properties.get(1).setType(PropertyInfo.STRING_CLASS);
		properties.get(1).setValue(fileName);
		SoapPrimitive response = mSoapHelper.getPrimitive("HowManyBytesToDownloadFromTray", properties);
		return Long.parseLong(response.toString());
	}

	/**
	 * Returns the reply text unchanged. The download and end calls take a guid string.
	 */
	public String beginDownloadFile(String fileName) throws Exception {
		ArrayList<PropertyInfo> properties = new ArrayList<PropertyInfo>();
		properties.add(new PropertyInfo());
		properties.get(0).setName("fileName");
		properties.get(0).setType(PropertyInfo.STRING_CLASS);
		properties.get(0).setValue(fileName);
		SoapPrimitive response = mSoapHelper.getPrimitive("BeginDownloadFile", properties);
		return response.toString();
	}

	/**
	 * Same as beginDownloadFile, with the tray sent first.
	 */
	public String beginDownloadFileFromTray(String tray, String fileName) throws Exception {
		ArrayList<PropertyInfo> properties = new ArrayList<PropertyInfo>();
		properties.add(new PropertyInfo());
		properties.get(0).setName("tray");
		properties.get(0).setType(PropertyInfo.STRING_CLASS);
		properties.get(0).setValue(tray);
		properties.add(new PropertyInfo());
		properties.get(1).setName("fileName");
		properties.get(1).setType(PropertyInfo.STRING_CLASS);
		properties.get(1).setValue(fileName);
		SoapPrimitive response = mSoapHelper.getPrimitive("BeginDownloadFileFromTray", properties);
		return response.toString();
	}

	/**
	 * count is sent as an integer argument. A null reply returns null instead of throwing.
	 * Otherwise the reply text is decoded from Base64 with default flags, so every four characters
	 * of text give three bytes.
	 */
	public byte[] downloadFile(String guid, int count) throws Exception {
		ArrayList<PropertyInfo> properties = new ArrayList<PropertyInfo>();
		properties.add(new PropertyInfo());
		properties.get(0).setName("guid");
		properties.get(0).setType(PropertyInfo.STRING_CLASS);
		properties.get(0).setValue(guid);
		properties.add(new PropertyInfo());
		properties.get(1).setName("count");
		properties.get(1).setType(PropertyInfo.INTEGER_CLASS);
		properties.get(1).setValue(count);
		SoapPrimitive response = mSoapHelper.getPrimitive("DownloadFile", properties);
		if (response == null) {
			return null;
		} else {
			return Base64.decode(response.toString(), Base64.DEFAULT);
		}
	}

	/**
	 * The reply body is read and thrown away. Failures surface only as exceptions from SoapHelper.
	 */
	public void endDownloadFile(String guid) throws Exception {
		ArrayList<PropertyInfo> properties = new ArrayList<PropertyInfo>();
		properties.add(new PropertyInfo());
		properties.get(0).setName("guid");
		properties.get(0).setType(PropertyInfo.STRING_CLASS);
		properties.get(0).setValue(guid);
		mSoapHelper.getResponse("EndDownloadFile", properties);
	}

	/**
	 * overwrite is sent as a boolean after fileName, and the reply text is returned unchanged.
	 */
	public String beginUploadFile(String fileName, boolean overwrite) throws Exception {
		ArrayList<PropertyInfo> properties = new ArrayList<PropertyInfo>();
		properties.add(new PropertyInfo());
		properties.get(0).setName("fileName");
		properties.get(0).setType(PropertyInfo.STRING_CLASS);
		properties.get(0).setValue(fileName);
		properties.add(new PropertyInfo());
		properties.get(1).setName("overwrite");
		properties.get(1).setType(PropertyInfo.BOOLEAN_CLASS);
		properties.get(1).setValue(overwrite);
		SoapPrimitive response = mSoapHelper.getPrimitive("BeginUploadFile", properties);
		return response.toString();
	}

	/**
	 * Sends three arguments in this order: tray, fileName, overwrite.
	 */
	public String beginUploadFileToTray(String tray, String fileName, boolean overwrite) throws Exception {
		ArrayList<PropertyInfo> properties = new ArrayList<PropertyInfo>();
		properties.add(new PropertyInfo());
		properties.get(0).setName("tray");
		properties.get(0).setType(PropertyInfo.STRING_CLASS);
		properties.get(0).setValue(tray);
		properties.add(new PropertyInfo());
		properties.get(1).setName("fileName");
		properties.get(1).setType(PropertyInfo.STRING_CLASS);
		properties.get(1).setValue(fileName);
		properties.add(new PropertyInfo());
		properties.get(2).setName("overwrite");
		properties.get(2).setType(PropertyInfo.BOOLEAN_CLASS);
		properties.get(2).setValue(overwrite);
		SoapPrimitive response = mSoapHelper.getPrimitive("BeginUploadFileToTray", properties);
		return response.toString();
	}

	/**
	 * The buffer is set as a byte[] property value, and ksoap2's serialization decides how it is
	 * written into the request.
	 */
	public void uploadFile(String guid, byte[] buffer) throws Exception {
		ArrayList<PropertyInfo> properties = new ArrayList<PropertyInfo>();
		properties.add(new PropertyInfo());
		properties.get(0).setName("guid");
		properties.get(0).setType(PropertyInfo.STRING_CLASS);
		properties.get(0).setValue(guid);
		properties.add(new PropertyInfo());
		properties.get(1).setName("buffer");
		properties.get(1).setType(byte[].class);
		properties.get(1).setValue(buffer);
		mSoapHelper.getResponse("UploadFile", properties);
	}

	/**
	 * Mirrors endDownloadFile for the upload side, and its reply is likewise thrown away.
	 */
	public void endUploadFile(String guid) throws Exception {
		ArrayList<PropertyInfo> properties = new ArrayList<PropertyInfo>();
		properties.add(new PropertyInfo());
		properties.get(0).setName("guid");
		properties.get(0).setType(PropertyInfo.STRING_CLASS);
		properties.get(0).setValue(guid);
		mSoapHelper.getResponse("EndUploadFile", properties);
	}
}
