// Stand-in for the Kingdee Cosmic platform's Vector: a clickable icon.
package kd.bos.form.control;

public class Vector extends Control {
}
