// Stand-in for the Adobe AIR runtime's native extension API (not served): an ActionScript value,
// either a primitive (int, Number, Boolean, String) or an object with named properties.
package com.adobe.fre;

import java.util.HashMap;
import java.util.Map;

public class FREObject {

    private final Object value;
    private final Map<String, FREObject> properties;

    protected FREObject(Object value, Map<String, FREObject> properties) {
        this.value = value;
        this.properties = properties;
    }

    public static FREObject newObject(int value) throws FREWrongThreadException {
        return new FREObject(value, null);
    }

    public static FREObject newObject(double value) throws FREWrongThreadException {
        return new FREObject(value, null);
    }

    public static FREObject newObject(boolean value) throws FREWrongThreadException {
        return new FREObject(value, null);
    }

    public static FREObject newObject(String value) throws FREWrongThreadException {
        return new FREObject(value, null);
    }

    /** A new ActionScript object of the given class, with no properties set. */
    public static FREObject newObject(String className, FREObject[] constructorArgs) throws FREWrongThreadException {
        return new FREObject(className, new HashMap<String, FREObject>());
    }

    public int getAsInt() throws FREInvalidObjectException, FREWrongThreadException {
        return ((Number) as(Number.class)).intValue();
    }

    public double getAsDouble() throws FREInvalidObjectException, FREWrongThreadException {
        return ((Number) as(Number.class)).doubleValue();
    }

    public boolean getAsBool() throws FREInvalidObjectException, FREWrongThreadException {
        return (Boolean) as(Boolean.class);
    }

    public String getAsString() throws FREInvalidObjectException, FREWrongThreadException {
        return (String) as(String.class);
    }

    /** The property's value, or null when the object has no such property. */
    public FREObject getProperty(String name) throws FREInvalidObjectException, FREWrongThreadException {
        return objectProperties().get(name);
    }

    public void setProperty(String name, FREObject value) throws FREInvalidObjectException, FREWrongThreadException {
        objectProperties().put(name, value);
    }

    private Object as(Class<?> type) {
        if (properties != null || !type.isInstance(value)) {
            throw new IllegalStateException("type mismatch: " + value + " is no " + type.getSimpleName());
        }
        return value;
    }

    private Map<String, FREObject> objectProperties() {
        if (properties == null) {
            throw new IllegalStateException("type mismatch: " + value + " has no properties");
        }
        return properties;
    }
}
