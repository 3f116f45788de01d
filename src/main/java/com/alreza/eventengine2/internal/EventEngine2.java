/*
 * registerEventSequence stores a definition in mSequences and sends its sequence and timeout to
 * the decoder as configuration, and setPrioritySettings sends the JSON built by PrioritySettings.
 * processEventParams drops params that are not thrift, results that are not an EventSignal and
 * track ids never registered; otherwise it builds one event and passes that same object to each
 * live listener under engineLock.
 */
package com.alreza.eventengine2.internal;

import com.alreza.ConfigurationParameter;
import com.alreza.DecoderPrivate;
import com.alreza.Engine;
import com.alreza.IConfigurationParameter;
import com.alreza.IEngineListener;
import com.alreza.IProcessorEventParams;
import com.alreza.ISThriftParams;
import com.alreza.eventengine.EventDesync;
import com.alreza.eventengine.EventEngineEvent;
import com.alreza.eventengine.EventSync;
import com.alreza.eventengine.EventTimed;
import com.alreza.eventengine2.IEventEngine2;
import com.alreza.eventengine2.IEventEngine2Listener;
import com.alreza.eventengine2.IPriority;
import com.alreza.thrift.generated.EventSignal;
import com.alreza.thrift.generated.ThriftMsgType;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;

/**
 * Keeps the registered event sequences and their priorities, hands them to the decoder, and turns
 * the decoder's EventSignal messages for those sequences into events for its listeners.
 */
public class EventEngine2 extends Engine implements IEventEngine2 {
    public static String name = "EVENT2";
    private static EventEngine2 instance = null;
    /**
     * Only the keys are read, to filter incoming signals; the concurrent map lets registration and
     * signal handling run on different threads, and registering an id again replaces its text.
     */
    private final Map<Integer, String> mSequences = new ConcurrentHashMap<>();

    private EventEngine2() {
    }

    public static synchronized EventEngine2 getInstance() {
        if (instance == null)
            instance = new EventEngine2();
        return instance;
    }

    @Override
    public void registerEventSequence(int sequenceId, String sequence, int timeout) {
        mSequences.put(sequenceId, sequence);
        // Both values are configured in one call and keyed by the id: id 3 gives
        // alreza_EventProcessor_sequence_3 and alreza_EventProcessor_timeout_3.
        configure(new ConfigurationParameter<String>("alreza_EventProcessor_sequence_" + sequenceId, sequence) {},
                new ConfigurationParameter<Integer>("alreza_EventProcessor_timeout_" + sequenceId, timeout) {});
    }

    @Override
    public IPriority prioritySettingsFactory() {
        return new PrioritySettings();
    }

    @Override
    public void setPrioritySettings(IPriority priority) {
        // Sends whatever the given object's toString returns, so the JSON array format comes only
        // from an object made by prioritySettingsFactory.
        configure(new ConfigurationParameter<String>("alreza_EventProcessor_priorities", priority.toString()) {});
    }

    private static void configure(IConfigurationParameter... parameters) {
        // LinkedHashMap keeps the call order; a repeated name keeps its first position but takes
        // the last value.
        Map<String, IConfigurationParameter> configuration = new LinkedHashMap<>();
        for (IConfigurationParameter parameter : parameters)
            configuration.put(parameter.getName(), parameter);
        DecoderPrivate.getInstance().configure(configuration);
    }

    @Override
    public void processEventParams(String processorName, IProcessorEventParams eventParams) {
        if (!(eventParams instanceof ISThriftParams))
            return;
        EventSignal signal = (EventSignal) ((ISThriftParams) eventParams).returnMessageOfType(ThriftMsgType.EventSignal);
        // A signal whose trackId was never registered, say 9 when only 3 is, is dropped here.
        if (signal == null || !mSequences.containsKey(signal.trackId))
            return;
        EventEngineEvent event;
        switch (signal.type) {
            case Sync:
                event = new EventSync(signal.trackId, signal.eventId);
                break;
            case Desync:
                event = new EventDesync(signal.trackId, signal.eventId);
                break;
            // Any type other than Sync and Desync becomes an EventTimed.
            default:
                event = new EventTimed(signal.trackId, signal.eventId);
                break;
        }
        // Listeners are called on this thread while engineLock is held; cleared weak references
        // are skipped, not removed.
        synchronized (engineLock) {
            for (WeakReference<IEngineListener> reference : listeners) {
                IEventEngine2Listener listener = (IEventEngine2Listener) reference.get();
                if (listener != null)
                    listener.onEventEngineEvent(event);
            }
        }
    }

    /**
     * The priorities as the decoder takes them: a JSON array of [sequence id, priority, duration].
     */
    private static class PrioritySettings implements IPriority {
        private final JSONArray mEntries = new JSONArray();

        @Override
        public void add(int sequenceId, int priority, int duration) {
            // Each call appends one inner array, so add(1, 5, 30) then add(2, 1, 0) gives
            // [[1,5,30],[2,1,0]].
            mEntries.put(new JSONArray().put(sequenceId).put(priority).put(duration));
        }

        @Override
        public String toString() {
            return mEntries.toString();
        }
    }
}
