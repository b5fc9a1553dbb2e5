/*
 * Serializable base type that bounds which classes QRHelper.getQRObject may produce.
 */
package com.veldetor.tejaratpayandroidlib.qr;

import java.io.Serializable;

public abstract class QRObject implements Serializable{

}
