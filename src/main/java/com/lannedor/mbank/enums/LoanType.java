/*
 * Resolves a loan type name to a LoanType constant, mapping null to UNKNOWN and any other
 * unrecognized name to GHARZOLHASANE.
 */
package com.lannedor.mbank.enums;

public enum LoanType {
    MOZAREBE, MOSHAREKATE_MADANI, MOSHAREKATE_HOGHOGHY, FOROOSHE_AGHSATY, EJARE_BE_SHARTE_TAMLIK, SALAF, JOALE, SARMAYEGOZARIE_MOSTAGH,
    GHARZOLHASANE, ZEMAN, KHARIDE_DEYN, MOZARE_EH, MOSAGHAT, KHADAMATE_ETEBARY, MOZAREBE_AAM, MOSHAREKAT_AAM, ESTESNA, MORABEHE, UNKNOWN;

    public static LoanType getLoanTypeByName(String name) {

        // Replacing null with the sentinel "NULL" keeps the String switch from throwing
        // NullPointerException and routes it to UNKNOWN; a caller passing the literal text "NULL"
        // also gets UNKNOWN.
        if (name == null)
            name = "NULL";

        switch (name) {
            case "MOZAREBE":
                return MOZAREBE;
            case "MOSHAREKATE_MADANI":
                return MOSHAREKATE_MADANI;
            case "MOSHAREKATE_HOGHOGHY":
                return MOSHAREKATE_HOGHOGHY;
            case "FOROOSHE_AGHSATY":
                return FOROOSHE_AGHSATY;
            case "EJARE_BE_SHARTE_TAMLIK":
                return EJARE_BE_SHARTE_TAMLIK;
            case "SALAF":
                return SALAF;
            case "JOALE":
                return JOALE;
            case "SARMAYEGOZARIE_MOSTAGH":
                return SARMAYEGOZARIE_MOSTAGH;
            case "GHARZOLHASANE":
                return GHARZOLHASANE;
            case "ZEMAN":
                return ZEMAN;
            case "KHARIDE_DEYN":
                return KHARIDE_DEYN;
            case "MOZARE_EH":
                return MOZARE_EH;
            case "MOSAGHAT":
                return MOSAGHAT;
            case "KHADAMATE_ETEBARY":
                return KHADAMATE_ETEBARY;
            case "MOZAREBE_AAM":
                return MOZAREBE_AAM;
            case "MOSHAREKAT_AAM":
                return MOSHAREKAT_AAM;
            // Only this case yields UNKNOWN; there is no case for the string "UNKNOWN", so that
            // name falls through to the default below.
            case "NULL":
                return UNKNOWN;
            case "MORABEHE":
                return MORABEHE;
            case "ESTESNA":
                return ESTESNA;
        }

        // Every unmatched non-null name, such as "UNKNOWN" or a misspelled type, resolves to
        // GHARZOLHASANE.
        return GHARZOLHASANE;
    }
}
