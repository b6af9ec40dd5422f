// Stand-in for the Kingdee Cosmic platform's MessageConsumer: receives the messages of a queue.
package kd.bos.mq;

public interface MessageConsumer {
    void onMessage(Object body, String messageId, boolean resend, MessageAcker acker);

    String getRouteKey();
}
