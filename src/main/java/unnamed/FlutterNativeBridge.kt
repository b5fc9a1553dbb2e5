/*
 * Connects Flutter screens to native Android services: setupMethodChannels registers eight
 * MethodChannel handlers on the engine stored by setFlutterEngine, and each handler answers Dart
 * calls with configuration maps, locally stored card data or session changes. Photo requests run
 * as a chain of activities: a handler checks camera permission and launches a capture or chooser
 * intent, onRequestPermissionsResult resumes that launch once permission is granted, and
 * onActivityResult sends the photo to UCrop and then returns the cropped file path to Dart. Those
 * replies arrive in later activity callbacks, so every handler first stores its
 * MethodChannel.Result in the shared flutterResult, and the pending reply goes to the most recent
 * call on any channel. The host activity must forward its activity-result and permission callbacks
 * here, and setFlutterEngine must run before setupMethodChannels.
 */
package unnamed

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.lannedor.mbank.MBankApplication
import com.lannedor.mbank.common.flutter.FlutterActivity
import com.lannedor.mbank.databaseModel.AccountCard
import com.lannedor.mbank.databaseModel.DepositCard
import com.lannedor.mbank.network.BaseModel.BaseRequest
import com.lannedor.mbank.sina.R
import com.google.gson.Gson
import com.orm.SugarRecord
import com.yalantis.ucrop.UCrop
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.util.ArrayList

/**
 * All state lives in object fields, so one pending reply, one image type and one dynamic pass card
 * are shared by every channel and activity in the process.
 */
object FlutterNativeBridge {
    /**
     * Each launch uses its own request code so onActivityResult can tell which screen returned;
     * PAYMENT_LIST_REQUEST is the code the sign capture is started with.
     */
    private const val CAMERA_IMAGE_REQUEST = 1905
    private const val PAYMENT_LIST_REQUEST = 1906
    private const val OTHER_LOAN_IMAGE_REQUEST = 1907
    /**
     * Code the UCrop screen is started with; onActivityResult sends the cropped path to Flutter
     * only when this code comes back.
     */
    private const val CROP_IMAGE_REQUEST = 69

    /**
     * Mutable and exposed to Java as a plain static field; LoanHandler starts its invoice screen
     * with this value, and onActivityResult compares against whatever the value is when the result
     * arrives.
     */
    @JvmField
    var paymentRequestCode = 1908


    /**
     * Names the chooser's camera file as imageType plus ".jpg"; LoanHandler sets it and
     * onActivityResult rebuilds the same name, so it must stay unchanged between launch and
     * result. A null value gives the name "null.jpg" through string templates.
     */
    private var imageType: String? = null
    /**
     * Result of the latest call received by any handler; onActivityResult replies through it after
     * a crop or a payment screen.
     */
    private var flutterResult: MethodChannel.Result? = null

    /**
     * Set by setFlutterEngine; setupMethodChannels reads the Dart binary messenger from it.
     */
    private var flutterEngine: FlutterEngine? = null

    /**
     * Reading any of these lateinit fields in FlutterCoreHandler before it is assigned throws
     * UninitializedPropertyAccessException. The gift's phoneNumber and contactName send null,
     * peopleId and the card fields -1, 0 or 0.0 until assigned.
     */
    private var phoneNumber: String? = null
    private var contactName: String? = null
    private var peopleId: Long = -1
    private var cardColor: Int = 0
    private lateinit var cardNumber: String
    private lateinit var cardName: String
    private var cardAmount: Double = 0.0
    private lateinit var bankLogoBase64: String

    /**
     * Handles only RESULT_OK, so a cancelled capture, chooser, crop or payment screen sends
     * nothing to Flutter. Captures and chooser picks go on to UCrop under CROP_IMAGE_REQUEST, and
     * that crop comes back through this method a second time to complete the pending Flutter call.
     */
    @JvmStatic
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {

            // One styling for every crop screen; colors come from app resources and the title is a
            // fixed string.
            val options = UCrop.Options().apply {
                setToolbarTitle("ویرایش عکس")
                setToolbarColor(ContextCompat.getColor(activity, R.color.color_primary))
                setStatusBarColor(ContextCompat.getColor(activity, R.color.color_primary))
                setToolbarWidgetColor(ContextCompat.getColor(activity, R.color.white))
            }

            // The card photo and the sign photo share one crop setup and differ only in their file
            // names.
            if (requestCode == CAMERA_IMAGE_REQUEST || requestCode == PAYMENT_LIST_REQUEST) {
                val croppedImageUri: Uri
                // On Lollipop and later the photo is read through the same FileProvider URI the
                // capture intent wrote to; older versions use a plain file URI in the external
                // files directory.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // The name must match the EXTRA_OUTPUT file that launchMelliCardCapture or
                    // launchSignCapture gave the camera, since that is where the photo was saved.
                    val imageUri = getCameraImageUri(activity, if (requestCode == CAMERA_IMAGE_REQUEST) "melliCard.jpg" else "sign.jpg")
                    // The timestamp gives each crop its own cache file, so a new crop doesn't
                    // overwrite an earlier result Flutter may still be reading.
                    croppedImageUri = Uri.fromFile(
                            File(
                                    activity.cacheDir, if (requestCode == CAMERA_IMAGE_REQUEST) {
                                "croppedMelliCard" + System.currentTimeMillis() + ".jpg"
                            } else {
                                "croppedSign" + System.currentTimeMillis() + ".jpg"
                            }
                            )
                    )

                    // The 16:10.4 ratio is about 1.538, and 600 by 390 has the same ratio (600 /
                    // 390 ≈ 1.538), so the size cap doesn't change the frame shape.
                    UCrop.of(imageUri, croppedImageUri)
                            .withAspectRatio(16f, 10.4f)
                            .withMaxResultSize(600, 390)
                            .withOptions(options)
                            .getIntent(activity)
                            .apply {
                                activity.startActivityForResult(this, CROP_IMAGE_REQUEST)
                            }
                } else {
                    // Pre-Lollipop source and cropped files use fixed names, so each new crop
                    // replaces the previous file.
                    val file = File(activity.applicationContext.getExternalFilesDir(null)?.absolutePath, File.separator + if (requestCode == CAMERA_IMAGE_REQUEST) "melliCard.jpg" else "sign.jpg")
                    croppedImageUri = Uri.fromFile(
                            File(
                                    activity.applicationContext.getExternalFilesDir(null)?.absolutePath,
                                    File.separator + if (requestCode == CAMERA_IMAGE_REQUEST) {
                                        "croppedMelliCard.jpg"
                                    } else {
                                        "croppedSign.jpg"
                                    }
                            )
                    )
                    UCrop.of(Uri.fromFile(file), croppedImageUri)
                            .withAspectRatio(16f, 10.4f)
                            .withMaxResultSize(600, 390)
                            .withOptions(options)
                            .getIntent(activity)
                            .apply {
                                activity.startActivityForResult(this, CROP_IMAGE_REQUEST)
                            }
                }
            } else if (requestCode == OTHER_LOAN_IMAGE_REQUEST) {
                // From the chooser, a camera app returns no data, no URI or an ACTION_IMAGE_CAPTURE
                // action, and its image sits in the shared EXTRA_OUTPUT file named from imageType.
                // A gallery pick returns its URI in data.data.
                val imageUri: Uri = if (data == null || data.data == null || data.action == MediaStore.ACTION_IMAGE_CAPTURE) {
                    // the request is from taking image
                    getCameraImageUri(activity, "$imageType.jpg")
                } else {
                    // the request is from selecting image
                    data.data!!
                }
                // The cropped name includes imageType, so different document types get different
                // output files.
                val croppedImageUri: Uri
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    croppedImageUri = Uri.fromFile(
                            File(
                                    activity.cacheDir,
                                    "cropped" + imageType + System.currentTimeMillis() + ".jpg"
                            )
                    )

                    // Portrait 2:3 crop; the 800 by 1200 cap has the same ratio.
                    UCrop.of(imageUri, croppedImageUri)
                            .withAspectRatio(2f, 3f)
                            .withMaxResultSize(800, 1200).withOptions(options)
                            .getIntent(activity)
                            .apply {
                                activity.startActivityForResult(this, CROP_IMAGE_REQUEST)
                            }
                } else {
                    croppedImageUri = Uri.fromFile(
                            File(
                                    activity.applicationContext.getExternalFilesDir(null)?.absolutePath,
                                    File.separator + "cropped" + imageType + ".jpg"
                            )
                    )
                    UCrop.of(imageUri, croppedImageUri)
                            .withAspectRatio(2f, 3f)
                            .withMaxResultSize(800, 1200)
                            .withOptions(options)
                            .getIntent(activity)
                            .apply {
                                activity.startActivityForResult(this, CROP_IMAGE_REQUEST)
                            }
                }
            } else if (requestCode == CROP_IMAGE_REQUEST) {
                // UCrop.getOutput reads the output URI from the returned intent, and its path, or
                // null if there is none, is what Flutter receives.
                if (data != null && flutterResult != null) {
                    flutterResult?.success(UCrop.getOutput(data)?.path)
                }
            } else if (requestCode == paymentRequestCode) {
                if (flutterResult != null)
                    flutterResult?.success("PAYMENT_DONE")
            }
        }
    }

    /**
     * Resumes the launch that was waiting for camera permission. Only a result array with exactly
     * one granted entry counts; a denial or any other size starts nothing. Codes 111, 112 and 222
     * are the ones the handlers pass to requestPermissions for the card capture, the loan chooser
     * and the sign capture.
     */
    @JvmStatic
    fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (grantResults.size == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            when (requestCode) {
                111 -> {
                    launchMelliCardCapture(activity)
                }
                112 -> {
                    launchImageChooser(activity)
                }
                222 -> {
                    launchSignCapture(activity)
                }
            }
        }
    }

    /**
     * Must run before setupMethodChannels, which reads the messenger from this engine.
     */
    @JvmStatic
    fun setFlutterEngine(engine: FlutterEngine) {
        flutterEngine = engine
    }

    /**
     * The card that "requestDynamicPassInitialData" sends. DynamicPassLauncher sets it before it
     * opens the page.
     */
    @JvmStatic
    fun setDynamicPassCard(color: Int, number: String, name: String, amount: Double, logoBase64: String) {
        cardColor = color
        cardNumber = number
        cardName = name
        cardAmount = amount
        bankLogoBase64 = logoBase64
    }

    /**
     * Starts the camera writing into melliCard.jpg, the name onActivityResult reads back for
     * CAMERA_IMAGE_REQUEST. If no app can handle ACTION_IMAGE_CAPTURE, nothing is launched.
     */
    private fun launchMelliCardCapture(activity: Activity) {
        val imageIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (imageIntent.resolveActivity(activity.packageManager) != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                imageIntent.putExtra(MediaStore.EXTRA_OUTPUT, getCameraImageUri(activity, "melliCard.jpg"))
                imageIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            } else {
                imageIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(
                        File(
                                activity.applicationContext.getExternalFilesDir(null)?.absolutePath,
                                File.separator + "melliCard.jpg"
                        )
                ))
            }
            activity.startActivityForResult(imageIntent, CAMERA_IMAGE_REQUEST)
        }
    }


    private fun launchImageChooser(activity: Activity) {
        val cameraIntents: MutableList<Intent> = ArrayList()
        val captureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        val pm = activity.packageManager
        val listCam = pm.queryIntentActivities(captureIntent, 0)
        for (res in listCam) {
            val packageName = res.activityInfo.packageName
            val intent = Intent(captureIntent)
            // The component and package make each entry target one camera activity, so the chooser
            // lists each camera on its own.
            intent.component = ComponentName(packageName, res.activityInfo.name)
            intent.setPackage(packageName)
            // Every camera entry gets the same output URI, so only the chosen one writes the file.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, getCameraImageUri(activity, imageType + ".jpg"))
            cameraIntents.add(intent)
        }
        val galleryIntent = Intent()
        galleryIntent.type = "image/*"
        galleryIntent.action = Intent.ACTION_GET_CONTENT
        val chooserIntent = Intent.createChooser(galleryIntent, activity.getString(R.string.choose_image_from))
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toTypedArray<Intent>())
        activity.startActivityForResult(chooserIntent, OTHER_LOAN_IMAGE_REQUEST)
    }

    /**
     * Same flow as the card capture, but it writes sign.jpg and returns under
     * PAYMENT_LIST_REQUEST.
     */
    private fun launchSignCapture(activity: Activity) {
        val imageIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (imageIntent.resolveActivity(activity.packageManager) != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                imageIntent.putExtra(MediaStore.EXTRA_OUTPUT, getCameraImageUri(activity, "sign.jpg"))
                imageIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            } else {
                imageIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(
                        File(
                                activity.applicationContext.getExternalFilesDir(null)?.absolutePath,
                                File.separator + "sign.jpg"
                        )
                ))
            }
            activity.startActivityForResult(imageIntent, PAYMENT_LIST_REQUEST)
        }
    }


    /**
     * Camera files live in a "camera" folder under the external cache dir, created on first use.
     * The authority is the package name plus ".provider", and getUriForFile throws
     * IllegalArgumentException if the file isn't under a path that provider is configured for.
     * Because launch and result call this with the same name, both get the same URI.
     */
    private fun getCameraImageUri(activity: Activity, fileName: String): Uri {
        val folder = File(activity.externalCacheDir, "camera")
        if (!folder.exists()) {
            folder.mkdirs()
        }
        val file = File(folder, fileName)
        return FileProvider.getUriForFile(activity, activity.packageName + ".provider", file)
    }

    /**
     * Registers one handler per channel name on the engine's binary messenger; registering again
     * replaces the handler on a channel. Without an engine it shows a long error bubble and
     * registers nothing. Handlers built with the activity keep it for launching intents and
     * reading resources.
     */
    fun setupMethodChannels(activity: Activity) {
        val binaryMessenger = flutterEngine?.dartExecutor?.binaryMessenger
        if (binaryMessenger == null) {
            ErrorBubble(MBankApplication.appContext.getString(R.string.service_unavailable)).show(Toast.LENGTH_LONG)
            return
        }
        MethodChannel(binaryMessenger, "flutter.native/online_open_deposit")
                .setMethodCallHandler(OnlineOpenDepositHandler(activity))
        MethodChannel(binaryMessenger, "flutter.native/deposit_average")
                .setMethodCallHandler(DepositAverageHandler)
        MethodChannel(binaryMessenger, "flutter.native/loan")
                .setMethodCallHandler(LoanHandler(activity))
        MethodChannel(binaryMessenger, "flutter.native/pichak")
                .setMethodCallHandler(PichakHandler(activity))
        MethodChannel(binaryMessenger, "flutter.native/payment")
                .setMethodCallHandler(PaymentHandler(activity))
        MethodChannel(binaryMessenger, "flutter.native/gift")
                .setMethodCallHandler(GiftHandler(activity))
        MethodChannel(binaryMessenger, "flutter.native/flutter_core")
                .setMethodCallHandler(FlutterCoreHandler)

        MethodChannel(binaryMessenger, "flutter.native/card_reissue_plugin")
                .setMethodCallHandler(CardReissueHandler(activity))
    }

    /**
     * Serves the online deposit screen: configuration data, saving the user's name, card and sign
     * photos, and opening invoice URIs inside this app.
     */
    class OnlineOpenDepositHandler internal constructor(private val activity: Activity) : MethodChannel.MethodCallHandler {
        override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
            flutterResult = result
            when (call.method) {
                "requestInitialData" -> {
                    // Encryption is reported as on only when the main server allows it and Sks is
                    // enabled; the same expression recurs in most handlers below.
                    result.success(
                            mapOf(
                                    "baseUrl" to PreferenceStore.getMicroServicesIp(),
                                    "uploadDownloadBaseUrl" to PreferenceStore.getLoanUploadDownloadServerIp(),
                                    "token" to SettingManager.getInstance().ownerDetailEncrypted,
                                    "isEnableEncryption" to (ApiClient3.isEncryptionAllowed(ServerAddresses.getMainServerIp()) && PreferenceStore.isSksEnabled()),
                                    "encryptionKey" to PreferenceStore.getOrCreateSmk(),
                                    "headers" to NetworkUtils.getHeaders(),
                                    "metrixAppId" to MBankApplication.appContext.getString(R.string.metrix_tracking_app_id),
                                    "isDark" to SettingsFragment.isNightModeActive()
                            )
                    )
                }
                "requestSaveUserFullName" -> {
                    // A missing argument passes null to the username setter.
                    val userFullName = call.argument<String>("userFullName")
                    SettingManager.getInstance().username = userFullName
                }
                "requestMelliCardImageCapture" -> {
                    // Without camera permission the request goes out with code 111, and
                    // onRequestPermissionsResult starts the capture once it is granted.
                    if (CameraPermissionChecker(activity).hasCameraPermission()) {
                        launchMelliCardCapture(activity)
                    } else {
                        ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.CAMERA), 111)
                    }
                }
                "requestSignImageCapture" -> {
                    // Same as the card capture, using code 222 for the permission request.
                    if (CameraPermissionChecker(activity).hasCameraPermission()) {
                        launchSignCapture(activity)
                    } else {
                        ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.CAMERA), 222)
                    }
                }
                "requestOpenInvoiceUri" -> {
                    val invoiceUri = call.argument<String>("invoiceUri")
                    // setPackage limits the view intent to this app's own activities, so the
                    // invoice URI opens in-app.
                    val invoiceIntent = Intent(Intent.ACTION_VIEW, Uri.parse(invoiceUri))
                    invoiceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    invoiceIntent.setPackage(MBankApplication.appContext.packageName)
                    try {
                        activity.startActivity(invoiceIntent)
                        // DONE is sent only if startActivity didn't throw; the catch sends no
                        // reply.
                        flutterResult?.success("DONE")
                    } catch (e: Exception) {
                    }
                }
            }
        }
    }

    /**
     * Stateless object that shares the bridge's fields; it answers the deposit average screen with
     * session, currency and account list.
     */
    internal object DepositAverageHandler : MethodChannel.MethodCallHandler {

        override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
            flutterResult = result
            when (call.method) {
                "getInitData" -> {
                    // currency is "IRT" when the token setting is on and "IRR" otherwise; each
                    // handler sends the same choice.
                    result.success(
                            mapOf(
                                    "session_id" to SessionIdManager.getInstance().session,
                                    "currency" to if (SettingManager.getInstance().isTokenEnabled) "IRT" else "IRR"
                            )
                    )
                }
                "getAccounts" -> {
                    val accountManager = AccountManager.getInstance()
                    // Loads accounts before reading filteredAccountCards, so the reply reflects
                    // that load.
                    accountManager.load(true, false, false)
                    val accountCards = accountManager.filteredAccountCards
                    val resultList: MutableList<Map<String, String>> = ArrayList()
                    if (accountCards.isNotEmpty()) {
                        for (accountCard in accountCards) {
                            // Each card becomes a map of deposit number and PAN, and a null in
                            // either throws from the !! operator. With no cards the reply is an
                            // empty list.
                            resultList.add(
                                    mapOf(
                                            "deposit_number" to accountCard.depositNumber!!,
                                            "card_pan" to accountCard.pan!!
                                    )
                            )
                        }
                    }
                    result.success(resultList)
                }
            }
        }
    }

    /**
     * Serves the loan screens: configuration, document photos through the chooser, and invoice
     * links whose return is reported as a payment.
     */
    internal class LoanHandler(private val activity: Activity) : MethodChannel.MethodCallHandler {
        override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
            flutterResult = result
            when (call.method) {
                "requestLoanInitialData" -> {
                    // Both service URLs add a path to the micro services resource, so a resource
                    // "X/" gives "X/loan-request" and "X/stock-pledge". gender sends the enum
                    // ordinal clamped to 0 or 1: ordinal 0 gives 0, 1 gives 1, and 2 or more gives
                    // 0.
                    result.success(
                            mapOf(
                                    "baseUrl" to MBankApplication.appContext.getString(R.string.micro_services_ip) + "loan-request",
                                    "uploadDownloadBaseUrl" to MBankApplication.appContext.getString(R.string.loan_upload_download_server_ip),
                                    "stockUrl" to MBankApplication.appContext.getString(R.string.micro_services_ip) + "stock-pledge",
                                    "phoneNumber" to SettingManager.getInstance().pinNumber,
                                    "nationalCode" to SettingManager.getInstance().nationalCode,
                                    "name" to SettingManager.getInstance().username,
                                    "gender" to SettingManager.getInstance().gender.ordinal.let { if (it > 1) 0 else it },
                                    "isEnableEncryption" to (ApiClient3.isEncryptionAllowed(ServerAddresses.getMainServerIp()) && PreferenceStore.isSksEnabled()),
                                    "encryptionKey" to PreferenceStore.getOrCreateSmk(),
                                    "headers" to NetworkUtils.getHeaders(),
                                    "initialRouteData" to RouteLauncher.initialRouteData,
                                    "metrixAppId" to MBankApplication.appContext.getString(R.string.metrix_tracking_app_id),
                                    "isDark" to SettingsFragment.isNightModeActive(),
                                    "currency" to (if (SettingManager.getInstance().isTokenEnabled) "IRT" else "IRR")
                            )
                    )
                }
                "requestImageCapture" -> {
                    // Stored before the permission check, so a launch resumed from
                    // onRequestPermissionsResult under code 112 still names the file.
                    imageType = call.argument("imageType")
                    if (CameraPermissionChecker(activity).hasCameraPermission()) {
                        launchImageChooser(activity)
                    } else {
                        ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.CAMERA), 112)
                    }
                }
                "invoiceQrLink" -> {
                    // The invoice screen starts for a result with paymentRequestCode, so when it
                    // returns RESULT_OK onActivityResult answers flutterResult with PAYMENT_DONE;
                    // this branch sends no reply itself.
                    val invoiceUri = call.argument<String>("invoiceUri")
                    val invoiceIntent = Intent(Intent.ACTION_VIEW, Uri.parse(invoiceUri))
                    invoiceIntent.setPackage(MBankApplication.appContext.packageName)
                    try {
                        activity.startActivityForResult(invoiceIntent, paymentRequestCode)
                    } catch (e: Exception) {
                    }
                }
            }
        }
    }

    /**
     * Sends session, credentials and password length limits to the Pichak screen.
     */
    internal class PichakHandler(private val activity: Activity) : MethodChannel.MethodCallHandler {
        override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
            flutterResult = result
            when (call.method) {
                "requestPichakInitialData" -> {
                    // Encryption is switched off for this screen both in the isEnableEncryption
                    // flag and in the Encryption_Enabled header added to the header map.
                    result.success(
                            mapOf(
                                    "baseUrl" to MBankApplication.appContext.getString(R.string.pichak_service_ip),
                                    "sessionId" to SessionIdManager.getInstance().session,
                                    "username" to AuthenticationManager.getInstance().username,
                                    "password" to AuthenticationManager.getInstance().password,
                                    "maxPasswordLength" to activity.resources.getInteger(R.integer.mobile_bank_password_max_old),
                                    "minPasswordLength" to activity.resources.getInteger(R.integer.mobile_bank_password_min),
                                    "isNumericKeyboard" to PreferenceStore.isLastKeyboardMode(),
                                    "phoneNumber" to SettingManager.getInstance().pinNumber,
                                    "nationalCode" to SettingManager.getInstance().nationalCode,
                                    "name" to SettingManager.getInstance().username,
                                    "gender" to SettingManager.getInstance().gender.ordinal.let { if (it > 1) 0 else it },
                                    "isEnableEncryption" to false,
                                    "encryptionKey" to PreferenceStore.getOrCreateSmk(),
                                    "eauthEncryptionKey" to BaseRequest.getAPIKey(),
                                    "headers" to NetworkUtils.getHeaders().apply { put("Encryption_Enabled", false.toString()) },
                                    "metrixAppId" to MBankApplication.appContext.getString(R.string.metrix_tracking_app_id),
                                    "isDark" to SettingsFragment.isNightModeActive(),
                                    "appId" to activity.packageName,
                                    "currency" to (if (SettingManager.getInstance().isTokenEnabled) "IRT" else "IRR")
                            )
                    )
                }
            }
        }
    }

    /**
     * Serves the gift card screen and its invoice link, taking the recipient from the phoneNumber,
     * contactName and peopleId fields.
     */
    internal class GiftHandler(private val activity: Activity) : MethodChannel.MethodCallHandler {

        override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
            flutterResult = result
            when (call.method) {
                "requestGiftInitialData" -> {
                    // amountList goes as an IntArray, which the standard codec delivers to Dart as
                    // an Int32List; peopleId goes as a Long.
                    result.success(
                            mapOf(
                                    "baseUrl" to MBankApplication.appContext.getString(R.string.gift_card_url),
                                    "token" to GiftCardSsoHelper.getGiftCardToken(),
                                    "phoneNumber" to phoneNumber,
                                    "contactName" to contactName,
                                    "isEnableEncryption" to (ApiClient3.isEncryptionAllowed(ServerAddresses.getMainServerIp()) && PreferenceStore.isSksEnabled()),
                                    "encryptionKey" to PreferenceStore.getOrCreateSmk(),
                                    "headers" to NetworkUtils.getHeaders(),
                                    "metrixAppId" to MBankApplication.appContext.getString(R.string.metrix_tracking_app_id),
                                    "isDark" to SettingsFragment.isNightModeActive(),
                                    "payerAccountId" to PreferenceStore.getAccountIdPayboom().toString(),
                                    "payerMobileNumber" to SettingManager.getInstance().pinNumber,
                                    "payerName" to SettingManager.getInstance().username,
                                    "peopleId" to peopleId,
                                    "currency" to (if (SettingManager.getInstance().isTokenEnabled) "IRT" else "IRR"),
                                    "amountList" to intArrayOf(500000, 1000000, 2000000, 5000000, 10000000, 20000000)
                            )
                    )
                }
                "invoiceQrLink" -> {
                    val invoiceUri = call.argument<String>("invoiceUri")
                    val invoiceIntent = Intent(Intent.ACTION_VIEW, Uri.parse(invoiceUri))
                    invoiceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    invoiceIntent.setPackage(MBankApplication.appContext.packageName)
                    try {
                        activity.startActivity(invoiceIntent)
                        flutterResult?.success("DONE")
                        // After the invoice screen starts and DONE is sent, the host activity
                        // finishes, leaving the invoice screen in front.
                        activity.finish()
                    } catch (e: Exception) {
                    }
                }
            }
        }
    }

    /**
     * Object handler for top-up packages and dynamic pass data; the dynamic pass reply reads the
     * card fields that setDynamicPassCard filled.
     */
    internal object FlutterCoreHandler : MethodChannel.MethodCallHandler {
        override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
            flutterResult = result
            when (call.method) {
                "requestChargeInitialData" -> {
                    // phoneNumber keeps the last 10 characters of pinNumber and prefixes 0, so
                    // 981234567890 becomes 01234567890; a pinNumber shorter than 10 characters
                    // makes substring throw.
                    result.success(
                            mapOf(
                                    "baseUrl" to MBankApplication.appContext.getString(R.string.main_server_ip),
                                    "sessionId" to SessionIdManager.getInstance().session,
                                    "encryptionKey" to PreferenceStore.getOrCreateSmk(),
                                    "isEnableEncryption" to (ApiClient3.isEncryptionAllowed(ServerAddresses.getMainServerIp()) && PreferenceStore.isSksEnabled()),
                                    "isDark" to SettingsFragment.isNightModeActive(),
                                    "primaryColor" to MBankApplication.appContext.resources.getColor(R.color.color_primary),
                                    "actionBarColor" to MBankApplication.appContext.resources.getColor(R.color.actionbar_color),
                                    "currency" to (if (SettingManager.getInstance().isTokenEnabled) "IRT" else "IRR"),
                                    "phoneNumber" to "0" + SettingManager.getInstance().pinNumber.substring(SettingManager.getInstance().pinNumber.length - 10),
                                    "headers" to NetworkUtils.getHeaders()
                            )
                    )
                }
                "getChargeTopPackages" -> {
                    // Gson turns the package list into one JSON string, so Dart receives a String
                    // under "packages" rather than a list.
                    result.success(
                            mapOf(
                                    "packages" to Gson().toJson(BoomTopChargeGenerator.getInstance().chargePackages)
                            )
                    )
                }
                "getInternetTopPackages" -> {
                    result.success(
                            mapOf(
                                    "packages" to Gson().toJson(BoomTopChargeGenerator.getInstance().internetPackages)
                            )
                    )
                }
                "requestDynamicPassInitialData" -> {
                    // Card values come from setDynamicPassCard; the colors are ARGB ints read from
                    // resources.
                    result.success(
                            mapOf(
                                    "baseUrl" to MBankApplication.appContext.getString(R.string.main_server_ip),
                                    "sessionId" to SessionIdManager.getInstance().session,
                                    "encryptionKey" to PreferenceStore.getOrCreateSmk(),
                                    "isEnableEncryption" to (ApiClient3.isEncryptionAllowed(ServerAddresses.getMainServerIp()) && PreferenceStore.isSksEnabled()),
                                    "isDark" to SettingsFragment.isNightModeActive(),
                                    "primaryColor" to MBankApplication.appContext.resources.getColor(R.color.color_primary),
                                    "actionBarColor" to MBankApplication.appContext.resources.getColor(R.color.actionbar_color),
                                    "cardColor" to cardColor,
                                    "cardNumber" to cardNumber,
                                    "cardName" to cardName,
                                    "cardAmount" to cardAmount,
                                    "currency" to (if (SettingManager.getInstance().isTokenEnabled) "IRT" else "IRR"),
                                    "bankLogoBase64" to bankLogoBase64,
                                    "nationalCode" to SettingManager.getInstance().nationalCode,
                                    "headers" to NetworkUtils.getHeaders()
                            )
                    )
                }
            }
        }
    }

    /**
     * Serves the card reissue screen: configuration data and saving an issuance by id.
     */
    internal class CardReissueHandler(private val activity: Activity) : MethodChannel.MethodCallHandler {
        override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
            flutterResult = result
            when (call.method) {
                "requestIssuanceCardInitialData" -> {
                    // Removing "/gw" from the micro services resource changes the base, so "X/gw/"
                    // becomes "X/card-reissue".
                    result.success(
                            mapOf(
                                    "baseUrl" to MBankApplication.appContext.getString(R.string.micro_services_ip).replace("/gw", "") + "card-reissue",
                                    "uploadDownloadBaseUrl" to MBankApplication.appContext.getString(R.string.loan_upload_download_server_ip),
                                    "token" to SettingManager.getInstance().identityToken,
                                    "nationalId" to SettingManager.getInstance().nationalCode,
                                    "isEnableEncryption" to (ApiClient3.isEncryptionAllowed(ServerAddresses.getMainServerIp()) && PreferenceStore.isSksEnabled()),
                                    "encryptionKey" to PreferenceStore.getOrCreateSmk(),
                                    "headers" to NetworkUtils.getHeaders(),
                                    "initialRouteData" to AppRouter.initialRouteData,
                                    "metrixAppId" to MBankApplication.appContext.getString(R.string.metrix_tracking_app_id),
                                    "isDark" to SettingsFragment.isNightModeActive(),
                                    "appId" to activity.packageName,
                                    "currency" to (if (SettingManager.getInstance().isTokenEnabled) "IRT" else "IRR")
                            )
                    )
                }
                "saveAndUpdateIssuanceCard" -> {
                    // issuanceId arrives as a string and is parsed with toInt, so a missing value
                    // or a non-numeric one throws; no reply is sent for this method.
                    IssuanceCardManager.getInstance().createIssuanceCardIfMissing(call.argument<String>("issuanceId")!!.toInt(), true)
                }
            }
        }
    }

    /**
     * Serves the payment screens: configuration and credentials, track ids, updates to stored
     * AccountCard rows, session and password clearing, error texts, and reading an OTP from SMS.
     */
    internal class PaymentHandler(private val activity: Activity) : MethodChannel.MethodCallHandler {
        override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
            flutterResult = result
            when (call.method) {
                "requestPaymentInitialData" -> {
                    // Unlike the Pichak reply, the Encryption_Enabled header here holds the
                    // computed encryption flag as "true" or "false".
                    result.success(
                            mapOf(
                                    "baseUrl" to MBankApplication.appContext.getString(R.string.main_server_base),
                                    "sessionId" to SessionIdManager.getInstance().session,
                                    "username" to AuthenticationManager.getInstance().username,
                                    "password" to AuthenticationManager.getInstance().password,
                                    "maxPasswordLength" to activity.resources.getInteger(R.integer.mobile_bank_password_max_old),
                                    "minPasswordLength" to activity.resources.getInteger(R.integer.mobile_bank_password_min),
                                    "isNumericKeyboard" to PreferenceStore.isLastKeyboardMode(),
                                    "isEnableEncryption" to (ApiClient3.isEncryptionAllowed(ServerAddresses.getMainServerIp()) && PreferenceStore.isSksEnabled()),
                                    "encryptionKey" to PreferenceStore.getOrCreateSmk(),
                                    "eauthEncryptionKey" to BaseRequest.getAPIKey(),
                                    "headers" to NetworkUtils.getHeaders().apply { put("Encryption_Enabled", (ApiClient3.isEncryptionAllowed(ServerAddresses.getMainServerIp()) && PreferenceStore.isSksEnabled()).toString()) },
                                    "appId" to activity.packageName,
                                    "metrixAppId" to MBankApplication.appContext.getString(R.string.metrix_tracking_app_id),
                                    "currency" to (if (SettingManager.getInstance().isTokenEnabled) "IRT" else "IRR"),
                                    "isDark" to SettingsFragment.isNightModeActive()
                            )
                    )
                }
                "getTrackId" -> {
                    // Replies with whatever AppUtils.generateTrackId builds for this activity.
                    result.success(AppUtils.generateTrackId(activity))
                }
                "updateCvv2" -> {
                    // Finds saved AccountCard rows whose DEPOSIT_NUMBER equals the argument, bound
                    // through the query placeholder. Only the first match is changed and saved;
                    // the reply is true when a row was found and false otherwise.
                    val cardList = SugarRecord.find(AccountCard::class.java, "DEPOSIT_NUMBER=?", call.argument<String>("depositNumber"))
                    val card = cardList.firstOrNull()
                    if (card != null) {
                        card.cvv2 = call.argument<String>("cvv2")
                        card.save()
                        result.success(true)
                    } else {
                        result.success(false)
                    }
                }
                "updateExpireDate" -> {
                    // Same lookup as updateCvv2, storing the new expiry date string.
                    val cardList = SugarRecord.find(AccountCard::class.java, "DEPOSIT_NUMBER=?", call.argument<String>("depositNumber"))
                    val card = cardList.firstOrNull()
                    if (card != null) {
                        card.expireDate = call.argument<String>("expireDate")
                        card.save()
                        result.success(true)
                    } else {
                        result.success(false)
                    }
                }
                "updateBalance" -> {
                    val cardList = SugarRecord.find(AccountCard::class.java, "DEPOSIT_NUMBER=?", call.argument<String>("depositNumber"))
                    val card = cardList.firstOrNull()
                    if (card != null) {
                        // Balance is read as Number because the standard codec sends Dart ints as
                        // Integer or Long by size, and toLong accepts both: 1200 arrives as
                        // Integer and 5000000000 as Long. A missing balance passes null.
                        card.setLastBalance(call.argument<Number>("balance")?.toLong())
                        card.save()
                        result.success(true)
                    } else {
                        result.success(false)
                    }
                }
                "updateSession" -> {
                    // Only a non-null sessionId is stored and acknowledged with "done"; otherwise
                    // no reply is sent.
                    val sessionId = call.argument<String>("sessionId")
                    if (sessionId != null) {
                        SessionIdManager.getInstance().session = sessionId
                        result.success("done")
                    }
                }
                "removeSession" -> {
                    // Clears the stored session and acknowledges with "done".
                    SessionIdManager.getInstance().clearSession()
                    result.success("done")
                }
                "removePassword" -> {
                    // Clears the stored credentials that the Pichak and payment replies send, then
                    // acknowledges.
                    AuthenticationManager.getInstance().clear()
                    result.success("done")
                }
                "depositCards" -> {
                    val accountManager = AccountManager.getInstance()
                    accountManager.load(true, false, false)
                    val accountCards = accountManager.filteredAccountCards
                    // Loads accounts first, then converts each filtered card through DepositCard
                    // into its JSON form.
                    result.success(accountCards.map { DepositCard(it).toJson() })
                }
                "errorDesc" -> {
                    // A missing errorCode sends no reply; otherwise the description for that code
                    // is returned.
                    val errorCode = call.argument<Int>("errorCode")
                    if (errorCode != null) {
                        result.success(TransactionRepository.getInstance().getErrorDescription(errorCode))
                    }
                }
                "errorSolutions" -> {
                    val errorCode = call.argument<Int>("errorCode")
                    if (errorCode != null) {
                        // Each solution is converted with toJson, so Dart receives a list of those
                        // values.
                        result.success(TransactionRepository.getInstance().getErrorSolutions(errorCode).map { it.toJson() })
                    }
                }
                "errorCauses" -> {
                    val errorCode = call.argument<Int>("errorCode")
                    if (errorCode != null) {
                        // Same as errorSolutions, for the causes of that error code.
                        result.success(TransactionRepository.getInstance().getErrorCauses(errorCode).map { it.toJson() })
                    }
                }
                "requestReadOtpFromSms" -> {
                    (activity as FlutterActivity).setListener(OtpReadListener(result))
                }
            }
        }

        /**
         * The OTP request casts the activity to FlutterActivity and registers this listener there.
         * It keeps the Result of that one request rather than flutterResult, so later calls on
         * other channels don't take over the SMS reply. Only non-null text is sent; a null
         * callback leaves the request open.
         */
        class OtpReadListener(private val result: MethodChannel.Result) : TextCallback {
            override fun onResult(text: String?) {
                text?.let { result.success(it) }
            }
        }
    }
}
