// Part of the stand-in for the Kingdee Cosmic platform: the message queue's side of a delivery. It records how the
// consumer settled each message (ack, deny = deliver again later, discard) and keeps the last outcome.
package kd.bos.host;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.mq.MessageAcker;

public class RecordingAcker implements MessageAcker {

    private final Map<String, String> outcomes = new LinkedHashMap<>();

    @Override
    public void ack(String messageId) {
        settle(messageId, "ack");
    }

    @Override
    public void deny(String messageId) {
        settle(messageId, "deny");
    }

    @Override
    public void discard(String messageId) {
        settle(messageId, "discard");
    }

    private void settle(String messageId, String outcome) {
        String before = outcomes.putIfAbsent(messageId, outcome);
        Recorder.add("[mq] " + messageId + " " + outcome + (before == null ? "" : " (already " + before + ")"));
    }

    /** How the message was settled, or null when the consumer did not settle it. */
    public String outcome(String messageId) {
        return outcomes.get(messageId);
    }
}
