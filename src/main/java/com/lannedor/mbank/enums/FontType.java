/*
 * Three font variants with no data beyond their names.
 */
package com.lannedor.mbank.enums;

public enum FontType {

    LIGHT, MEDIUM, NORMAL
}
