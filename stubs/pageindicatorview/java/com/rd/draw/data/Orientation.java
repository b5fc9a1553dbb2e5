/*
 * Stand-in for PageIndicatorView (com.rd; not served by Maven Central), written from this project's
 * calls.
 */
package com.rd.draw.data;

public enum Orientation {
    HORIZONTAL, VERTICAL
}
