// Stand-in for the Kingdee Cosmic platform's OperationStatus: whether a form opens for new data, editing or viewing.
package kd.bos.bill;

public enum OperationStatus {
    ADDNEW, EDIT, VIEW
}
