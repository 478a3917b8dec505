/*
 * Holds one row's field values in column order, together with the index passed at construction;
 * DataTable reads the values by column position. setFieldValue replaces a value whose index is in
 * range and otherwise appends, so a row can be built by writing successive indices. The Collection
 * methods delegate to the value list, except remove and removeAll, which change nothing and return
 * false.
 */
package com.aldatro.framework.soap.wrappers;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class Row implements Collection<Object> {

    /**
     * Set only by the constructor. Nothing here keeps it equal to the row's position in a
     * DataTable.
     */
    private int mRowIndex;
    private ArrayList<Object> mRowValues;

    public int getRowIndex() {
        return mRowIndex;
    }

    public Object getFieldValue(int columnIndex) {
        // Returns null for an out-of-range index, unlike DataTable.getFieldValue, which returns
        // "anyType{}".
        if (columnIndex >= 0 && columnIndex < mRowValues.size())
            return mRowValues.get(columnIndex);
        else
            return null;
    }

    public void setFieldValue(int columnIndex, Object objFieldValue) {
        // A negative index or one past the end appends instead of setting. On a row with 2 values,
        // setFieldValue(5, x) stores x at index 2, not 5.
        if (columnIndex >= 0 && columnIndex < mRowValues.size())
            mRowValues.set(columnIndex, objFieldValue);
        else
            add(objFieldValue);
    }

    public Row(int rowIndex) {
        mRowIndex = rowIndex;
        mRowValues = new ArrayList<Object>();
    }

    @Override
    public int size() {
        return mRowValues.size();
    }

    @Override
    public boolean isEmpty() {
        return mRowValues.isEmpty();
    }

    @Override
    public boolean contains(Object o) {
        return mRowValues.contains(o);
    }

    @NonNull
    @Override
    public Iterator<Object> iterator() {
        return mRowValues.iterator();
    }

    @NonNull
    @Override
    public Object[] toArray() {
        return mRowValues.toArray();
    }

    @Override
    public boolean add(Object o) {
        return mRowValues.add(o);
    }

    @Override
    public boolean remove(Object o) {
        // Returns false and leaves the values unchanged. retainAll and clear below do shrink the
        // list.
        return false;
    }

    @Override
    public boolean containsAll(@NonNull Collection<?> collection) {
        return mRowValues.containsAll(collection);
    }

    @Override
    public boolean addAll(@NonNull Collection<?> collection) {
        return mRowValues.addAll(collection);
    }

    @Override
    public boolean removeAll(Collection<?> collection) {
        return false;
    }

    @Override
    public boolean retainAll(Collection<?> collection) {
        return mRowValues.retainAll(collection);
    }

    @Override
    public void clear() {
        mRowValues.clear();
    }

    @NonNull
    @SuppressWarnings("SuspiciousToArrayCall")
    @Override
    public <T> T[] toArray(T array[]) {
        return mRowValues.toArray(array);
    }

}
