package com.talvelor.lockify.utils;

public class AppUtil {

    /**
     * An IMEI is 15 digits whose last one is the Luhn check digit of the first 14.
     */
    public static boolean validateImei(String imei) {
        if (imei == null || !imei.matches("[0-9]{15}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < imei.length(); i++) {
            int digit = imei.charAt(i) - '0';
            // Every second digit, counted from the left starting at the second, is doubled.
            if (i % 2 == 1) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }
}
