/*
 * Maps a month number to a packed color int by quarter: months 1-3, 4-6, 7-9 and 10-12 each share
 * one value, and any other number gets the value each method starts with.
 */
package com.lannedor.mbank.util;

public class ColorUtil {
    /**
     * There is no case for months 4 to 6, so they return the initial value, the same as an
     * out-of-range month.
     */
    public static int getMonthTitleColor(int month){
        int result = 0xffb71c1c;
        switch (month){

            case 1:
            case 2:
            case 3:
                result = 0xff1b5e20;
                break;
            case 7:
            case 8:
            case 9:
                result = 0xffbf360c;
                break;
            case 10:
            case 11:
            case 12:
                result = 0xff0d47a1;
                break;
        }
        return result;
    }

    public static int getMonthColor(int month){
        int result = 0xffb71c1c;
        switch (month){

            case 1:
            case 2:
            case 3:
                result = 0xffc5e1a5;
                break;
            case 4:
            case 5:
            case 6:
                result = 0xffef9a9a;
                break;
            case 7:
            case 8:
            case 9:
                result = 0xffffcc80;
                break;
            case 10:
            case 11:
            case 12:
                result = 0xff90caf9;
                break;
        }
        return result;
    }

    /**
     * The parameter is a month, and this method groups by quarter exactly like getMonthColor, with
     * its own set of values.
     */
    public static int getWeekColor(int month){
        int result = 0xffb71c1c;
        switch (month){

            case 1:
            case 2:
            case 3:
                result = 0xff00c853;
                break;
            case 4:
            case 5:
            case 6:
                result = 0xffd50000;
                break;
            case 7:
            case 8:
            case 9:
                result = 0xffffab00;
                break;
            case 10:
            case 11:
            case 12:
                result = 0xff2962ff;
                break;
        }
        return result;
    }
}
