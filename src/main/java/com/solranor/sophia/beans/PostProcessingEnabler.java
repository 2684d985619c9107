package com.solranor.sophia.beans;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Gson factory that calls postProcess() on every PostProcessable object right after Gson has
 * read it, so derived fields can be filled from the parsed ones. Other types are left to Gson.
 */
public class PostProcessingEnabler implements TypeAdapterFactory {

    public interface PostProcessable {
        void postProcess();
    }

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        if (!PostProcessable.class.isAssignableFrom(type.getRawType())) {
            // Returning null tells Gson this factory does not handle the type, so another adapter
            // is chosen.
            return null;
        }
        // The delegate skips this factory; asking for a plain adapter would return this one and
        // read forever.
        final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
        return new TypeAdapter<T>() {
            @Override
            public void write(JsonWriter out, T value) throws IOException {
                // Writing is unchanged, so derived fields are written like any other field.
                delegate.write(out, value);
            }

            @Override
            public T read(JsonReader in) throws IOException {
                T obj = delegate.read(in);
                // A JSON null reads as null, and postProcess is skipped.
                if (obj != null) {
                    ((PostProcessable) obj).postProcess();
                }
                return obj;
            }
        };
    }
}
