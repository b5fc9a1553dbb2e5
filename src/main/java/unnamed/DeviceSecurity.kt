package unnamed

import android.os.Build
import com.lannedor.mbank.BuildConfig
import com.lannedor.mbank.MBankApplication
import java.io.File

/**
 * The device checks of SplashActivity.
 */
object DeviceSecurity {

    private val suPaths = arrayOf(
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/su", "/system/bin/.ext/.su",
            "/system/usr/we-need-root/su-backup", "/system/xbin/mu", "/data/local/su",
            "/data/local/bin/su", "/data/local/xbin/su", "/su/bin/su"
    )

    /**
     * Rooted: the build is signed with test keys, a su binary is on the device, or the Superuser
     * app is installed.
     */
    @JvmStatic
    fun isRooted(): Boolean {
        val tags = Build.TAGS
        if (tags != null && tags.contains("test-keys")) return true
        if (suPaths.any { File(it).exists() }) return true
        return File("/system/app/Superuser.apk").exists()
    }

    /**
     * Reversed: the running app is not the app as built, because it runs under another package
     * name or its signing certificate is not a trusted one (SignatureVerifier).
     */
    @JvmStatic
    fun isReversed(): Boolean {
        if (MBankApplication.appContext.packageName != BuildConfig.APPLICATION_ID) return true
        return !SignatureVerifier.isSignatureTrusted()
    }
}
