// The bank-server stand-in: the bank's SMS gateway as the server sees it. The device stand-in
// implements it and hands each message to the app as an incoming SMS.
package bankserver;

public interface SmsHook {
    void deliverSms(String from, String body);
}
