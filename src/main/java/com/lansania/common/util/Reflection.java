/*
 * Reflection helpers for the optional parts of the ad SDK that LansaNia reaches by class name (the
 * rewarded video module). getDeclaredMethodWithTraversal looks a method up in a class and then in
 * its superclasses; MethodBuilder calls a method, static or on an instance, with typed arguments.
 */
package com.lansania.common.util;

import com.lansania.common.Preconditions;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class Reflection {

    public static Method getDeclaredMethodWithTraversal(Class<?> clazz, String methodName, Class<?>... parameterTypes)
            throws NoSuchMethodException {
        Preconditions.checkNotNull(methodName);
        Class<?> currentClass = clazz;
        while (currentClass != null) {
            try {
                return currentClass.getDeclaredMethod(methodName, parameterTypes);
            } catch (NoSuchMethodException e) {
                currentClass = currentClass.getSuperclass();
            }
        }
        throw new NoSuchMethodException(methodName);
    }

    public static class MethodBuilder {
        private final Object mInstance;
        private final String mMethodName;
        private Class<?> mClass;
        private final List<Class<?>> mParameterClasses = new ArrayList<>();
        private final List<Object> mParameters = new ArrayList<>();
        private boolean mIsAccessible;
        private boolean mIsStatic;

        /**
         * instance is null for a static method, whose class setStatic names.
         */
        public MethodBuilder(Object instance, String methodName) {
            Preconditions.checkNotNull(methodName);
            mInstance = instance;
            mMethodName = methodName;
            mClass = instance != null ? instance.getClass() : null;
        }

        public <T> MethodBuilder addParam(Class<T> clazz, T parameter) {
            mParameterClasses.add(clazz);
            mParameters.add(parameter);
            return this;
        }

        public MethodBuilder setAccessible() {
            mIsAccessible = true;
            return this;
        }

        public MethodBuilder setStatic(Class<?> clazz) {
            Preconditions.checkNotNull(clazz);
            mIsStatic = true;
            mClass = clazz;
            return this;
        }

        public Object execute() throws Exception {
            Method method = getDeclaredMethodWithTraversal(mClass, mMethodName,
                    mParameterClasses.toArray(new Class<?>[0]));
            if (mIsAccessible) {
                method.setAccessible(true);
            }
            return method.invoke(mIsStatic ? null : mInstance, mParameters.toArray());
        }
    }
}
