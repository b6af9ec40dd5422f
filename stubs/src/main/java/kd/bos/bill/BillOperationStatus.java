// Stand-in for the Kingdee Cosmic platform's BillOperationStatus: whether a bill is new, edited or viewed.
package kd.bos.bill;

public enum BillOperationStatus {
    ADDNEW, EDIT, VIEW
}
