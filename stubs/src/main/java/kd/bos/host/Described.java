// Part of the stand-in for the Kingdee Cosmic platform: a control whose state (what plug-ins put into it) can be
// printed plainly, for the runner's "charts" step.
package kd.bos.host;

import java.util.List;

public interface Described {
    /** Plain lines of the control's current state. */
    List<String> describe();
}
