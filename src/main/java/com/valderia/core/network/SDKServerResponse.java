/*
 * One server reply as the SDK's routers receive it. Replies have the shape
 * {"state":{"code":0,"msg":"success"},"data":...}. Gson reads it through the adapter below: state
 * becomes an SDKServerResponseState, data is kept as its JSON text (so {"data":{"id":5}} gives
 * {"id":5} and a string value keeps its quotes), and originData holds the whole reply text, for
 * callers that read fields outside state and data. A reply without state keeps state null; one
 * without data keeps data null.
 */
package com.valderia.core.network;

import com.IPublic;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

@JsonAdapter(SDKServerResponse.Adapter.class)
public class SDKServerResponse implements IPublic {
    private SDKServerResponseState state;
    private String data;
    private String originData;

    public SDKServerResponseState getState() {
        return state;
    }

    public void setState(SDKServerResponseState state) {
        this.state = state;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getOriginData() {
        return originData;
    }

    public void setOriginData(String originData) {
        this.originData = originData;
    }

    @Override
    public String toString() {
        return "SDKServerResponse{state=" + state + ", data=" + data + "}";
    }

    /**
     * Reads a reply leniently: the code may arrive as a number or as numeric text.
     */
    public static class Adapter extends TypeAdapter<SDKServerResponse> {
        @Override
        public void write(JsonWriter out, SDKServerResponse value) throws IOException {
            if (value == null || value.originData == null) {
                out.nullValue();
            } else {
                out.jsonValue(value.originData);
            }
        }

        @Override
        public SDKServerResponse read(JsonReader in) throws IOException {
            JsonElement json = JsonParser.parseReader(in);
            SDKServerResponse response = new SDKServerResponse();
            response.originData = json.toString();
            if (!json.isJsonObject()) {
                return response;
            }
            JsonObject object = json.getAsJsonObject();
            JsonElement stateElement = object.get("state");
            if (stateElement != null && stateElement.isJsonObject()) {
                JsonObject stateObject = stateElement.getAsJsonObject();
                SDKServerResponseState state = new SDKServerResponseState();
                JsonElement code = stateObject.get("code");
                if (code != null && !code.isJsonNull()) {
                    try {
                        state.setCode(code.getAsInt());
                    } catch (Exception e) {
                        state.setCode(Integer.parseInt(code.getAsString().trim()));
                    }
                }
                JsonElement msg = stateObject.get("msg");
                if (msg != null && !msg.isJsonNull()) {
                    state.setMsg(msg.isJsonPrimitive() ? msg.getAsString() : msg.toString());
                }
                response.state = state;
            }
            JsonElement dataElement = object.get("data");
            if (dataElement != null) {
                response.data = dataElement.toString();
            }
            return response;
        }
    }
}
