package com.lannedor.mbank.enums;

/**
 * The look of a snackbar message (SnackbarHelper, SnackUtil).
 */
public enum SnackType {

    NORMAL, INFO, WARNING, ERROR
}
