package com.lannedor.mbank.common;

/**
 * Build-wide switches. DEVELOP_MODE shows the developers' diagnostics (off in a release).
 */
public class Config {
    public static boolean DEVELOP_MODE = false;
}
