package com.veldetor.tejaratpayandroidlib.models;

/**
 * A promotion of the PayBoom service, as its responses and listener carry it.
 */
public class Promotion {
}
