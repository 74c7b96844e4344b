/*
 * Describes an SDK failure by error domain, server code and message, client code and message, and
 * an optional cause. Instances are made only through Builder, which fills one private instance
 * field by field. parseBranelinCoreError maps a core error onto this shape, and showErrorToast
 * hands an error to the event bus for display.
 */
package com.branelin.core.info;

import android.app.Activity;
import android.content.Context;

import com.IPublic;
import org.greenrobot.eventbus.EventBus;
import com.valderia.core.config.info.BranelinCoreError;
import com.valderia.core.event_bus.SDKEventBusMsgInfo;
import com.valderia.core.listener.SDKUIDismissListener;
import com.branelin.sdk.event_bus.ShowSDKErrorUIInfo;
import com.branelin.sdk.event_bus.SubSDKEventBusMsgType;

import java.util.Locale;

/**
 * SDK错误回调
 **/
@Deprecated
public class BranelinSDKError implements IPublic {
    /**
     * 错误域
     */
    private String errorDomain;
    /**
     * 服务器响应状态码
     */
    private int domainCode;
    /**
     * 服务器错误信息
     */
    private String domainMessage;
    /**
     * 客户端响应状态码
     */
    private int clientCode;
    /**
     * 客户端错误信息
     */
    private String clientMessage;
    /**
     * 具体异常信息
     */
    private Throwable exception;

    /**
     * The constructor is private, so the only ways in are newBuilder or new Builder. Any field not
     * set through the builder stays null or 0.
     */
    private BranelinSDKError(int clientCode) {
        this.clientCode = clientCode;
    }

    /**
     * get error domain
     */
    public String getErrorDomain() {
        return errorDomain;
    }

    /**
     * get SDK HTTP code
     *
     * @return SDK HTTP code
     */
    public int getDomainCode() {
        return domainCode;
    }

    public String getDomainMessage() {
        return domainMessage;
    }

    /**
     * get SDK client error code
     *
     * @return SDK error code
     */
    public int getClientCode() {
        return clientCode;
    }

    /**
     * get SDK client error info
     *
     * @return SDK client  error info
     */
    public String getClientMessage() {
        return clientMessage;
    }

    /**
     * get Exception
     */
    public Throwable getException() {
        return exception;
    }

    /**
     * The last slot prints the exception's text when one was set and falls back to domainMessage
     * otherwise. Locale.getDefault() only affects how the two integer codes are formatted.
     */
    @Override
    public String toString() {
        return String.format(Locale.getDefault(),
                "Error: %s (code: %d, domain: %s, domainCode: %d, domainMsg: %s)",
                clientMessage, clientCode, errorDomain, domainCode, exception != null ? exception.toString() : domainMessage);
    }

    public static Builder newBuilder(int clientCode) {
        return new Builder(clientCode);
    }

    /**
     * SDK错误类型
     */
    public static class BranelinSDKErrorDomain implements IPublic {
        /**
         * 终端错误类型
         */
        public static final String BranelinSDKErrorDomainSDKClient = "SDKErrorDomainSDKClient";
        /**
         * 服务器错误类型
         */
        public static final String BranelinSDKErrorDomainSDKServer = "SDKErrorDomainSDKServer";
        /**
         * 系统错误类型
         */
        public static final String BranelinSDKErrorDomainSDKSystem = "SDKErrorDomainSDKSystem";
    }

    /**
     * SDK错误构建类
     */
    public static class Builder implements IPublic {
        /**
         * The builder mutates this single instance, and build returns that same object rather than
         * a copy. Setter calls made after build therefore change an error that was already handed
         * out.
         */
        BranelinSDKError error = null;

        public Builder(int clientCode) {
            error = new BranelinSDKError(clientCode);
        }

        public Builder setClientMessage(String message) {
            error.clientMessage = message;
            return this;
        }

        public Builder setDomainCode(int code) {
            error.domainCode = code;
            return this;
        }

        public Builder setDomainMessage(String message) {
            error.domainMessage = message;
            return this;
        }

        public Builder setException(Throwable e) {
            error.exception = e;
            return this;
        }

        public Builder setErrorDomain(String errorDomain) {
            error.errorDomain = errorDomain;
            return this;
        }

        public BranelinSDKError build() {
            return error;
        }
    }

    /**
     * Posts an SDKERRORTOAST message only when context is an Activity. Any other Context,
     * including null, does nothing. The dismiss listener passed along ignores its callback.
     */
    public static void showErrorToast(BranelinSDKError error, Context context) {
        if (context instanceof Activity) {
            EventBus.getDefault().
                    post(
                            new SDKEventBusMsgInfo(
                                    SubSDKEventBusMsgType.SDKERRORTOAST,
                                    new ShowSDKErrorUIInfo((Activity) context, new SDKUIDismissListener() {
                                        @Override public void onDismiss(String msg) {

                                        }
                                    }, error)));
        }
    }

    /**
     * The core error and its error domain must be non-null, since equals is called on the domain.
     */
    public static BranelinSDKError parseBranelinCoreError(BranelinCoreError coreError) {
        BranelinSDKError ret;
        // For the server domain, the client code is fixed at 0 and the core code and message go
        // into the domain fields. For any other domain, the core domain code becomes the client
        // code and its message becomes the client message. For example, a non-server core error
        // with code 404 yields clientCode 404 and domainCode 0.
        if (coreError.getErrorDomain().equals("BranelinErrorDomainServer")) {
            ret = BranelinSDKError.newBuilder(0)
                    .setDomainCode(coreError.getDomainCode())
                    .setDomainMessage(coreError.getDomainMessage())
                    .setErrorDomain(BranelinSDKErrorDomain.BranelinSDKErrorDomainSDKServer)
                    .build();
        } else {
            ret = BranelinSDKError.newBuilder(coreError.getDomainCode())
                    .setClientMessage(coreError.getDomainMessage())
                    .setErrorDomain(BranelinSDKErrorDomain.BranelinSDKErrorDomainSDKClient)
                    .build();
        }
        return ret;
    }
}
