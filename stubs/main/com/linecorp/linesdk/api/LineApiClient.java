// Stand-in for the LINE SDK's API client (com.linecorp.linesdk.api.LineApiClient); only logout.
package com.linecorp.linesdk.api;

public class LineApiClient {

    LineApiClient() {
    }

    /** The stand-in keeps no LINE session on the device, so there is nothing to revoke or clear. */
    public void logout() {
    }
}
