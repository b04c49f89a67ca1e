package com.sysabex.utils

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.Base64
import android.widget.Toast
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.gms.ads.doubleclick.PublisherAdRequest
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.weltato.sysabexGollerCepte.utils.Logger
import java.security.MessageDigest

fun Context.showToast(message: String) = Toast.makeText(this, message, Toast.LENGTH_SHORT).show()

fun Fragment.showToast(message: String) {
    context?.showToast(message)
}

@JvmName("showToastIn")
fun showToast(context: Context?, message: String) {
    context?.showToast(message)
}

@JvmName("showToastOn")
fun showToast(fragment: Fragment, message: String) = fragment.showToast(message)

fun Fragment.showLongToast(message: String) {
    context?.let { Toast.makeText(it, message, Toast.LENGTH_LONG).show() }
}

fun showMessageAlert(context: Context, message: String) = context.showAlert("", message, "Tamam")

/** Tells that the content needs a package. */
fun showSubscriptionDialog(context: Context): AlertDialog =
    context.showAlert("", "Bu içeriği izleyebilmek için paket sahibi olmalısınız.", "Tamam")

/** Asks the user to log in; the login button runs the listener. */
fun Context.showUserLogin(loginListener: DialogInterface.OnClickListener) =
    showAlert("", "Bu özelliği kullanabilmek için giriş yapmalısınız.", "Giriş Yap", "Vazgeç", positiveButtonListener = loginListener)

fun convertDpToPixel(dp: Float, context: Context) = dp * context.resources.displayMetrics.density

/** The color with its alpha set to alphaPercent percent. */
fun getColorWithAlpha(color: Int, alphaPercent: Int) =
    Color.argb(255 * alphaPercent / 100, Color.red(color), Color.green(color), Color.blue(color))

fun Context.getNewApiDrawable(@DrawableRes drawable: Int) = ContextCompat.getDrawable(this, drawable)

fun Context.isGooglePlayServicesAvailable() =
    GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS

/** Adds the PTA entries, and the app's name, to the ad request's custom targeting. */
fun addCustomTargetData(data: Map<String, String>, builder: PublisherAdRequest.Builder, appName: String) {
    data.forEach { (key, value) -> builder.addCustomTargeting(key, value) }
    builder.addCustomTargeting("appName", appName)
}

@Suppress("DEPRECATION")
fun Context.vibrate() {
    val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator ?: return
    if (Build.VERSION.SDK_INT >= 26) vibrator.vibrate(VibrationEffect.createOneShot(300, VibrationEffect.DEFAULT_AMPLITUDE))
    else vibrator.vibrate(300)
}

/** Logs the key hash of the app's signing certificate, as ad and login consoles ask for it. */
@Suppress("DEPRECATION")
fun Activity.showHashKey() {
    try {
        packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures?.forEach {
            val hash = MessageDigest.getInstance("SHA").digest(it.toByteArray())
            Logger.d("KeyHash: " + Base64.encodeToString(hash, Base64.NO_WRAP))
        }
    } catch (e: Exception) {
        Logger.e(e)
    }
}
