package com.fr.base;

import java.lang.reflect.Field;

/**
 * Reads and writes fields by name, private ones included, looking in the class of the object
 * and then in its superclasses.
 */
public class ReflectionUtils {

    private ReflectionUtils() {
    }

    private static Field findField(Class clazz, String fieldName) throws NoSuchFieldException {
        // The first class up the chain that declares the name wins, so a subclass field hides a
        // superclass field of the same name.
        for (Class c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // looks further up
            }
        }
        // The message names the class the search started from, not the last class looked in.
        throw new NoSuchFieldException(clazz.getName() + "." + fieldName);
    }

    public static Object getPrivateFieldValue(Object obj, String fieldName) throws Exception {
        // obj must not be null, since its runtime class starts the search.
        return findField(obj.getClass(), fieldName).get(obj);
    }

    public static void setPrivateFieldValue(Object obj, String fieldName, Object value) throws Exception {
        findField(obj.getClass(), fieldName).set(obj, value);
    }
}
