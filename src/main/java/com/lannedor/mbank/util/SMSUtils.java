package com.lannedor.mbank.util;

import com.lannedor.mbank.network.BaseModel.BaseRequest;

public class SMSUtils {

    /**
     * This method extract sequence id of sms body
     * @param smsBody sms body includes sequence id of sms
     * @return sequence of sms or -1 which means to bypass this sms
     */
    public static int extractSequenceId(String smsBody){
        int id = -1 ;
        if (smsBody.contains(",")){
            try {
                id = Integer.parseInt(smsBody.substring(0,smsBody.indexOf(BaseRequest.smsSeparator))) ;
            } catch (NumberFormatException e) {
                id = -1 ;
            }
        }
        return id ;
    }


}
