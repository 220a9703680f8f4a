package app.model;

import java.io.Serializable;

/**
 * Tag of a request kept in the RequestCache: the key it is stored under. A request carrying it
 * is sent as a retry.
 */
public class RequestTag implements Serializable {

    /**
     * Seconds to wait before each retry of a payment report (index = retry number).
     */
    public static final int[] retryDelays = {0, 5, 15, 30};

    private final String id;

    public RequestTag(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RequestTag && id.equals(((RequestTag) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return "RequestTag{" + id + '}';
    }
}
