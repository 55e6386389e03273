// Stand-in for the IntelliJ Platform class com.intellij.util.xmlb.XmlSerializerUtil: copies a state bean's fields.
package com.intellij.util.xmlb;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public final class XmlSerializerUtil {
    public static <T> void copyBean(T from, T to) {
        for (Class<?> cls = from.getClass(); cls != null && cls != Object.class; cls = cls.getSuperclass()) {
            // Copies all non-static, non-transient fields, private ones too; the platform copies
            // only what its serializer binds.
            for (Field field : cls.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || Modifier.isTransient(field.getModifiers())) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(to, field.get(from));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
