/*
 * Reflection helpers that find a method by name and parameter types, including non-public ones,
 * and then invoke it, with every failure turned into a null result. getMethod searches declared
 * methods up the superclass chain and then the interfaces declared by the given class, and the two
 * call helpers run the found Method with or without a receiver.
 */
package com.valderia.core.utils;

import java.lang.reflect.Method;

public class ReflectUtils {

    private ReflectUtils() {

    }

    /**
     * 沿继承链循环查找class里面符合条件的方法, 包括class的接口
     *
     * @param clazz      要找的类
     * @param name       方法的名字
     * @param paramTypes 该方法的参数类型
     */
    public static Method getMethod(Class<?> clazz, String name, Class... paramTypes) {

        try {
            Method method = null;
            Class<?> nowClazz = clazz;

            // 按照 父类 - 父类 的方式来查询方法
            while (nowClazz != null) {
                try {
                    method = nowClazz.getDeclaredMethod(name, paramTypes);
                } catch (NoSuchMethodException e) {
                }
                if (method != null) {
                    break;
                }
                nowClazz = nowClazz.getSuperclass();
            }

            // 如果在父类中还没找到, 则从接口里面找
            if (method == null) {
                // Only interfaces declared directly by clazz are searched; not finding the method
                // returns null.
                Class<?>[] interfaces = clazz.getInterfaces();
                for (Class<?> in : interfaces) {
                    try {
                        method = in.getDeclaredMethod(name, paramTypes);
                    } catch (NoSuchMethodException e) {
                    }
                    if (method != null) {
                        break;
                    }
                }
            }
            return method;
        } catch (Exception e) {
            return null;
        }

    }


    /**
     * 调用静态方法
     */
    public static Object callStaticMethod(Method method, Object... parameters) {

        try {

            // setAccessible allows non-public static methods; a null result means either failure
            // or a void method.
            method.setAccessible(true);
            return method.invoke(null, parameters);
        } catch (Exception we) {
            return null;
        }
    }


    /**
     * 使用对象的方式来执行非静态方法
     */
    public static Object callObjectMethod(Object object, Method method, Object... parameters) {
        try {
            method.setAccessible(true);
            return method.invoke(object, parameters);
        } catch (Exception we) {
        }
        return null;
    }


}
