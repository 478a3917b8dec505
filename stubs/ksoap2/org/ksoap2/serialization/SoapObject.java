/*
 * Stand-in for ksoap2's SoapObject (no registry serves ksoap2): an element with its attributes and
 * its child elements as properties, in document order. An empty one prints as "anyType{}".
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class SoapObject {

    private final String mNamespace;
    private final String mName;
    private final ArrayList<PropertyInfo> mProperties = new ArrayList<>();
    private final LinkedHashMap<String, String> mAttributes = new LinkedHashMap<>();

    public SoapObject(String namespace, String name) {
        mNamespace = namespace;
        mName = name;
    }

    public String getNamespace() {
        return mNamespace;
    }

    public String getName() {
        return mName;
    }

    public SoapObject addProperty(PropertyInfo propertyInfo) {
        mProperties.add(propertyInfo);
        return this;
    }

    public SoapObject addProperty(String name, Object value) {
        PropertyInfo propertyInfo = new PropertyInfo();
        propertyInfo.setName(name);
        propertyInfo.setValue(value);
        return addProperty(propertyInfo);
    }

    public int getPropertyCount() {
        return mProperties.size();
    }

    public Object getProperty(int index) {
        return mProperties.get(index).getValue();
    }

    public Object getProperty(String name) {
        for (PropertyInfo propertyInfo : mProperties)
            if (propertyInfo.getName().equals(name))
                return propertyInfo.getValue();

        throw new RuntimeException("illegal property: " + name);
    }

    public PropertyInfo getPropertyInfo(int index) {
        return mProperties.get(index);
    }

    public void addAttribute(String name, String value) {
        mAttributes.put(name, value);
    }

    public int getAttributeCount() {
        return mAttributes.size();
    }

    public Object getAttribute(String name) {
        if (!mAttributes.containsKey(name))
            throw new RuntimeException("illegal attribute: " + name);

        return mAttributes.get(name);
    }

    @Override
    public String toString() {
        // Always starts with "anyType{", whatever the element's name, whereas ksoap2's SoapObject
        // prints its own name before the brace and the same "name=value; " pairs.
        StringBuilder text = new StringBuilder("anyType{");
        for (PropertyInfo propertyInfo : mProperties)
            text.append(propertyInfo.getName()).append('=').append(propertyInfo.getValue()).append("; ");

        return text.append('}').toString();
    }
}
