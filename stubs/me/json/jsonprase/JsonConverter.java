// Stand-in for the JSON helper bundled with the font SDK (not served by any registry): turns a
// request body object into JSON with Gson.
package me.json.jsonprase;

import com.google.gson.Gson;

public class JsonConverter {

    private final Gson gson = new Gson();

    public String toJson(Object object) {
        return gson.toJson(object);
    }
}
