// Stand-in for the Kingdee Cosmic platform's Label: a text control; its text is recorded.
package kd.bos.form.control;

public class Label extends Control {

    private String text;

    public void setText(String text) {
        this.text = text;
        record("text = " + text);
    }

    public String getText() {
        return text;
    }
}
