/*
 * Pulls a five-character verification code out of an SMS body, matching the phrase without regard
 * to case.
 */
package com.norsanix.android.platform;

public class SMSParser {

    String message;

    public SMSParser(String message) {
        this.message = message.toLowerCase();
    }

    public String extractOTP() {
        final int index = this.message.indexOf(" is your mobile verification code");
        System.out.println("index: "+index);
        if(index != -1) {
            // Takes the five characters just before the phrase: "12345 is your mobile verification
            // code" gives "12345".
            return this.message.substring(index - 5, index);
        } else {
            return null;
        }
    }
}
