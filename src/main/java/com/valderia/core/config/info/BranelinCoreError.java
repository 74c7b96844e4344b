/*
 * Describes an SDK error as a domain string together with a domain code and message, and also
 * keeps the older client code, client message and exception fields. Instances are created only
 * through Builder. Its constructor picks either the domain form or the deprecated client-code
 * form, and its setters fill in the fields. toString joins all fields into one line.
 */
package com.valderia.core.config.info;

import com.IPublic;

import java.util.Locale;

public class BranelinCoreError implements IPublic {
    @Deprecated
    private int clientCode;
    @Deprecated
    private String clientMessage;

    /**
     * Null when the error was built with the int constructor, unless setErrorDomain is called
     * afterwards.
     */
    private String errorDomain;

    /**
     * Stays 0, and the message stays null, until the builder sets them.
     */
    private int domainCode;
    private String domainMessage;

    @Deprecated
    private Throwable exception;

    @Deprecated
    private BranelinCoreError(int clientCode) {
        this.clientCode = clientCode;
    }

    /**
     * 根据ErrorDomain初始化
     *
     * @param errorDomain 除系统报错外，只能使用SupereraSDKErrorDomain下的值
     */
    private BranelinCoreError(String errorDomain) {
        this.errorDomain = errorDomain;
    }

    /**
     * 通过客户端错误码生成。@deprecate请使用通过ErrorDomain方式
     */
    @Deprecated
    public static Builder newBuilder(int i) {
        return new Builder(i);
    }

    /**
     * 根据ErrorDomain初始化
     *
     * @param errorDomain 除系统报错外，只能使用SupereraSDKErrorDomain下的值
     */
    public static Builder newBuilder(String errorDomain) {
        return new Builder(errorDomain);
    }

    public String getErrorDomain() {
        return errorDomain;
    }

    /**
     * 错误码
     *
     * @return 当ErrorDomain为SupereraErrorDomainSystem时，为系统标准码；否则为服务端或SDK定义的错误码
     */
    public int getDomainCode() {
        return domainCode;
    }

    /**
     * 错误信息
     *
     * @return 当ErrorDomain为SupereraErrorDomainSystem时，为系统报错信息；否则为服务端或SDK定义的错误信息
     */
    public String getDomainMessage() {
        return domainMessage;
    }

    /**
     * SDK自定义错误码，请结合ErrorDomain使用
     */
    @Deprecated
    public int getClientCode() {
        return clientCode;
    }

    /**
     * SDK自定义错误信息，请结合ErrorDomain使用
     */
    @Deprecated
    public String getClientMessage() {
        return clientMessage;
    }

    /**
     * 发生的异常
     */
    @Deprecated
    public Throwable getException() {
        return exception;
    }

    /**
     * Numbers are formatted with the default locale. When an exception is set, its toString
     * replaces domainMessage. Example: a client-domain error with domainCode 1001 and
     * domainMessage "timeout" prints "Error: null (code: 0, domain: BranelinErrorDomainClient,
     * domainCode: 1001, domainMsg: timeout)".
     */
    @Override
    public String toString() {
        return String.format(
                Locale.getDefault(),
                "Error: %s (code: %d, domain: %s, domainCode: %d, domainMsg: %s)",
                clientMessage,
                clientCode,
                errorDomain,
                domainCode,
                exception == null ? domainMessage : exception.toString());
    }


    /**
     * For the client and server constants, the string values differ from the field names, so
     * compare against the constants themselves.
     */
    public static class BranelinSDKErrorDomain implements IPublic {
        public static final String BranelinErrorDomainSystem = "BranelinErrorDomainSystem";

        public static final String BranelinSDKErrorDomainSDKClient = "BranelinErrorDomainClient";

        public static final String BranelinSDKErrorDomainSDKServer = "BranelinErrorDomainServer";
    }

    /**
     * Each builder creates one error object up front. The setters write into that object and build
     * returns the same object, so setter calls after build still change the built error, and
     * repeated build calls return one instance.
     */
    public static class Builder implements IPublic {
        BranelinCoreError error = null;

        @Deprecated
        public Builder(int i) {
            error = new BranelinCoreError(i);
        }

        public Builder(String s) {
            error = new BranelinCoreError(s);
        }

        @Deprecated
        public Builder setClientMessage(String s) {
            error.clientMessage = s;
            return this;
        }


        public Builder setDomainCode(int c) {
            error.domainCode = c;
            return this;
        }

        public Builder setDomainMessage(String c) {
            error.domainMessage = c;
            return this;
        }

        @Deprecated
        public Builder setException(Throwable e) {
            error.exception = e;
            return this;
        }

        @Deprecated
        public Builder setErrorDomain(String s) {
            error.errorDomain = s;
            return this;
        }

        public BranelinCoreError build() {
            return error;
        }
    }

}
