/*
 * What an ExclusionStrategy is shown of a field: its name, declaring class, type, modifiers and
 * annotations, read from the java.lang.reflect.Field it wraps.
 */
package com.ralradex.push.core.network.gson;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;

public final class FieldAttributes {
    private final Field field;

    public FieldAttributes(Field field) {
        if (field == null) throw new NullPointerException("field == null");
        this.field = field;
    }

    public String getName() {
        return field.getName();
    }

    public Class<?> getDeclaringClass() {
        return field.getDeclaringClass();
    }

    public Class<?> getDeclaredClass() {
        return field.getType();
    }

    public boolean hasModifier(int modifier) {
        return (field.getModifiers() & modifier) != 0;
    }

    public <T extends Annotation> T getAnnotation(Class<T> annotation) {
        return field.getAnnotation(annotation);
    }
}
