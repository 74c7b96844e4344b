/*
 * Builds a plain map that describes an error, holding a domain string and an optional numeric code
 * and message, through a fluent builder. The two constants are string labels for server-side and
 * client-side domains, meant to be passed as the domain.
 */
package com.valderia.core;

import java.util.HashMap;
import java.util.Map;

@Deprecated
public class SdkErrorMap {
    public static final String ERRORSERVE = "serveError";// 服务器出错
    public static final String ERRORCLIENT = "clientError";// 客户端出错

    public static Builder newBuilder(String domain) {
        return new Builder(domain);
    }

    public static class Builder {
        /**
         * The map is created in the constructor, so errorDomain is always present, even when the
         * domain is null.
         */
        Map<String, Object> error;

        public Builder(String domain) {
            error = new HashMap<>();
            error.put("errorDomain", domain);
        }

        /**
         * Calling a setter again overwrites the earlier value under the same key.
         */
        public Builder setDomainCode(int code) {
            error.put("domainCode", code);
            return this;
        }

        public Builder setDomainMessage(String message) {
            error.put("domainMessage", message);
            return this;
        }

        /**
         * Returns the builder's own map instance, so any setter call after build also changes the
         * map already returned.
         */
        public Map<String, Object> build() {
            return error;
        }
    }
}
