/*
 * Models a named table as an ordered list of Column definitions plus a list of Row objects, and
 * delegates the whole Collection interface to the rows. A column's position in mColumns is the
 * index used into each Row's values, so getFieldValue(row, col) selects a Row from the table and
 * then calls that Row's getFieldValue. Column names are matched ignoring case. Failed lookups
 * return -1 or null, except field reads, which return the string "anyType{}".
 */
package com.aldatro.framework.soap.wrappers;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class DataTable implements Collection<Row> {

    private String mName;
    private ArrayList<Column> mColumns;
    private ArrayList<Row> mRows;

    public String getName() {
        return mName;
    }

    public int getColumnCount() {
        return mColumns.size();
    }

    /**
     * This is a linear scan over lowercased names, so "ID" finds a column named "id". If names
     * repeat, the first match wins. A null columnName throws when toLowerCase is called on it.
     */
    public int getColumnIndex(String columnName) {
        for (int i = 0; i < mColumns.size(); i++) {
            if (mColumns.get(i).getName().toLowerCase().equals(columnName.toLowerCase()))
                return i;
        }

        return -1;
    }

    public Column getColumn(int columnIndex) {
        if (columnIndex >= 0 && columnIndex < mColumns.size())
            return mColumns.get(columnIndex);
        else
            return null;
    }

    public Column getColumn(String columnName) {
        int columnIndex = getColumnIndex(columnName);
        if (columnIndex >= 0)
            return mColumns.get(columnIndex);
        else
            return null;
    }

    public String getColumnName(int columnIndex) {
        if (columnIndex >= 0 && columnIndex < mColumns.size())
            return mColumns.get(columnIndex).getName();
        else
            return null;
    }

    public String getColumnDataType(int columnIndex) {
        if (columnIndex >= 0 && columnIndex < mColumns.size())
            return mColumns.get(columnIndex).getDataType();
        else
            return null;
    }

    public String getColumnDataType(String columnName) {
        int columnIndex = getColumnIndex(columnName);
        if (columnIndex >= 0)
            return mColumns.get(columnIndex).getDataType();
        else
            return null;
    }

    public Object getFieldValue(int rowIndex, int columnIndex) {
        // Out-of-range indices, including the -1 from an unknown column name, return the literal
        // "anyType{}" rather than null. A column index that is within the table but past the end
        // of a shorter Row returns null from Row.getFieldValue.
        if (rowIndex >= 0 && rowIndex < mRows.size() && columnIndex >= 0 && columnIndex < mColumns.size())
            return mRows.get(rowIndex).getFieldValue(columnIndex);
        else
            return "anyType{}";
    }

    public Object getFieldValue(int rowIndex, String columnName) {
        return getFieldValue(rowIndex, getColumnIndex(columnName));
    }

    public void setColumn(Column newColumn) {
        // Null is ignored, and names are not checked for duplicates. A repeated name is therefore
        // hidden behind the earlier column in getColumnIndex.
        if (newColumn != null)
            mColumns.add(newColumn);
    }

    public void setColumn(String columnName, String dataType) {
        setColumn(new Column(columnName, dataType));
    }

    public DataTable() {
        this("");
    }

    public DataTable(String name) {
        mName = name;
        mColumns = new ArrayList<Column>();
        mRows = new ArrayList<Row>();
    }

    /**
     * The Collection methods below all delegate to the row list, so size, iteration, add and
     * remove see rows only, never columns. Added rows are not checked against the column count.
     */
    @Override
    public int size() {
        return mRows.size();
    }

    @Override
    public boolean isEmpty() {
        return mRows.isEmpty();
    }

    @Override
    public boolean contains(Object o) {
        return mRows.contains(o);
    }

    @NonNull
    @Override
    public Iterator<Row> iterator() {
        return mRows.iterator();
    }

    @NonNull
    @Override
    public Object[] toArray() {
        return mRows.toArray();
    }

    @Override
    public boolean add(Row row) {
        return mRows.add(row);
    }

    @Override
    public boolean remove(Object o) {
        return mRows.remove(o);
    }

    @Override
    public boolean containsAll(@NonNull Collection<?> collection) {
        return mRows.containsAll(collection);
    }

    @Override
    public boolean addAll(@NonNull Collection<? extends Row> collection) {
        return mRows.addAll(collection);
    }

    @Override
    public boolean removeAll(Collection<?> collection) {
        return mRows.removeAll(collection);
    }

    @Override
    public boolean retainAll(Collection<?> collection) {
        return mRows.retainAll(collection);
    }

    @Override
    public void clear() {
        mRows.clear();
    }

    @NonNull
    @SuppressWarnings("SuspiciousToArrayCall")
    @Override
    public <T> T[] toArray(T array[]) {
        // Follows ArrayList.toArray(T[]): an array that is large enough is filled, and otherwise a
        // new array of the same runtime type is returned.
        return mRows.toArray(array);
    }

}
