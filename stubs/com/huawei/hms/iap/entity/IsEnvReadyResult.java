/*
 * Stand-in for HMS IAP: the answer of the environment check (the stand-in is always ready).
 */
package com.huawei.hms.iap.entity;

public class IsEnvReadyResult {
}
