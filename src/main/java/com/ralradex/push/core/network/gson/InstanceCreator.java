package com.ralradex.push.core.network.gson;

import java.lang.reflect.Type;

/**
 * 实例创建器
 * @param <T> 实例类型
 */
public interface InstanceCreator<T> {
    /**
     * 创建实例
     * @param type 实例类型
     * @return 实例
     */
    T createInstance(Type type);
}
