/*
 * Holds an error's code, messages, display text and status as public fields.
 */
package com.veldetor.tejaratpayandroidlib.models;

import java.util.List;

public class ErrorModel {
    public String errorCode;
    public List<String> errorMessages;
    public String displayMessage;
    public String status;
}
