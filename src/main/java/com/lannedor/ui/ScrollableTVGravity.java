/*
 * Declares three horizontal alignment constants: right, left and center.
 */
package com.lannedor.ui;

public enum ScrollableTVGravity {
    right,left,center
}
