// Stand-in for the server's JSON library: hands the work on to Gson.
package com.inet.lib.json;

import com.google.gson.Gson;

public class Json {
    private final Gson gson = new Gson();

    public String toJson(Object value) {
        return gson.toJson(value);
    }

    public <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }
}
