/*
 * Callback that AppMessageQueueReader calls with each fetched server message.
 */
package com.hp.ifc.net.mq;

public interface IAppMessageHandler {

    void handleMessage(IAppMessage msg);
}
