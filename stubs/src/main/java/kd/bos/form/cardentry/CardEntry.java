// Stand-in for the Kingdee Cosmic platform's CardEntry: an entry shown as cards; a grid whose cards can be
// selected and whose child controls can be hidden per card.
package kd.bos.form.cardentry;

import java.util.Collections;

import kd.bos.form.control.EntryGrid;

public class CardEntry extends EntryGrid {

    /** Selects a card without telling the listeners. */
    public void selectCard(int row) {
        select(Collections.singletonList(row));
        record("select card " + row);
    }

    public void setChildVisible(boolean visible, int row, String... keys) {
        record("visible " + String.join(",", keys) + "[" + row + "] = " + visible);
    }
}
