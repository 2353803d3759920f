/*
 * Gson holder for the reply's "response" field, which callers parse and compare with 200.
 */
package com.norlavik.skinsyoutubersforminecraftpe.data.network;

import com.google.gson.annotations.SerializedName;

public class ServerResponse {
    @SerializedName("response")
    private String response;

    public String getResponse() {
        return response;
    }
}
