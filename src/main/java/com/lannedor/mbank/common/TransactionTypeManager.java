package com.lannedor.mbank.common;

import com.lannedor.mbank.MBankApplication;
import com.lannedor.mbank.R;

import java.util.LinkedHashMap;

/**
 * responsible for holding types of transaction
 * this class is responsible for holding transaction names and actions codes
 */
public class TransactionTypeManager {
    /**
     * transaction names by action code
     */
    private LinkedHashMap<Integer, String> transactionTypeHashMap;
    /**
     * action codes by their position in transactionTypeHashMap
     */
    private LinkedHashMap<Integer,Integer> transactionPosition;
    /**
     * referencing to this class
     */
    private static TransactionTypeManager instance;

    public TransactionTypeManager() {
        transactionTypeHashMap = new LinkedHashMap<>();
        String[] types = MBankApplication.appContext.getResources().getStringArray(R.array.transaction_types);
        transactionTypeHashMap.put(1,types[0]);
        transactionTypeHashMap.put(12,types[11]);
        transactionTypeHashMap.put(3,types[1]);
        transactionTypeHashMap.put(2,types[2]);
        transactionTypeHashMap.put(7,types[3]);
        transactionTypeHashMap.put(4,types[4]);
        transactionTypeHashMap.put(5,types[5]);
        transactionTypeHashMap.put(6,types[6]);
        transactionTypeHashMap.put(8,types[7]);
        transactionTypeHashMap.put(9, types[8]);
        transactionTypeHashMap.put(10,types[9]);
        transactionTypeHashMap.put(11,types[10]);

        int[] notSupportTransaction = MBankApplication.appContext.getResources().getIntArray(R.array.not_supported_transaction);
        for (int i = 0; i < notSupportTransaction.length ; i++){
            transactionTypeHashMap.remove(notSupportTransaction[i]);
        }

        transactionPosition = new LinkedHashMap<>();
        int pos = 0;
        for (Integer ints : transactionTypeHashMap.keySet()){
            transactionPosition.put(pos,ints);
            pos++;
        }

    }



    /**
     *make single tone for transactionTypeManager class
     *
     * @return singleTone for this class
     */
    public static TransactionTypeManager getInstance() {
        if (instance == null)
            instance = new TransactionTypeManager();
        return instance;
    }

    /**
     * get name of transaction for this key
     * @param key code of transaction
     * @return name of transaction
     */
    public String getTransactionName(int key) {
        return !transactionTypeHashMap.keySet().contains(key) ?
                MBankApplication.appContext.getString(R.string.unknown_transaction) :
                transactionTypeHashMap.get(key);
    }

    /**
     * get count of supported transaction types
     *
     * @return number of transaction types
     */
    public int getTransactionTypeCount() {
        return transactionTypeHashMap.size();
    }

    /**
     * Get transaction type hash map
     *
     * @return the transactionTypeHashMap
     */
    public LinkedHashMap<Integer, String> getTransactionTypeHashMap() {
        return transactionTypeHashMap;
    }

    /**
     * Get transaction position
     *
     * @return the transactionPosition
     */
    public LinkedHashMap<Integer, Integer> getTransactionPosition() {
        return transactionPosition;
    }
}
