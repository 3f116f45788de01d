/*
 * Keeps a static map from message type to receivers and hands each incoming message to the
 * receivers of its type. startMessageBus creates the single instance once and passes it to native
 * code through runInCpp. receiveThriftMessage dispatches a message to every receiver registered
 * for params.getType(), in registration order. Register, unregister and dispatch all guard the map
 * with its own monitor.
 */
package com.alreza.messaging;

import com.alreza.ISThriftParams;
import com.alreza.log.Logger;
import com.alreza.thrift.generated.ThriftMsgType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Messenger {
    private static Messenger instance = null;
    private static String TAG = "Messenger";
    private static HashMap<ThriftMsgType, List<IThriftMessageReceiver>> listeners = new HashMap<>();

    public static native void destroyCpp();

    public static native void runInCpp(Messenger messenger);

    public static native void sendMessage(ISThriftParams iSThriftParams);

    private Messenger() {
    }

    public static void startMessageBus() {
        if (instance == null) {
            instance = new Messenger();
            instance.startCpp();
        }
    }

    /**
     * Removing before adding keeps a listener in the list only once; registering it again moves it
     * to the end of the list.
     */
    public static void registerListener(ThriftMsgType type, IThriftMessageReceiver listener) {
        synchronized (listeners) {
            if (listeners.containsKey(type)) {
                listeners.get(type).remove(listener);
                listeners.get(type).add(listener);
            } else {
                List<IThriftMessageReceiver> receivers = new ArrayList<>(1);
                receivers.add(listener);
                listeners.put(type, receivers);
            }
        }
    }

    public static void unregisterListener(ThriftMsgType type, IThriftMessageReceiver listener) {
        synchronized (listeners) {
            if (listeners.containsKey(type)) {
                listeners.get(type).remove(listener);
            }
        }
    }

    private void startCpp() {
        try {
            runInCpp(this);
            Logger.debug(TAG, "Successfully initiated Java messenger");
        } catch (Exception e) {
            Logger.error(TAG, "Could not start Java Messenger, exception: " + e.getMessage() + "; " + e.getStackTrace());
        }
    }

    /**
     * Receivers run on the caller's thread while the map lock is held, so registrations from other
     * threads wait until dispatch ends. A message type with no entry is ignored.
     */
    public void receiveThriftMessage(ISThriftParams params) {
        synchronized (listeners) {
            List<IThriftMessageReceiver> receivers = listeners.get(params.getType());
            if (receivers != null) {
                for (IThriftMessageReceiver receiver : receivers) {
                    receiver.onReceive(params);
                }
            }
        }
    }
}
