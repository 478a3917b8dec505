/*
 * Converts database cursor rows into simple id/name items, returned as a list or an array.
 * getItems builds the list and copies it into an array. By default both methods close the cursor
 * afterwards, even when reading throws, and the two-argument forms let the caller keep it open.
 */
package com.aldatro.framework.data.wrappers;

import android.database.Cursor;

import java.io.Serializable;
import java.util.ArrayList;

public class Item implements Serializable {
	private String mId;
	private String mName;
	private Object mTag;
	
	public String getId() {
		return mId;
	}
	
	public String getName() {
		return mName;
	}
	
	public Object getTag() {
		return mTag;
	}
	
	public void setId(String id) {
		mId = id;
	}
	
	public void setName(String name) {
		mName = name;
	}
	
	public void setTag(Object tag) {
		mTag = tag;
	}
	
	//Recupera un arreglo de objetos item en base a las dos primeras columnas del cursor (Id y Name).
	public static Item[] getItems(Cursor cursor) throws Exception {
		return (getItems(cursor, true));
	}
	
	public static Item[] getItems(Cursor cursor, boolean closeCursor) throws Exception {
		Item[] items = null;
		
		try {
			ArrayList<Item> list = getItemsAsArrayList(cursor, closeCursor);
			items = new Item[list.size()];
			list.toArray(items);
		} finally {
			if (cursor != null && closeCursor)
				cursor.close();
		}
		
		return (items);
	}
	
	//Recupera un ItemsArrayList en base a las dos primeras columnas del cursor (Id y Name).
	public static ArrayList<Item> getItemsAsArrayList(Cursor cursor) throws Exception {
		return (getItemsAsArrayList(cursor, true));
	}
	
	public static ArrayList<Item> getItemsAsArrayList(Cursor cursor, boolean closeCursor) throws Exception {
		ArrayList<Item> list = null;
		
		try {
			list = new ArrayList<Item>();
			
			// A null or empty cursor gives an empty list, not null. Each row reads columns 0 and 1
			// as strings, so the query must return at least two columns, and mTag is left unset.
			if (cursor != null && cursor.moveToFirst())
			{
				do {
					Item newItem = new Item();
					newItem.setId(cursor.getString(0));
					newItem.setName(cursor.getString(1));
					
					list.add(newItem);
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null && closeCursor)
				cursor.close();
		}
		
		return (list);
	}
}
