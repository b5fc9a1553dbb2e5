package com.lannedor.mbank.enums;

/**
 * The channel requests go through: the internet, or SMS banking when offline.
 */
public enum ConnectionStatus {

    INTERNET, SMS
}
