/*
 * An OkHttp request body that encodes name/value pairs as application/x-www-form-urlencoded text
 * and is built through the nested Builder. The same encoder serves two callers. contentLength has
 * it encode into a scratch buffer to count bytes, and writeTo has it encode straight into the
 * sink's buffer. As a result the content is encoded twice when both are called.
 */
package api;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;

class FormRequestBody extends RequestBody {

    private final List<String> names;
    private final List<String> values;

    private FormRequestBody(List<String> names, List<String> values) {
        // The copies keep the body unchanged by later Builder.add calls, and names and values stay
        // index-aligned because add appends to both.
        this.names = Collections.unmodifiableList(new ArrayList<>(names));
        this.values = Collections.unmodifiableList(new ArrayList<>(values));
    }

    // Writes the encoded form; when counting only, returns the byte count instead of writing to the sink.
    private long writeEncoded(BufferedSink sink, boolean countBytes) {
        // In counting mode the sink is never touched, which is why contentLength can pass null.
        Buffer buffer = countBytes ? new Buffer() : sink.buffer();
        try {
            for (int i = 0, size = names.size(); i < size; i++) {
                if (i > 0) {
                    buffer.writeByte('&');
                }
                // URLEncoder turns spaces into '+' and escapes reserved characters; for example,
                // name "a b" with value "x&y" becomes a+b=x%26y.
                buffer.writeUtf8(URLEncoder.encode(names.get(i), "UTF-8"));
                buffer.writeByte('=');
                buffer.writeUtf8(URLEncoder.encode(values.get(i), "UTF-8"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Writing mode returns 0; the real length comes only from counting mode.
        long byteCount = 0L;
        if (countBytes) {
            byteCount = buffer.size();
            buffer.clear();
        }

        return byteCount;
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse("application/x-www-form-urlencoded");
    }

    @Override
    public long contentLength() {
        return writeEncoded(null, true);
    }

    @Override
    public void writeTo(BufferedSink out) throws IOException {
        writeEncoded(out, false);
    }

    public static final class Builder {
        private final List<String> names = new ArrayList<>();
        private final List<String> values = new ArrayList<>();

        public Builder() {
        }

        public Builder add(String name, String value) {
            names.add(name);
            values.add(value);
            return this;
        }

        public FormRequestBody build() {
            return new FormRequestBody(names, values);
        }
    }
}
