/*
 * Two kinds of location point: an ATM or a branch.
 */
package com.lannedor.mbank.enums;

public enum PointType {
    ATM, BRANCH
}
