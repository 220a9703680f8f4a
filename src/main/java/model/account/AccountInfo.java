package model.account;

import java.io.Serializable;
import java.util.List;

public class AccountInfo implements Serializable {
    public String code, name;
    public KeyValue server;
    public List<KeyValue> servers;

    /**
     * Accounts are equal when their names match, ignoring case. Any other type falls back to
     * identity comparison.
     */
    @Override
    public boolean equals(Object obj) {
        try {
            AccountInfo acc = (AccountInfo) obj;
            return name.equalsIgnoreCase(acc.name);
        } catch (ClassCastException e) {
            e.printStackTrace();
            return super.equals(obj);
        }
    }
}
