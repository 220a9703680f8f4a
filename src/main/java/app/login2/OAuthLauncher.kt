/*
 * Checks whether a fixed external app is installed and runs a login flow through it. launchLogin
 * registers a one-off result callback with the activity's result registry, opens the app by a
 * custom-scheme deep link, and parses a JSON string extra from the reply. On success the code goes
 * first to accountBack and then to the member service call, whose outcome reaches apiBack. Every
 * failure path, including a thrown exception, ends in apiBack.onFailed.
 */
package app.login2

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.text.TextUtils
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import api.ApiClient
import app.network.call.ApiCallback
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.obmevio.android.api.response.ApiResponse
import com.obmevio.android.event.EventError
import java.util.UUID
import app.util.Logger

object OAuthLauncher {

    fun isNextIdolInstalled(context: Context):Boolean{
        return isPackageInstalled(context,"me.nextidol.app")
    }

    /**
     * Returns true only when the package manager finds the package without throwing; a package
     * that is not found throws, which is logged and gives false.
     */
    fun isPackageInstalled(context: Context, pkgName: String?): Boolean {
        var ret = false
        // Null or empty names return early, so the fallback to an empty string below is never
        // taken.
        if (TextUtils.isEmpty(pkgName)) {
            return false
        }
        try {
            val pi: PackageInfo? = context.applicationContext
                .packageManager.getPackageInfo(pkgName ?: "", 0)
            if (pi != null) {
                ret = true
            }
        } catch (ex: Throwable) {
            ex.printStackTrace()
            Logger.log(ex.message)
        }
        return ret
    }





    fun launchLogin(activity: AppCompatActivity, apiBack: ApiCallback<ApiResponse>, accountBack: (String)->Unit) {
        try {
            fun handleResult(result: ActivityResult) {
                Logger.log(result.data?.toUri(0))
                // A result without an Intent is reported as a failure and nothing is parsed.
                if (result.data == null) {
                    apiBack.onFailed(EventError("The application does not exist or the version is incorrect"))
                    return
                }


                // A missing extra becomes an empty JSON object whose fields all parse as null, so
                // it takes the failure branch with the message login failed.
                val resultData = result.data?.getStringExtra("data") ?: "{}"
                val response = Gson().fromJson(resultData, NextIdolResult::class.java)

                // Success needs both a ret_code of exactly 0 and a non-empty code, and accountBack
                // gets the code before the network call is enqueued.
                if (response.retCode == "0" && !response.code.isNullOrEmpty()) {
                    accountBack(response.code ?: "")
                    ApiClient.getInstance().memberService
                        .nextIdol(response.code ?: "")
                        .enqueue(apiBack)
                } else {
                    apiBack.onFailed(EventError(response.retMsg ?: "login failed"))
                }
            }
            // The registry can register at any point in the lifecycle. A fresh random key keeps
            // this registration apart from earlier calls; it is unregistered once its result is in.
            lateinit var launcher: ActivityResultLauncher<Intent>
            launcher = activity.activityResultRegistry.register(
                UUID.randomUUID().toString(),
                ActivityResultContracts.StartActivityForResult()
            ) {
                // Unregistering before handling the result frees the random key once a result
                // arrives.
                launcher.unregister()
                handleResult(it)
            }
            launcher.launch(
                Intent(Intent.ACTION_VIEW, Uri.parse("nextidol://app.external/oauth/?client_id=YOUR_CLIENT_ID"))
                    .setPackage("me.nextidol.app")
            )
        } catch (ex: Throwable) {
            // Reached, for example, when no installed app handles the intent. The error is logged
            // and reported as a failure.
            Logger.log(ex.message)
            ex.printStackTrace()
            apiBack.onFailed(EventError("The application does not exist or the version is incorrect"))
        }
    }


    /**
     * Maps the snake_case JSON keys of the returned extra. Every field is nullable, and only code,
     * ret_code and ret_msg are read.
     */
    data class NextIdolResult(
        @SerializedName("agree")
        val agree: String? = null,
        @SerializedName("code")
        val code: String? = null,
        @SerializedName("ret_code")
        val retCode: String? = null,
        @SerializedName("ret_msg")
        val retMsg: String? = null,
        @SerializedName("state")
        val state: String? = null
    )
}
