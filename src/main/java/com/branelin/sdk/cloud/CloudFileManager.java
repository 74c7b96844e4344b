/*
 * Saves and fetches a per-account cloud file on the SDK server. Each public method builds a JSON
 * parameter object with the account uid and a timestamp in seconds, hands it to
 * WebUtil.encryptSHA256, and sends its string form through SDKRetrofitHelper.retryEnqueue with a
 * fixed 5000 delay and 3 as the final argument. The outcome goes to the listener: the server's
 * data string on success, or a BranelinSDKError coded 100008 when the server state is not a
 * success, 100009 for an unsuccessful HTTP status and 100010 when no response arrives. The
 * singleton keeps no state of its own.
 */
package com.branelin.sdk.cloud;

import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import retrofit2.Call;
import retrofit2.Response;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.encrypt.WebUtil;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.network.SdkUrlManager;
import com.branelin.sdk.network.routers.CloudFileGetRequest;
import com.branelin.sdk.network.routers.CloudFileSaveRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudFileManager {

    /**
     * The nested holder class creates the instance only when getInstance first touches Instance,
     * and the JVM's class initialization makes that creation happen once even across threads.
     */
    private static class Instance {
        private static CloudFileManager instance = new CloudFileManager();
    }

    public static CloudFileManager getInstance() {
        return CloudFileManager.Instance.instance;
    }

    private CloudFileManager() {

    }

    /**
     * The listener may be null; the outcome is then only logged on success and dropped otherwise.
     */
    public void saveCloudFile(String gameAccountId, int fileVersion, String fileData, BranelinSDKCallback<String> listener) {
        JSONObject param = getQuestParam(gameAccountId, fileVersion, fileData);
        LogUtil.d("CloudFileManager saveCloudFile request param:" + param);
        // The request body is the string form of param, taken after getQuestParam has run
        // encryptSHA256, so any new field must be put inside getQuestParam before that call.
        Call<SDKServerResponse> call = SdkUrlManager.getOriginRetrofit().create(CloudFileSaveRequest.class).saveFile(HeaderManager.getInstance().getHeadersMap(), param.toString());
        SDKRetrofitHelper.getInstance().retryEnqueue(call, new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
            @Override
            public long onRetryDelay(int currentRetryCount) {
                // Every retry waits the same 5000, whatever the value of currentRetryCount.
                return 5000;
            }

            // Left empty, so this hook reports nothing to the listener.
            @Override
            public void onRetryFailure(Call<SDKServerResponse> call, Throwable throwable, int retryCount) {

            }

            @Override
            public void onResponse(Call<SDKServerResponse> call, final Response<SDKServerResponse> response) {
                if (response.isSuccessful()) {
                    // An HTTP success is not enough: isSucceedState also checks the state object
                    // in the server's body before the data counts as a result.
                    boolean succeedState = SDKRetrofitHelper.isSucceedState(response.body().getState());
                    if (succeedState) {
                        String serverResponse = response.body().getData();
                        LogUtil.d("CloudFileManager saveCloudFile result:" + serverResponse);
                        if (listener != null) {
                            listener.success(serverResponse);
                        }
                    } else {
                        if (listener != null) {
                            // 100008 means HTTP succeeded but the server state reported failure;
                            // the server's own code and message are copied into the domain fields.
                            listener.failure(
                                    BranelinSDKError.newBuilder(100008)
                                            .setClientMessage("onLineParamNetworkError")
                                            .setDomainCode(response.body().getState().getCode())
                                            .setDomainMessage(response.body().getState().getMsg())
                                            .setErrorDomain("SDKErrorDomainSDKServer").build()
                            );
                        }
                    }
                } else {
                    if (listener != null) {
                        // 100009 means an unsuccessful HTTP status; the domain code is that status
                        // and the message is the body's toString, or empty when there is no body.
                        listener.failure(BranelinSDKError.newBuilder(100009)
                                .setClientMessage("onLineParamNetworkError")
                                .setDomainCode(response.code())
                                .setDomainMessage(response.body() == null ? "" : response.body().toString())
                                .setErrorDomain("SDKErrorDomainSDKServer")
                                .build()
                        );
                    }
                }

            }

            @Override
            public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                if (listener != null) {
                    // 100010 means the call failed without a response; the Throwable is attached
                    // so the caller can inspect the cause.
                    listener.failure(BranelinSDKError.newBuilder(100010)
                            .setClientMessage("onLineParamNetworkError")
                            .setException(t)
                            .setErrorDomain("SDKErrorDomainSDKServer")
                            .build());
                }
            }
        }, 3);
    }

    /**
     * Same flow and error codes as saveCloudFile, but the parameters hold only uid and timestamp,
     * and the server's data string is passed to success unchanged.
     */
    public void getCloudFile(String gameAccountId, BranelinSDKCallback<String> listener) {
        JSONObject param = getQuestParam(gameAccountId);
        LogUtil.d("CloudFileManager getCloudFile request param:" + param);
        // Uses the CloudFileGetRequest interface rather than the save interface, with the same
        // headers from HeaderManager.
        Call<SDKServerResponse> call = SdkUrlManager.getOriginRetrofit().create(CloudFileGetRequest.class).getFile(HeaderManager.getInstance().getHeadersMap(), param.toString());
        SDKRetrofitHelper.getInstance().retryEnqueue(call, new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
            @Override
            public long onRetryDelay(int currentRetryCount) {
                return 5000;
            }

            @Override
            public void onRetryFailure(Call<SDKServerResponse> call, Throwable throwable, int retryCount) {

            }

            @Override
            public void onResponse(Call<SDKServerResponse> call, final Response<SDKServerResponse> response) {
                if (response.isSuccessful()) {
                    boolean succeedState = SDKRetrofitHelper.isSucceedState(response.body().getState());
                    if (succeedState) {
                        String serverResponse = response.body().getData();
                        LogUtil.d("CloudFileManager getCloudFile result:" + serverResponse);
                        if (listener != null) {
                            listener.success(serverResponse);
                        }
                    } else {
                        if (listener != null) {
                            listener.failure(
                                    BranelinSDKError.newBuilder(100008)
                                            .setClientMessage("onLineParamNetworkError")
                                            .setDomainCode(response.body().getState().getCode())
                                            .setDomainMessage(response.body().getState().getMsg())
                                            .setErrorDomain("SDKErrorDomainSDKServer").build()
                            );
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.failure(BranelinSDKError.newBuilder(100009)
                                .setClientMessage("onLineParamNetworkError")
                                .setDomainCode(response.code())
                                .setDomainMessage(response.body() == null ? "" : response.body().toString())
                                .setErrorDomain("SDKErrorDomainSDKServer")
                                .build()
                        );
                    }
                }

            }

            @Override
            public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                if (listener != null) {
                    listener.failure(BranelinSDKError.newBuilder(100010)
                            .setClientMessage("onLineParamNetworkError")
                            .setException(t)
                            .setErrorDomain("SDKErrorDomainSDKServer")
                            .build());
                }
            }
        }, 3);
    }

    /**
     * Each put has its own try, so a failure on one key still lets the later keys be added.
     */
    private JSONObject getQuestParam(String gameAccountId) {
        JSONObject param = new JSONObject();
        try {
            param.put("uid", gameAccountId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // Milliseconds are divided down to whole seconds, for example 12345678 becomes 12345,
            // truncating rather than rounding.
            param.put("timestamp", System.currentTimeMillis() / 1000);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs only after every field is set, and the same param object is then returned and sent.
        WebUtil.encryptSHA256(param);
        return param;
    }

    /**
     * Save variant: fileVersion and fileData are put between uid and timestamp, each in its own
     * try like the other keys.
     */
    private JSONObject getQuestParam(String gameAccountId, int fileVersion, String fileData) {
        JSONObject param = new JSONObject();
        try {
            param.put("uid", gameAccountId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            param.put("fileVersion", fileVersion);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            param.put("fileData", fileData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            param.put("timestamp", System.currentTimeMillis() / 1000);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        WebUtil.encryptSHA256(param);

        return param;
    }
}
