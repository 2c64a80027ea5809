package com.fenvavex.psychologist.network.gson;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

/**
 * Gson helpers for the server's replies and the stored user JSON.
 */
public class JsonUtils {
    private static final Gson gson = new Gson();

    public static String GsonString(Object object) {
        return gson.toJson(object);
    }

    public static <T> T GsonToBean(String gsonString, Class<T> cls) {
        return gson.fromJson(gsonString, cls);
    }

    /**
     * Reads the reply envelope (rt, desc, data) with data as cls. Callers that only check rt and
     * desc pass a class the data does not fit; data then stays null.
     */
    public static <T> RequestResultBean<T> gsonToResultBean(String json, Class<T> cls) {
        // Throws when json is not a JSON object; only the conversion of data is guarded below.
        JsonObject reply = JsonParser.parseString(json).getAsJsonObject();
        RequestResultBean<T> bean = new RequestResultBean<>();
        JsonElement rt = reply.get("rt");
        JsonElement desc = reply.get("desc");
        JsonElement data = reply.get("data");
        // rt and desc stay null when absent or JSON null; getAsInt throws on a non-numeric rt.
        bean.setRt(rt == null || rt.isJsonNull() ? null : rt.getAsInt());
        bean.setDesc(desc == null || desc.isJsonNull() ? null : desc.getAsString());
        // A missing or JSON null data also leaves data null.
        if (data != null && !data.isJsonNull()) {
            try {
                bean.setData(gson.fromJson(data, cls));
            } catch (JsonParseException | IllegalStateException | UnsupportedOperationException e) {
                bean.setData(null);
            }
        }
        return bean;
    }
}
