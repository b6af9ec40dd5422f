// Stand-in for the Kingdee Cosmic platform's Algo: makes in-memory DataSets from inputs.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.List;

public abstract class Algo {

    public static Algo create(String algoKey) {
        return new Algo() { };
    }

    public DataSet createDataSet(Input[] inputs) {
        List<Object[]> rows = new ArrayList<>();
        for (Input in : inputs) {
            rows.addAll(in.getRows());
        }
        return new DataSet(inputs[0].getRowMeta(), rows);
    }
}
