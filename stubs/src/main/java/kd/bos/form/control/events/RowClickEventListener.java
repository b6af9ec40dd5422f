// Stand-in for the Kingdee Cosmic platform's RowClickEventListener: told of row clicks on a grid (no plug-in of the project handles one).
package kd.bos.form.control.events;

public interface RowClickEventListener {
}
