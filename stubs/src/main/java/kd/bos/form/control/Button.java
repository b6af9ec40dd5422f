// Stand-in for the Kingdee Cosmic platform's Button.
package kd.bos.form.control;

public class Button extends Control {
    public void click() {
        fireClick();
    }
}
