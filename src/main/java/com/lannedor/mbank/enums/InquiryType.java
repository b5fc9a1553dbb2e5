package com.lannedor.mbank.enums;

/**
 * Bill kind for bill inquiry, used by name.
 */
public enum InquiryType {
    MCI, TCI, GAS, TAX, ELECTRICITY, WATER, MUNICIPAL, MISCELLANEOUS
}
