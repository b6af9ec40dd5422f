// Stand-in for the Kingdee Cosmic platform's Wizard: a row of steps; the steps sent to it are kept and recorded.
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;
import kd.bos.form.control.StepsOption;
import kd.bos.host.Described;

public class Wizard extends Control implements Described {

    private final List<StepsOption> stepsOptions = new ArrayList<>();

    /** The steps as they stand (the list itself, which callers edit before setting it back). */
    public List<StepsOption> getStepsOptions() {
        return stepsOptions;
    }

    public void setWizardStepsOptions(List<StepsOption> options) {
        if (options != stepsOptions) {
            stepsOptions.clear();
            stepsOptions.addAll(options);
        }
        record("steps " + stepsOptions);
    }

    @Override
    public List<String> describe() {
        return List.of(key + " (Wizard) steps " + stepsOptions);
    }
}
