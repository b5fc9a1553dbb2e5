/*
 * Holds an error reply: status, error code, message list and display text.
 */
package com.veldetor.payboom.models;

import java.util.List;

public class ErrorModel {
    public String status;
    public String errorCode;
    public List<String> errorMessages;
    public String displayMessage;
}
