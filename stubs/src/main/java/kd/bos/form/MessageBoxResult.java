// Stand-in for the Kingdee Cosmic platform's MessageBoxResult: the user's answer to a confirmation.
package kd.bos.form;

public enum MessageBoxResult {
    Yes, No, Cancel, OK
}
