/*
 * Stores an OkHttp request's URL, method and body as strings so it can be persisted, and later
 * rebuilds a request tagged with a RequestTag. The body is turned into text by
 * StringUtils.bodyToString when the object is built. On rebuild, any method other than GET gets
 * that text parsed back into form fields.
 */
package app.model;

import com.google.gson.annotations.SerializedName;
import com.obmevio.android.utility.StringUtils;

import java.io.Serializable;

import okhttp3.FormBody;
import okhttp3.Request;

class SerializableRequest implements Serializable {

    @SerializedName("url")
    private final String url;

    @SerializedName("body")
    private final String body;

    @SerializedName("method")
    private final String method;


    SerializableRequest(Request request) {
        url = request.url().toString();
        body = StringUtils.bodyToString(request);
        method = request.method();
    }

    Request buildRequest(RequestTag tagData) {
        Request.Builder builder = new Request.Builder().url(url).tag(tagData);

        // GET is rebuilt with no body. For other methods, a stored body "a=1&b=x%20y" adds a=1 and
        // b=x%20y as already encoded fields, so the percent escapes are kept and not encoded a
        // second time.
        if (!method.equalsIgnoreCase("GET")) {
            final FormBody.Builder formBuilder = new FormBody.Builder();
            final String[] split = body.split("&");
            for (String s : split) {
                // Split at the first '=' only, so "a=" keeps its empty value; a part with no '='
                // is dropped.
                String[] kv = s.split("=", 2);
                if (kv.length == 2) formBuilder.addEncoded(kv[0], kv[1]);
            }
            builder.method(method, formBuilder.build());
        }

        return builder.build();
    }

    @Override
    public String toString() {
        return "SerializableRequest{" +
                "url='" + url + '\'' +
                ", body='" + body + '\'' +
                ", method='" + method + '\'' +
                '}';
    }
}
