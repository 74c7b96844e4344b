package com.ralradex.push.core.network.gson;

/**
 * 排除策略接口
 */
public interface ExclusionStrategy {
    /**
     * 是否跳过字段
     * @param field 字段属性
     * @return 是否跳过
     */
    boolean shouldSkipField(com.ralradex.push.core.network.gson.FieldAttributes field);
    /**
     * 是否跳过类
     * @param type 类型
     * @return 是否跳过
     */
    boolean shouldSkipClass(Class<?> type);
}
