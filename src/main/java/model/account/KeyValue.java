package model.account;

import java.io.Serializable;

public class KeyValue implements Serializable {
    public String key, value;

    public KeyValue() {}

    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }

    /**
     * Entries match on key alone, ignoring case and value. Any other type falls back to identity
     * comparison.
     */
    @Override
    public boolean equals(Object obj) {
        try {
            KeyValue kv = (KeyValue) obj;
            return key.equalsIgnoreCase(kv.key);
        } catch (ClassCastException e) {
            e.printStackTrace();
            return super.equals(obj);
        }
    }
}
