/*
 * Reports that the statement at the given position was expanded.
 */
package com.lannedor.mbank.interfaces;

public interface StatementViewHolderListener {
    void onStatementHolderExpanded(int statementPosition);
}
