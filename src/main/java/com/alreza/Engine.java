package com.alreza;

import com.alreza.analyticsengine.IAnalyticsEngine;
import com.alreza.analyticsengine.internal.AnalyticsEngine;
import com.alreza.contentengine.IContentEngine;
import com.alreza.contentengine.internal.ContentEngine;
import com.alreza.eventengine.IEventEngine;
import com.alreza.eventengine.internal.EventEngine;
import com.alreza.eventengine2.IEventEngine2;
import com.alreza.eventengine2.internal.EventEngine2;
import com.alreza.heartbeatengine.IHeartbeatEngine;
import com.alreza.heartbeatengine.internal.HeartbeatEngine;
import com.alreza.log.Logger;
import com.alreza.pluginengine.IPluginEngine;
import com.alreza.pluginengine.internal.PluginEngine;
import com.alreza.triggerengine.ITriggerEngine;
import com.alreza.triggerengine.internal.TriggerEngine;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Engine class
 */
public class Engine implements IEngine {
    private static final String TAG = "Engine";

    /**
     * getEngineOfType and getName read a static field called "name" declared directly on the
     * concrete class through getDeclaredField, which does not see inherited fields. Each engine
     * subclass must declare its own.
     */
    protected static String name = "ENGINE";


    /**
     * Maps each public engine interface to the class that implements it. It is built once, on the
     * first request, under the class's lock.
     */
    private static HashMap<Class<? extends IEngine>, Class<? extends Engine>> engineMap = null;

    private static String tag = "Engine";

    /**
     * Method to get an instance of the given engine
     * @param   engineInterfaceType     The interface for the required engine
     * @param   decoderToken            The currently active decoder token
     * @return  the engine object or null if there is no engine for the given interface
     * @throws  UnlicensedEngineException if the engine is not allowed or failed to be instantiated.
     */
    public static synchronized Engine getEngineOfType(Class<? extends IEngine> engineInterfaceType, DecoderToken decoderToken)
            throws UnlicensedEngineException {


        Logger.debug(tag, "getEngineOfType entry");

        Engine engine = null;


        if (engineMap == null) {
            //create it
            engineMap = new HashMap<>(2);

            engineMap.put(ITriggerEngine.class, TriggerEngine.class);
            engineMap.put(IEventEngine.class, EventEngine.class);
            engineMap.put(IEventEngine2.class, EventEngine2.class);
            engineMap.put(IHeartbeatEngine.class, HeartbeatEngine.class);
            engineMap.put(IAnalyticsEngine.class, AnalyticsEngine.class);
            engineMap.put(IPluginEngine.class, PluginEngine.class);
            engineMap.put(IContentEngine.class, ContentEngine.class);

        }

        // An interface missing from the map returns null rather than throwing.
        Class<? extends Engine> engineType = engineMap.get(engineInterfaceType);


        //try to get an instance of engine of this type
        //and if this fails (most likely because we found no matching engine
        //we throw an unlicensed engine exception.
        if (engineType != null) {
            boolean allowed;
            String engineName;
            try {
                // get(null) works only on a static field. A null decoderToken throws here and ends
                // in UnlicensedEngineException.
                engineName = (String) engineType.getDeclaredField("name").get(null);
                allowed = decoderToken.allowsEngine(engineName);
                if (!allowed) {
                    String tmpStr = "Requested engine '" + engineName + "' is not authorised by the current token";
                    Logger.error(tag, tmpStr);
                    // This is caught by the catch below, so callers receive the rethrown exception
                    // with the generic "Failed to get engine name" message.
                    throw new UnlicensedEngineException(tmpStr);
                }
            } catch (Exception e) {
                String tmpStr = "Failed to get engine name";
                Logger.error(tag, tmpStr);
                Logger.exception(tag, e);
                throw new UnlicensedEngineException(tmpStr);
            }

            try {
                //we are assuming that engineType is of class Engine
                //so that it will 'always' have a getInstance method
                //that is of the correct signature

                Method engineGetInstance = engineType.getDeclaredMethod("getInstance");
                engine = (Engine) engineGetInstance.invoke(null);

                JSONObject engineParameters = decoderToken.parametersForEngine(engineName);
                //set whether it's authorised or not AND
                //set the latest engine parameters from the current decoder token
                //this is done before the new engine is returned so it already has the correct parameters
                // before any start/stop
                engine.authorise(allowed);
                // If the token has no entry for this engine, the engine keeps whatever parameters
                // it already had.
                if (engineParameters != null) engine.setEngineParameters(engineParameters);
            } catch (Exception e) {
                String tmpStr = "Failed to instantiate engine" + ((engineName != null) ? (" '" + engineName + "'") : "");
                Logger.error("Engine", tmpStr);
                Logger.exception("Engine", e);
                throw new UnlicensedEngineException(tmpStr);
            }
        }
        return engine;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName() {
        String engineName = "ENGINE";
        try {
            // getClass gives the runtime subclass, so the subclass's own static name is read.
            // Without one, the "ENGINE" default is kept.
            engineName = (String) this.getClass().getDeclaredField("name").get(null);
        } catch(Exception e) {
            e.printStackTrace();
        }
        return engineName;
    }

    // List to hold the listeners for the engine.
    protected ArrayList<WeakReference<IEngineListener>> listeners = new ArrayList<>();
    /**
     * Guards the listeners list, which every add, remove and clear goes through.
     */
    protected Object engineLock = new Object();

    // Members to store our engine states, read and set under the engine's own lock
    private Boolean isRunning = false;
    private Boolean isPaused = false;
    private Boolean _authorised = false;


    /**
     * Method to determine whether the engine has been authorised by the decoder token
     * AND has the correct state to run with detectors etc.
     * The assumption is this is only used within the SDK so even though the function
     * is public it's unlikely it can be called by the application.
     *
     * @return true if authorised
     */
    public boolean isAuthorised() {
        return _authorised;
    }

    /**
     * Method called by engine creator to set whether is authorised
     * @param authorisation
     */
    public void authorise(boolean authorisation) {
        _authorised = authorisation;
    }

    /**
     * Method to allow engines to receive parameters from the token
     * @param engineParams
     */
    public void setEngineParameters(JSONObject engineParams) {}


    /**
     * Method to register a listener with the engine
     * NB: The listener is stored in a weak reference
     * @param listener   The listener to add
     */
    public void registerListener( IEngineListener listener ) {
        if( listener != null ) {
            synchronized( engineLock ) {
                // Only a weak reference is held, so registering does not keep the listener alive.
                listeners.add( new WeakReference( listener ) );
            }
        }
    }

    /**
     * Method to unregister a listener with the engine
     * @param listener  The listener to unregister
     */
    public void unregisterListener(IEngineListener listener) {
        if( listener != null ) {
            synchronized( engineLock ) {
                // Iterate through the container to find the listener
                Iterator<WeakReference<IEngineListener>> it = listeners.iterator();
                // Every entry referring to this listener is removed, including duplicates.
                while( it.hasNext() )
                {
                    // If we found it, then remove it
                    if( it.next().get() == listener )
                        it.remove();
                }

                // Check to see if it was the last listener, if so, stop the
                // engine.
                if( listeners.isEmpty() )
                    stop();
            }
        }
    }

    /**
     * Method to unregister all listeners
     */
    public void unregisterAllListeners() {
        synchronized( engineLock ) {
            listeners.clear();
        }

        // stop is called even when the list was already empty.
        stop();
    }

    /**
     * Method to be called by processors to notify the engine of a processor event based on this processor
     * @param processorName     The processor name
     * @param eventParams       The event params
     */
    public void processEventParams(String processorName, com.alreza.IProcessorEventParams eventParams) {/* Currently do nothing here but derived classes can do what they want */}

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void start() {
        // Starting an engine that is already running leaves its pause state as it is.
        if( !isRunning() ) {
            setRunning(true);
            setPaused(false);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void pause() {
        // Pausing a stopped engine leaves it unpaused.
        setPaused(isRunning());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void stop() {
        setRunning(false);
        setPaused(false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isRunning() {
        synchronized( this ) {
            return isRunning;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isPaused() {
        synchronized( this ) {
            return isPaused;
        }
    }

    /**
     * Method to set the running state of the engine
     * Private to ensure only start and stop methods can set this
     * @param isRun     The running state
     */
    private void setRunning(boolean isRun) {
        synchronized( this ) {
            // Stopping always clears the pause flag, so a stopped engine is never reported as
            // paused.
            isRunning = isRun;

            // If we are no longer running, we cannot be paused!
            if (!isRunning)
                setPaused(false);
        }
    }

    /**
     * Method to set the paused state of the engine
     * Private to ensure only the engine's own state methods can set this
     * @param isPause   The pause state
     */
    private void setPaused(boolean isPause) {
        synchronized( this ) {
            isPaused = isPause;
        }
    }
}
