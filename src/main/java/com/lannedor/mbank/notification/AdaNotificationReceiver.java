package com.lannedor.mbank.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lannedor.mbank.databaseModel.PushKey;
import com.lannedor.mbank.enums.NotificationType;
import com.lannedor.mbank.network.request.NotificationAckRequest;
import com.lannedor.mbank.network.response.NotificationAckResponse;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.DatabaseQuery2;
import unnamed.SettingManager;
import unnamed.NotificationHelper2;
import unnamed.DeviceIdProvider;
import unnamed.PushApiProvider;
import unnamed.AesCipher;
import unnamed.PushDeviceApi;

public class AdaNotificationReceiver extends BroadcastReceiver {

    public class PushData {
        @SerializedName("title")
        private String title;
        @SerializedName("body")
        private String body;

        @SerializedName(value = "typeId")
        private Integer typeId;
        @SerializedName(value = "category")
        private Integer category;
        @SerializedName(value = "notificationDeviceId")
        private Long notificationDeviceId;
        @SerializedName(value = "receive_time")
        private Long receiveTime;
        @SerializedName(value = "timeout")
        private Long timeout;

        @SerializedName(value = "sound_enable")
        private Boolean soundEnable;
        @SerializedName(value = "icon")
        private String icon;
        @SerializedName(value = "banner")
        private String banner;
        @SerializedName(value = "alternative_url")
        private String alternativeUrl;
        @SerializedName(value = "url")
        private String url;
        @SerializedName("send_ack")
        private Boolean sendAck;
        @SerializedName("encryptionVersion")
        private Integer encryptionVersion;
        @SerializedName("encryptedExtraData")
        private String encryptedExtraData;
        @SerializedName("subtitle")
        private String subtitle;

        @SerializedName("amount")
        private Long amount;
        @SerializedName("balance")
        private Long balance;
        @SerializedName("phoneNum")
        private String phoneNum;
        @SerializedName("psp")
        private String psp;
        @SerializedName("refNum")
        private String refNum;
        @SerializedName("paymentId")
        private String paymentId;
        @SerializedName("targetNum")
        private String targetNum;
        @SerializedName("sourceNum")
        private String sourceNum;
        @SerializedName("targetType")
        private Integer targetType;
        @SerializedName("sourceType")
        private Integer sourceType;
        @SerializedName("targetName")
        private String targetName;
        @SerializedName("sourceName")
        private String sourceName;
        @SerializedName("date")
        private Long date;

        @SerializedName("fragmentId")
        private Long fragmentId;

        @SerializedName("button1_text")
        private String button1Text;
        @SerializedName("button1_url")
        private String button1Url;
        @SerializedName("button1_alternative_url")
        private String button1AlternativeUrl;
        @SerializedName("button2_text")
        private String button2Text;
        @SerializedName("button2_url")
        private String button2Url;
        @SerializedName("button2_alternative_url")
        private String button2AlternativeUrl;
        @SerializedName("storeName")
        private String storeName;
        @SerializedName("storeImageKey")
        private String storeImageKey;
        @SerializedName("documentDescription")
        private String documentDescription;
        @SerializedName("paymentFailReason")
        private String paymentFailReason;
        @SerializedName("operator")
        private String operator;
        @SerializedName("charityImageUrl")
        private String charityImageUrl;
        @SerializedName("subtitle_summary")
        private String subtitleSummary;


        @SerializedName("loanOwner")
        private String loanOwner;


        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        public Integer getTypeId() {
            return typeId;
        }

        public Integer getCategory() {
            return category;
        }

        public Long getNotificationDeviceId() {
            return notificationDeviceId;
        }

        public Boolean getSoundEnable() {
            return soundEnable;
        }

        public String getIcon() {
            return icon;
        }

        public String getBanner() {
            return banner;
        }

        public String getAlternativeUrl() {
            return alternativeUrl;
        }

        public String getUrl() {
            return url;
        }

        public Long getTimeout() {
            return timeout;
        }

        public Boolean getSendAck() {
            return sendAck;
        }

        public Long getReceiveTime() {
            return receiveTime;
        }

        public Long getAmount() {
            return amount;
        }

        public Long getBalance() {
            return balance;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public Long getFragmentId() {
            return fragmentId;
        }

        public String getSubtitleSummary() {
            return subtitleSummary;
        }

        public String getLoanOwnerName() {
            return loanOwner;
        }

        public String getButton1Text() {
            return button1Text;
        }

        public String getButton1Url() {
            return button1Url;
        }

        public String getButton1AlternativeUrl() {
            return button1AlternativeUrl;
        }

        public String getButton2Text() {
            return button2Text;
        }

        public String getButton2Url() {
            return button2Url;
        }

        public String getButton2AlternativeUrl() {
            return button2AlternativeUrl;
        }

        public String getStoreName() {
            return storeName;
        }

        public String getStoreImageKey() {
            return storeImageKey;
        }

        public String getDocumentDescription() {
            return documentDescription;
        }

        public String getPaymentFailReason() {
            return paymentFailReason;
        }

        public String getOperator() {
            return operator;
        }

        public String getCharityImageUrl() {
            return charityImageUrl;
        }

        public String getPhoneNum() {
            return phoneNum;
        }

        public String getPsp() {
            return psp;
        }

        public String getRefNum() {
            return refNum;
        }

        public String getPaymentId() {
            return paymentId;
        }

        public String getTargetNum() {
            return targetNum;
        }

        public String getSourceNum() {
            return sourceNum;
        }

        public Integer getTargetType() {
            return targetType;
        }

        public Integer getSourceType() {
            return sourceType;
        }

        public String getTargetName() {
            return targetName;
        }

        public String getSourceName() {
            return sourceName;
        }

        public String getLoanNum() {
            return loanNum;
        }

        public String getBillType() {
            return billType;
        }

        public String getBillId() {
            return billId;
        }

        public Long getDate() {
            return date;
        }

        public String getEncryptedExtraData() {
            return encryptedExtraData;
        }

        public Integer getEncryptionVersion() {
            return encryptionVersion;
        }

        public String getTerminalId() {
            return terminalId;
        }

        public Boolean getAmazing() {
            return amazing;
        }

        @SerializedName("loanNum")
        private String loanNum;

        @SerializedName("billType")
        private String billType;

        @SerializedName("terminalId")
        private String terminalId;

        @SerializedName("amazing")
        private Boolean amazing;

        @SerializedName("billId")
        private String billId;
    }

    public static String getLastTenDigits() {
        String pin = SettingManager.getInstance().getPinNumber();
        if (!pin.equalsIgnoreCase("") && pin.length() >= 10) {
            return pin.substring(pin.length() - 10);
        } else return "";
    }

    public final PushData decryptPushData(PushData pushData) {
        Integer encryptionVersion = pushData.getEncryptionVersion();

        if (encryptionVersion == null || encryptionVersion == 0) {
            return pushData;
        }
        DatabaseQuery2 databaseQuery = DatabaseQuery2.from(PushKey.class);
        databaseQuery.where("ENCRYPTION_VERSION=?", new String[]{String.valueOf(encryptionVersion)});
        PushKey pushKey = (PushKey) databaseQuery.first();

        if (pushKey == null) {
            return pushData;
        }
        String decryptedExtraData = AesCipher.decrypt(pushData.getEncryptedExtraData(), pushKey.getEncryptionKey());
        if (decryptedExtraData == null) return pushData;
        return new Gson().fromJson(decryptedExtraData, PushData.class);
    }

    public final void handleNotification(PushData pushData, int notificationId, Context context) {
        boolean delivered = false;
        if (pushData.getCategory() != null) {

            switch (NotificationType.getByValue(pushData.getCategory())) {

                case GRAPHICAL:
                    delivered = NotificationHelper2.getInstance().showNotificationWithImage(pushData, notificationId);

                    break;


                case TRANSACTION:
                    delivered = NotificationHelper2.getInstance().notifyTransaction(pushData);

                    break;

                case MESSAGING:
                    delivered = NotificationHelper2.getInstance().showMessageNotification(pushData, notificationId);
                    break;

                case EVENT:
                    delivered = NotificationHelper2.getInstance().showEventNotification(pushData, notificationId);
                    break;

                case NAVIGATION:
                    delivered = NotificationHelper2.getInstance().showTargetedNotification(pushData, notificationId);

                    break;

                case NEW_VERSION:
                    delivered = NotificationHelper2.getInstance().showUpdateNotification();
                    break;
            }

            if (pushData.getSendAck() == Boolean.FALSE) {
                return;
            }
            sendAck(context, pushData, delivered);
        }

    }

    public final void sendAck(Context context, PushData pushData, boolean isDisplayed) {
        NotificationAckRequest request = new NotificationAckRequest.Builder().publicKey(SettingManager.getInstance().getSecondaryPassword()).
                deviceId(DeviceIdProvider.getDeviceId(context)).mobile(getLastTenDigits()).notificationDeviceId(pushData.getNotificationDeviceId())
                .isDisplayed(isDisplayed).clientTimestamp(System.currentTimeMillis()).build();


        PushApiProvider.getInstance().create(PushDeviceApi.class).notificationAck(request).enqueue(new Callback<NotificationAckResponse>() {
            @Override
            public void onResponse(Call<NotificationAckResponse> call, Response<NotificationAckResponse> response) {
            }

            @Override
            public void onFailure(Call<NotificationAckResponse> call, Throwable t) {
            }
        });
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SettingManager.getInstance().loadSettings();
        // Handle notifications
        if ("com.lannedor.mbank.NOTIFICATION".equalsIgnoreCase(intent.getAction())) {

            if (!intent.hasExtra("extraData"))
                return;

            String extra = intent.getStringExtra("extraData");

            if (!TextUtils.isEmpty(extra)) {
                try {
                    PushData pushData = new Gson().fromJson(extra, PushData.class);
                    pushData = decryptPushData(pushData);
                    handleNotification(pushData, intent.getIntExtra("notificationId", (int) System.currentTimeMillis()), context);
                } catch (Exception ignored) {
                }
            }
        }


    }
}
