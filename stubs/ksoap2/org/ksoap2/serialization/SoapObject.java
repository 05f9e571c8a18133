// Stand-in for kSOAP2 (not served by any registry here): only what Customerprofile calls.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/** A request element with a namespace, a name and properties in insertion order. */
public class SoapObject {

    final String namespace;
    final String name;
    final List<String> propertyNames = new ArrayList<>();
    final List<Object> propertyValues = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        propertyNames.add(name);
        propertyValues.add(value);
        return this;
    }
}
