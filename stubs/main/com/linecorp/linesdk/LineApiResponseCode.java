// Stand-in for the LINE SDK's result codes (com.linecorp.linesdk.LineApiResponseCode); the codes
// the project's switch names plus one for anything else.
package com.linecorp.linesdk;

public enum LineApiResponseCode {
    SUCCESS,
    CANCEL,
    AUTHENTICATION_AGENT_ERROR,
    INTERNAL_ERROR
}
