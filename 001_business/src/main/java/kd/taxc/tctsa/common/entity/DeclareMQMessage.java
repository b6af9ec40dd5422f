/*
 * Envelope for a declaration or payment message: an event name, a topic and a list of data rows.
 * It has a no-arg constructor and setters so that JSON binding can fill it field by field.
 */
package kd.taxc.tctsa.common.entity;

import java.util.List;

/**
 * 申报/缴款 MQ 消息：事件、主题与数据（JSON 键 event/topic/data）
 */
public class DeclareMQMessage {

    private String event;
    private String topic;
    /**
     * Stays null until setData is called, so callers that iterate it must handle null as well as
     * an empty list.
     */
    private List<DeclareMQMessageData> data;

    public DeclareMQMessage() {
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public List<DeclareMQMessageData> getData() {
        return data;
    }

    public void setData(List<DeclareMQMessageData> data) {
        this.data = data;
    }


    @Override
    public String toString() {
        // Embeds each row's own toString through the list's toString.
        return "DeclareMQMessage{" + "event=" + event + ", " + "topic=" + topic + ", " + "data=" + data + "}";
    }
}
