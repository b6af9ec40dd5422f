// Stand-in for the Kingdee Cosmic platform's Container: a panel that holds other controls.
package kd.bos.form.container;

import kd.bos.form.control.Control;

public class Container extends Control {
}
