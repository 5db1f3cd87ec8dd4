// Stand-in for the liuhc network library's ApiTypeAdapterFactory: turns the server's error answers into errors.
package com.liuhc.network.retrofit.set;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Gson factory that checks every answer object before it is parsed. An object with a negative
 * {@code retCode} is not parsed: reading fails with an IOException whose message is its
 * {@code retDesc}, which reaches the observer's onError. retCode -2 means the app is too old; its
 * {@code info} holds the download address, handed to the registered {@link IOtherPrompt} on the
 * main thread.
 */
public class ApiTypeAdapterFactory implements TypeAdapterFactory {

    private static final int NEED_UPDATE = -2;

    private static IOtherPrompt iOtherPrompt;

    public static void setIOtherPrompt(IOtherPrompt prompt) {
        iOtherPrompt = prompt;
    }

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
        final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
        return new TypeAdapter<T>() {
            @Override
            public void write(JsonWriter out, T value) throws IOException {
                delegate.write(out, value);
            }

            @Override
            public T read(JsonReader in) throws IOException {
                JsonElement element = elementAdapter.read(in);
                if (element.isJsonObject()) {
                    check(element.getAsJsonObject());
                }
                return delegate.fromJsonTree(element);
            }
        };
    }

    private static void check(JsonObject answer) throws IOException {
        JsonElement retCode = answer.get("retCode");
        if (retCode == null || !retCode.isJsonPrimitive() || !retCode.getAsJsonPrimitive().isNumber()
                || retCode.getAsInt() >= 0) {
            return;
        }
        JsonElement retDesc = answer.get("retDesc");
        String message = retDesc != null && retDesc.isJsonPrimitive() ? retDesc.getAsString() : "";
        if (retCode.getAsInt() == NEED_UPDATE) {
            JsonElement info = answer.get("info");
            final String url = info != null && info.isJsonPrimitive() ? info.getAsString() : null;
            final IOtherPrompt prompt = iOtherPrompt;
            if (prompt != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        prompt.onNeedUpdata(url);
                    }
                });
            }
        }
        throw new IOException(message);
    }
}
