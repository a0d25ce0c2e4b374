/*
 * When runLoop runs its future for a published topic, this drops the future, unsubscribes the
 * topic and returns the payload stored in rpcResult.
 */
package com.quavador.dui;

import java.util.concurrent.Callable;

/**
 * 取消订阅
 */
class UnsubscribeCallable implements Callable<BusClient.RPCResult> {

    String topic;
    BusClient client;

    @Override
    public BusClient.RPCResult call() throws Exception {
        client.pendingFutures.remove(topic);
        client.unsubscribe(topic);
        return client.rpcResult;
    }
}
