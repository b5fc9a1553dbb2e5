/*
 * Stand-in for MaterialRangeBar (com.appyvet.materialrangebar; not served by Maven Central), written
 * from this project's calls.
 */
package com.appyvet.materialrangebar;

public interface IRangeBarFormatter {
    String format(String value);
}
