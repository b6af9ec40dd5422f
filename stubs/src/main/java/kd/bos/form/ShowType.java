// Stand-in for the Kingdee Cosmic platform's ShowType: where a shown form opens.
package kd.bos.form;

public enum ShowType {
    MainNewTabPage, Modal, NonModal, InContainer, Floating, NewWindow, InCurrentForm
}
