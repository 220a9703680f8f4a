/*
 * Holds the envelope of an API response as Gson maps it, with a generic data payload. The status
 * helpers compare the string code against the companion constants. The companion's error factories
 * build String-typed envelopes whose success stays false. Fields absent from the JSON keep their
 * initial values, such as a code of 0.
 */
package com.obmevio.android.api

import android.text.TextUtils
import com.google.gson.annotations.SerializedName

/**
 * api返回的结构
 *
 */
class ResponseMessage<T> {
    /**
     * Defaults to false, so a message built locally by the error factories always counts as
     * failed.
     */
    @SerializedName("success")
    var success = false

    @SerializedName("responseTime")
    var responseTime: Long = 0

    @SerializedName("responseAtMs")
    var responseAtMs: Long = 0

    @SerializedName("id")
    var id: String = "0"

    @SerializedName("message")
    var message: String? = null

    @SerializedName("code")
    var code: String = "0"

    @SerializedName("requestAt")
    var requestAt: String = "0"

    @SerializedName("requestAtMs")
    var requestAtMs: String = "0"

    @SerializedName("responseAt")
    var responseAt: String = "0"

    /**
     * 访问是否成功
     */
    fun isSuccess(): Boolean {
        return success
    }

    fun needGotoLogin(): Boolean {
        return !this.isSuccess() && ResponseMessage.RegisterErrorGotoLogin == code
    }

    fun gotoInputAuth(): Boolean {
        // Checks the code alone, so it is true for 40002 even when success is true.
        return ResponseMessage.SEND_CODE_WAIT == code
    }

    /**
     * Token失效
     */
    fun tokenInvalid(): Boolean {
        // Either of the two token codes counts, but only on a failed response.
        return !this.isSuccess() && (ResponseMessage.CODE_ACCESS_TOKEN_INVALID == code || ResponseMessage.REFRESH_ACCESS_TOKEN_INVALID == code)
    }


    @SerializedName("data")
    var data: T? = null


    companion object {
        const val SEND_CODE_WAIT = "40002"


        const val AuthCodeError5 = "40005"
        const val AuthCodeError     = "40003"
        const val DRAFT_LIMIT       = "20019"
        const val MULTI_CAN_NOT_DEL = "20025"
        const val NO_CARD           = "20023"


        // 注册失败
        const val RegisterErrorGotoLogin = "40001"

        // 访问token 无效
        const val CODE_ACCESS_TOKEN_INVALID = "10003"

        // 刷新Token无效
        const val REFRESH_ACCESS_TOKEN_INVALID = "40010"


        @JvmStatic
        fun error(errorCode: Int, error: String?): ResponseMessage<String> {
            val data: ResponseMessage<String> = ResponseMessage<String>()
            // The int is stored as its decimal string, so -1 becomes "-1", and data stays null.
            data.code = errorCode.toString()
            data.message = error
            return data
        }

        @JvmStatic
        fun error(response: ResponseMessage<*>, fallbackMessage: String?): ResponseMessage<String> {
            val data: ResponseMessage<String> = ResponseMessage<String>()
            data.code = response.code
            // Keeps response's code. The message falls back to fallbackMessage when
            // response.message is null or empty, and is null if both are.
            data.message = getShowString(response.message, fallbackMessage)
            return data
        }

        @JvmStatic
        fun error(error: String?): ResponseMessage<String> {
            // Uses -1 as the code, giving a code of "-1" with success false.
            return error(-1, error)
        }


        /**
         * Returns the first non-empty string, or null if there is none.
         */
        @JvmStatic
        fun getShowString(vararg order: String?): String? {
            // For example, (null, "", "Retry") returns "Retry", and a call with no arguments
            // returns null.
            for (str in order) {
                if (!TextUtils.isEmpty(str)) {
                    return str
                }
            }

            return null
        }
    }
}
