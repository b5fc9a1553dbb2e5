/*
 * Empty serializable base type that bounds what QRHelper.getQRObject returns.
 */
package com.veldetor.payboom.qr;

import java.io.Serializable;

public abstract class QRObject implements Serializable {
}
