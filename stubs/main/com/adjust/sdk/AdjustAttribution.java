// Stand-in for the Adjust SDK's attribution record (com.adjust.sdk.AdjustAttribution); only the
// field the project reads. The stand-in Adjust never hands one out.
package com.adjust.sdk;

public class AdjustAttribution {
    public Double costAmount;

    @Override
    public String toString() {
        return "AdjustAttribution{costAmount=" + costAmount + '}';
    }
}
