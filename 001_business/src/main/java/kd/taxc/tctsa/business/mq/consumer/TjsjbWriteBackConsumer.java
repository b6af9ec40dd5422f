/*
 * Consumes JSON queue messages and forwards them to remote tctsa write-back services. A body
 * containing the text TAX_REFUND is parsed as a refund bean and, when its topic and event qualify,
 * passed whole to the LdtsWriteBack service. Any other body is parsed as a declare message: its
 * DECLARE or PAY data rows are mapped to TsjsbWriteBackBean, serialized to JSON and sent to the
 * TjsjbWriteBack service. The message is acked after processing, even when nothing qualifies. On
 * failure it is discarded for IOException and denied otherwise.
 */
package kd.taxc.tctsa.business.mq.consumer;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MessageAcker;
import kd.bos.mq.MessageConsumer;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.taxc.tctsa.business.enums.TaxRefundMQEvent;
import kd.taxc.tctsa.common.entity.DeclareMQEvent;
import kd.taxc.tctsa.common.entity.DeclareMQMessage;
import kd.taxc.tctsa.common.entity.DeclareMQMessageData;
import kd.taxc.tctsa.common.entity.DeclareMQType;
import kd.taxc.tctsa.common.entity.LdtsWriteBackBean;
import kd.taxc.tctsa.common.entity.TsjsbWriteBackBean;
import kd.taxc.tctsa.common.json.JsonUtil;
import kd.taxc.tctsa.common.util.DateUtils;
import kd.taxc.tctsa.common.util.EmptyCheckUtils;
import kd.taxc.tctsa.common.util.StringUtil;

/**
 * 申报、缴款及退税消息回写消费者
 */
public class TjsjbWriteBackConsumer implements MessageConsumer {

    private static final Log logger = LogFactory.getLog(TjsjbWriteBackConsumer.class);

    /**
     * Only these events on the DECLARE topic trigger a write-back; other DECLARE events are acked
     * without any call.
     */
    private static final DeclareMQEvent[] NEED_WRITEBACK_EVENTS = {DeclareMQEvent.AUDIT, DeclareMQEvent.UNAUDIT, DeclareMQEvent.IMPORT};
    /**
     * 需要回写的退税事件
     */
    private static final TaxRefundMQEvent[] LDTS_WRITEBACK_EVENTS = {TaxRefundMQEvent.DELETE, TaxRefundMQEvent.NEW, TaxRefundMQEvent.UPDATE};

    /**
     * Parses the body, picks one of the two write-back paths, then acks. Any Throwable from
     * parsing, mapping or the remote call skips the ack and reaches the catch block.
     */
    @Override
    public void onMessage(Object body, String messageId, boolean redelivered, MessageAcker acker) {
        try {
            logger.info("enter TjsjbWriteBackConsumer onMessage");
            // The body must be a String; any other type makes this cast throw, which leads to
            // deny.
            String str = (String) body;
            logger.info("MQ message:" + str);
            // 统一入口，根据mq类型，进行分类处理
            if (str.contains(DeclareMQType.TAX_REFUND.name())) {
                // 1、退税信息处理
                LdtsWriteBackBean ldtsWriteBackBean = SerializationUtils.fromJsonString(str, LdtsWriteBackBean.class);
                // Routing above is a plain substring test on the raw JSON, so the topic is
                // compared again exactly here. A refund message whose topic or event does not
                // qualify is still acked.
                String event = ldtsWriteBackBean.getEvent();
                String topic = ldtsWriteBackBean.getTopic();
                // The event is compared with the constant names case-sensitively, unlike
                // TaxRefundMQEvent.match, so "new" would not qualify while "NEW" would.
                if (StringUtil.equals(topic, DeclareMQType.TAX_REFUND.name()) &&
                        Arrays.stream(LDTS_WRITEBACK_EVENTS).anyMatch(v -> StringUtil.equals(v.name(), event))) {
                    executeLdts(ldtsWriteBackBean);
                }
            } else {
                DeclareMQMessage declareMQMessage = SerializationUtils.fromJsonString(str, DeclareMQMessage.class);
                String event = declareMQMessage.getEvent();
                String topic = declareMQMessage.getTopic();
                // DECLARE messages need one of the listed events, while PAY messages qualify with
                // any event.
                if ((StringUtil.equals(topic, DeclareMQType.DECLARE.name()) && Arrays.stream(NEED_WRITEBACK_EVENTS).anyMatch(v -> StringUtil.equals(v.name(), event))) ||
                        StringUtil.equals(topic, DeclareMQType.PAY.name())) {

                    // An empty or missing data list dispatches nothing and the message is still
                    // acked.
                    if (EmptyCheckUtils.isNotEmpty(declareMQMessage.getData())) {
                        // PAY rows take their period from startDate and endDate, all other rows
                        // from skssqq and skssqz.
                        List<TsjsbWriteBackBean> collect = declareMQMessage.getData().stream()
                                .map(StringUtil.equals(topic, DeclareMQType.PAY.name()) ? this::buildPayTsjsbWriteBackBean : this::buildTsjsbWriteBackBean)
                                .collect(Collectors.toList());
                        // All rows of one message go to the service as a single JSON array string
                        // in one call.
                        execute(JsonUtil.toJson(collect));
                    }
                }
            }
            // 处理正常完成，确认消息
            acker.ack(messageId);
        } catch (Throwable e) {
            logger.error("TjsjbWriteBackConsumer onMessage error, messageId:" + messageId, e);
            // Because Throwable is caught, errors as well as runtime exceptions take the deny
            // branch and are redelivered. Only IOException drops the message.
            boolean discard = e instanceof IOException;
            if(discard){
                // IO 异常无法恢复，丢弃消息
                acker.discard(messageId);
            }else{
                // 其余异常拒绝消息，由SDK稍后重新投递
                acker.deny(messageId);
            }
        }
    }

    @Override
    public String getRouteKey() {
        return null;
    }

    /**
     * Period bounds are parsed from any supported format and moved to the start of their day.
     * Long.parseLong throws on a null or non-numeric sbbid, which denies the whole message.
     */
    private TsjsbWriteBackBean buildTsjsbWriteBackBean(DeclareMQMessageData v) {
        return new TsjsbWriteBackBean(
                DateUtils.getDayFirst(DateUtils.stringToDateInAnyFormat(v.getSkssqq())),
                DateUtils.getDayFirst(DateUtils.stringToDateInAnyFormat(v.getSkssqz())),
                v.getBusinessSource(),
                v.getDeclareType(),
                v.getOrg(),
                v.getTaxType(),
                Long.parseLong(v.getSbbid()),
                v.getBillStatus(),
                v.getDataType(),
                v.getBillNo(),
                v.getSjje(),
                v.getPaydate(),
                v.getSerialno());
    }

    /**
     * Calls the executorTjsjbWriteBack method of the TjsjbWriteBack service in app tctsa of cloud
     * taxc, with the JSON string as its only argument.
     */
    private static void execute(String data) {
        DispatchServiceHelper.invokeBizService("taxc", "tctsa",
                "TjsjbWriteBack", "executorTjsjbWriteBack", new Object[]{data});
    }

    /**
     * Unlike execute, this passes the bean object itself rather than a JSON string.
     */
    private static void executeLdts(LdtsWriteBackBean ldtsWriteBackBean) {
        DispatchServiceHelper.invokeBizService("taxc", "tctsa",
                "LdtsWriteBack", "executorLdtsWriteBack", new Object[]{ldtsWriteBackBean});
    }

    /**
     * Same mapping as buildTsjsbWriteBackBean except that the period comes from startDate and
     * endDate.
     */
    private TsjsbWriteBackBean buildPayTsjsbWriteBackBean(DeclareMQMessageData v) {
        return new TsjsbWriteBackBean(
                DateUtils.getDayFirst(DateUtils.stringToDateInAnyFormat(v.getStartDate())),
                DateUtils.getDayFirst(DateUtils.stringToDateInAnyFormat(v.getEndDate())),
                v.getBusinessSource(),
                v.getDeclareType(),
                v.getOrg(),
                v.getTaxType(),
                Long.parseLong(v.getSbbid()),
                v.getBillStatus(),
                v.getDataType(),
                v.getBillNo(),
                v.getSjje(),
                v.getPaydate(),
                v.getSerialno());
    }
}
