/*
 * Builds a Retrofit converter factory that turns JSON response bodies into objects and objects
 * into JSON request bodies, using one shared Gson instance. The no-argument create registers a
 * custom reader for SDKServerRespone. That reader picks out a state object with code and msg and
 * keeps data as raw JSON text. Both converter methods then look up a Gson adapter for the
 * requested type and wrap it in a converter.
 */
package com.branelin.sdk.network.retrofit2.converter.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;
import com.branelin.sdk.network.retrofit2.sdk.SDKServerRespone;
import com.branelin.sdk.network.retrofit2.sdk.SDKServerResponeState;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

/**
 * A {@linkplain Converter.Factory converter} which uses Gson for JSON.
 * <p>
 * Because Gson is so flexible in the types it supports, this converter assumes that it can handle
 * all types. If you are mixing JSON serialization with something else (such as protocol buffers),
 * you must {@linkplain Retrofit.Builder#addConverterFactory(Converter.Factory) add this instance}
 * last to allow the other converters a chance to see their types.
 */
public final class GsonConverterFactory extends Converter.Factory {
    /**
     * Create an instance using a {@link Gson} instance that has a deserializer for
     * {@link SDKServerRespone} registered.
     */
    public static GsonConverterFactory create() {
        // Only reading is customised here; writing an SDKServerRespone and handling every other
        // type use Gson's usual adapters.
        Gson gson = new GsonBuilder().registerTypeAdapter(SDKServerRespone.class, new JsonDeserializer<SDKServerRespone>() {
            @Override
            public SDKServerRespone deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                SDKServerRespone serverRespone = new SDKServerRespone();
                SDKServerResponeState state = new SDKServerResponeState();
                JsonObject jsonObject = json.getAsJsonObject();

                // When the body has no state key, setState is never called, so the response keeps
                // whatever state its constructor gives it.
                JsonElement jsonElement = jsonObject.get("state");
                if (jsonElement != null) {
                    JsonObject stateJsonObject = jsonElement.getAsJsonObject();

                    //code
                    JsonElement codeElement = stateJsonObject.get("code");
                    if (codeElement != null) {
                        // If the numeric read throws, the value is read as text and parsed with
                        // Integer.parseInt; a failure there is not caught and leaves deserialize
                        // with an exception.
                        try {
                            state.setCode(codeElement.getAsInt());
                        } catch (Throwable t) {
                            state.setCode(Integer.parseInt(codeElement.getAsString()));
                        }
                    }
                    //msg
                    JsonElement msgElement = stateJsonObject.get("msg");
                    if (msgElement != null) {
                        state.setMsg(msgElement.getAsString());
                    }

                    serverRespone.setState(state);
                }
                //data
                JsonElement dataElement = jsonObject.get("data");
                // Data is stored as JSON text rather than as an object, so {"data":{"id":5}}
                // stores the string {"id":5} and leaves later parsing to the caller; a missing
                // data key leaves it unset.
                if (dataElement != null) {
                    serverRespone.setData(dataElement.toString());
                }
                return serverRespone;
            }
        }).create();
        return create(gson);
    }

    /**
     * Create an instance using {@code gson} for conversion.
     */
    public static GsonConverterFactory create(Gson gson) {
        // Rejecting null here keeps the converter methods from failing later on a null gson.
        if (gson == null) throw new NullPointerException("gson == null");
        return new GsonConverterFactory(gson);
    }

    private final Gson gson;

    private GsonConverterFactory(Gson gson) {
        this.gson = gson;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type,
                                                            Annotation[] annotations, Retrofit retrofit) {
        // The adapter is resolved for the declared type each time Retrofit asks for a converter;
        // for SDKServerRespone this is the deserializer registered in create().
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new GsonResponseBodyConverter<>(gson, adapter);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type,
                                                          Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        // Request bodies use the same Gson, so a custom type without a registered serializer is
        // written by Gson's default reflection.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new GsonRequestBodyConverter<>(gson, adapter);
    }
}
