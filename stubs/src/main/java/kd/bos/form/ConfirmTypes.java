// Stand-in for the Kingdee Cosmic platform's ConfirmTypes.
package kd.bos.form;

public enum ConfirmTypes {
    Default, Delete, Save, Wait
}
