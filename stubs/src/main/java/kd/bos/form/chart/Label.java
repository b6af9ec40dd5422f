// Stand-in for the Kingdee Cosmic platform's chart Label: whether and where a series shows its value labels.
package kd.bos.form.chart;

public class Label {

    private Position position;
    private boolean show;

    public void setPosition(Position position) {
        this.position = position;
    }

    public Position getPosition() {
        return position;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public boolean isShow() {
        return show;
    }

    @Override
    public String toString() {
        return show ? "shown " + position : "hidden";
    }
}
