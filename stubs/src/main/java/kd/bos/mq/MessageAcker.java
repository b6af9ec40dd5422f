// Stand-in for the Kingdee Cosmic platform's MessageAcker: how a consumer settles a message (done, retry later,
// or drop).
package kd.bos.mq;

public interface MessageAcker {
    void ack(String messageId);

    void deny(String messageId);

    void discard(String messageId);
}
