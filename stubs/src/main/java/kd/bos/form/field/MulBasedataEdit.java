// Stand-in for the Kingdee Cosmic platform's MulBasedataEdit: the control of a multi-select basedata field.
package kd.bos.form.field;

public class MulBasedataEdit extends BasedataEdit {
}
