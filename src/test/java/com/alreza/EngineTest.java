/*
 * Tests check the shared Engine lifecycle through the TriggerEngine singleton: listeners keep it
 * running, pause only holds while running, getName reads each subclass's static name, and
 * listeners are held weakly. The engine() helper resets the singleton before each use, so no test
 * depends on the state another test left behind.
 */
package com.alreza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alreza.eventengine.internal.EventEngine;
import com.alreza.triggerengine.internal.TriggerEngine;

import java.lang.ref.WeakReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EngineTest {
    /** The trigger engine, behind the licence, stopped and with no listeners. */
    static TriggerEngine engine() {
        TriggerEngine engine = TriggerEngine.getInstance();
        engine.authorise(true);
        // The singleton persists between tests, so listeners left by earlier tests are cleared.
        engine.unregisterAllListeners();
        return engine;
    }

    @Test
    public void aListenedEngineRunsUntilItsLastListenerLeaves() {
        TriggerEngine engine = engine();
        IEngineListener twice = new IEngineListener() {}, other = new IEngineListener() {};
        engine.registerListener(twice);
        engine.registerListener(twice);
        engine.registerListener(other);
        engine.start();
        assertTrue(engine.isRunning());
        engine.unregisterListener(twice); // both of its entries
        // A null listener is accepted and changes nothing.
        engine.unregisterListener(null);
        assertTrue(engine.isRunning());
        engine.unregisterListener(other);
        assertFalse(engine.isRunning());
    }

    @Test
    public void pauseHoldsOnlyWhileRunning() {
        TriggerEngine engine = engine();
        // Pausing a stopped engine is ignored.
        engine.pause();
        assertFalse(engine.isPaused());
        engine.start();
        engine.pause();
        assertTrue(engine.isRunning() && engine.isPaused());
        // Starting again while paused keeps the pause.
        engine.start();
        assertTrue(engine.isPaused());
        // Stopping clears both flags, so the next start is unpaused.
        engine.stop();
        assertFalse(engine.isRunning() || engine.isPaused());
        engine.start();
        assertTrue(engine.isRunning() && !engine.isPaused());
        engine.stop();
    }

    @Test
    public void getNameReadsTheSubclassesOwnStaticName() {
        assertEquals("TRIGGER", TriggerEngine.getInstance().getName());
        assertEquals("EVENT", EventEngine.getInstance().getName());
        // An anonymous subclass that declares no static name gets "ENGINE".
        assertEquals("ENGINE", new Engine() {}.getName()); // declares none
    }

    @Test
    public void theEngineDoesNotKeepItsListenersAlive() {
        TriggerEngine engine = engine();
        WeakReference<IEngineListener> listener = registerUnreferenced(engine);
        // System.gc is only a request, so up to 100 rounds are tried before the check.
        for (int i = 0; i < 100 && listener.get() != null; i++) {
            System.gc();
            Thread.yield();
        }
        assertNull(listener.get());
    }

    /**
     * Registering in a separate method leaves no local in the test's frame that keeps the listener
     * strongly reachable.
     */
    private static WeakReference<IEngineListener> registerUnreferenced(Engine engine) {
        IEngineListener listener = new IEngineListener() {};
        engine.registerListener(listener);
        return new WeakReference<>(listener);
    }
}
