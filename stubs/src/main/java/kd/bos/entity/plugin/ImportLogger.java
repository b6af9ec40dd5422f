// Stand-in for the Kingdee Cosmic platform's ImportLogger: collects the messages of a data import per row
// ("row N: message"); fail() marks the row last logged as failed.
package kd.bos.entity.plugin;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ImportLogger {

    private final List<String> messages = new ArrayList<>();
    private final Set<Integer> failedRows = new LinkedHashSet<>();
    private Integer lastRow;

    public ImportLogger log(Integer rowNum, String msg) {
        lastRow = rowNum;
        messages.add("row " + rowNum + ": " + msg);
        return this;
    }

    public ImportLogger fail() {
        if (lastRow != null) {
            failedRows.add(lastRow);
        }
        return this;
    }

    public List<String> getMessages() {
        return messages;
    }

    public Set<Integer> getFailedRows() {
        return failedRows;
    }
}
