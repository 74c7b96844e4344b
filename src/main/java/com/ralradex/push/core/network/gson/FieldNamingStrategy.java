package com.ralradex.push.core.network.gson;

import java.lang.reflect.Field;

/**
 * 字段命名策略
 */
public interface FieldNamingStrategy {
    /**
     * 转换字段名
     * @param field 字段
     * @return 转换后的字段名
     */
    String translateName(Field field);
}
