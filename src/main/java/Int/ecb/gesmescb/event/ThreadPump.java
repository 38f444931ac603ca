package Int.ecb.gesmescb.event;

import Int.ecb.gesmescb.Attribute;
import Int.ecb.gesmescb.CodeList;
import Int.ecb.gesmescb.InterchangeBegin;
import Int.ecb.gesmescb.InterchangeEnd;
import Int.ecb.gesmescb.KeyFamily;
import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.MessageEnd;
import Int.ecb.gesmescb.StatisticalConcept;
import Int.ecb.gesmescb.TimeSeries;
import Int.ecb.gesmescb.util.ComponentHelper;
import Int.ecb.logging.Level;

import java.util.LinkedList;

/**
 * A <code>ThreadPump</code> is a <code>GESMESCBEventBroker</code> with a
 * dispatching pump thread that delivers the events to the listeners
 * subscribed to the broker. The idea behind a <code>ThreadPump</code> is that
 * the client thread that feeds the <code>ThreadPump</code> can return to
 * listening the next <code>GESMESCBEventSource</code> without waiting the
 * dispatching to finish.<b>
 * A <code>ThreadPump</code> releases system resources by stopping dispatching
 * thread so the end of use must always be explicitly announced by calling the
 * <code>close</code> method or the invocation of the finalizer will induce
 * the release.<b>
 * If the pump receives a null object or the pump fails for another reason, the
 * pump dispatches an <code>ErrorEvent</code>. The pump will deactivate itself
 * after dispatching the message so an explicit <code>close</code> invokation
 * is also needed if an error occurs.<b>
 * <h4>Implementation notes</h4>
 *
 * The ThreadPump implementation is a single producer single consumer
 * implementation. For it to function correctly only a single thread may
 * invoke the handling methods of the pump. The user should provide a
 * different ThreadPump for each time series producer so the individual
 * threads can complete freely.<b>
 * Producer and consumer wait on the queue and wake each other with
 * <code>notifyAll()</code>.
 */
public final class ThreadPump extends GESMESCBEventBroker 
        implements DataListener, StructureListener, Runnable
{
    private final ComponentHelper componentHelper = new ComponentHelper(this.getClass().getName(), this);

    /** this is the synchronization queue */
    private final LinkedList queue = new LinkedList();
    
    /** this is the thread doing the pumping */
    private final Thread thread;
    
    /** this is the maximum size for a queue where producer will thread block */
    private final int sizeLimit;
    
    /**
     * A <code>ThreadPump</code> whose function is to put incoming events
     * to another queue where the events are dispatched by a separate thread.
     *
     * @param sizeLimit a positive maximum size for the inner queue
     */
    public ThreadPump(final int sizeLimit) {
        super("",true);
        // Validated before the thread is started, so an invalid limit leaves no running thread
        // behind.
        this.sizeLimit = sizeLimit;
        if( 1 > sizeLimit ) {
            throw new IllegalArgumentException("The ThreadPump.sizeLimit must be at least one.");
        }
        // Must stay last: the pump thread reads queue and sizeLimit, which are assigned above. The
        // class is final, so no subclass state is still unset when run() starts.
        thread = new Thread(this,"PumpThread");
        thread.start();
    }

    /**
     * This method puts the object in the pumping queue.
     */
    public void handle(final InterchangeBegin interchangeBegin) {
        handle((Object)interchangeBegin);
    }

    /**
     * This method puts the object in the pumping queue.
     */
    public void handle(final InterchangeEnd interchangeEnd) {
        handle((Object)interchangeEnd);
    }

    /**
     * This method puts the object in the pumping queue.
     */
    public void handle(final MessageBegin messageBegin) {
        handle((Object)messageBegin);
    }

    /**
     * This method puts the object in the pumping queue.
     */
    public void handle(final MessageEnd messageEnd) {
        handle((Object)messageEnd);
    }

    /**
     * This method puts the object in the pumping queue.
     */
    public void handle(final CodeList codeList) {
        handle((Object)codeList);
    }

    /**
     * This method puts the object in the pumping queue.
     */
    public void handle(final StatisticalConcept statisticalConcept) {
        handle((Object)statisticalConcept);
    }

    /**
     * This method puts the object in the pumping queue.
     */
    public void handle(final KeyFamily keyFamily) {
        handle((Object)keyFamily);
    }

    /**
     * This method puts the object in the pumping queue.
     */
    public void handle(final TimeSeries timeSeries) {
        handle((Object)timeSeries);
    }

    /**
     * This method puts the object in the pumping queue.
     */
    public void handle(final Attribute attribute) {
        handle((Object)attribute);
    }
    
    /**
     * This method puts the object in the pumping queue.
     */
    public void handle(final ErrorEvent errorEvent) {
        handle((Object)errorEvent);
    }
    
    /**
     * The dispatching is performed by a separate thread which can be stopped
     * only by calling close.
     */
    public void run() {
        // Keeps run() from being used on any other thread, which would add a second consumer to a
        // single-consumer queue.
        if( Thread.currentThread() != thread ) {
            throw new SecurityException("You tried to call ThreadPump.run().");
        }
        componentHelper.logger.log(Level.INFO,componentHelper.logName,"run()","Started pumping.");
        try {
            // After deactivation the loop keeps going until the queue is empty, so events queued
            // before close() are still delivered.
            while( isActive() || !isEmpty() ) {
                final Object event = getEventFromQueue();
                // Null means the pump is inactive and nothing is left to deliver.
                if( event == null ) break;
                componentHelper.logger.log(Level.FINER,componentHelper.logName,"run()","pump",event);
                // Listeners are called on the pump thread, not on the producer's thread.
                sourceHelper.dispatch(event);
            }
        } 
        catch( Throwable t ) {
            final String description =  "A " + t.getClass().getName() + " was thrown upon the pump.";
            componentHelper.logger.log(Level.SEVERE,componentHelper.logName,"run()",description,t);
            // Any Throwable, including one from a listener, ends pumping; events still queued are
            // not dispatched.
            try {
                dispatch(new ErrorEvent(description,3));
            } finally {
                setActive(false);
            }
        }
        componentHelper.logger.log(Level.INFO,componentHelper.logName,"run()","Finished pumping.");
    }
    
    /**
     * This method will close the pump and wait for the thread to join.
     *
     * @see java.lang.Thread#join
     */
    public void close() {
        componentHelper.logger.log(Level.FINE,componentHelper.logName,"close()","Close pumping.");
        // Wakes the producer and the consumer if either is waiting on the queue.
        setActive(false);
        componentHelper.logger.log(Level.FINE,componentHelper.logName,"close()","Waiting for pump thread to join.");
        try {
            // Returns only after the pump has drained the queue. Calling close() from a listener
            // runs on the pump thread and would wait for itself forever.
            thread.join();
        } catch(InterruptedException irre) {
            // On interruption close() returns without waiting further; the pump thread may still
            // be running.
            componentHelper.logger.log(Level.SEVERE,componentHelper.logName,"close()","Interrupted while waiting for pump thread to join.",irre);
        }
        componentHelper.logger.log(Level.FINE,componentHelper.logName,"close()","Pump thread has joined.");
    }
    
    /**
     * If the pump is still active, the finalizer logs a warning and closes
     * the pump.
     */
    public void finalize() throws Throwable {
        try {
            if( isActive() ) {
                try {
                    componentHelper.logger.log(Level.SEVERE,componentHelper.logName,"finalize()","Program implementor forgot to close ThreadPump!");
                } finally {
                    close();
                }
            }
        } finally {
            super.finalize();
        }
    }

    /**
     * Deactivates the pump and wakes up all threads waiting on the queue.
     * The change is made while holding the queue lock so no wake-up is missed.
     */
    protected void setActive(final boolean active) {
        synchronized(queue) {
            // Always deactivates, whatever the argument, so the pump cannot be reactivated through
            // this method.
            super.setActive(false);
            queue.notifyAll();
        }
    }

    /**
     * If the pump was disabled an requesting thread will return normally,
     * but the event will have got no attention
     *
     * If a null object or some other error hinders from normal processing
     * the pump will send an error event and deactivate itself.
     */
    private void handle(final Object event) {
        if( event == null ) {
            final String description = "Got a null reference to handle.";
            componentHelper.logger.log(Level.SEVERE,componentHelper.logName,"handle(Object)",description);
            // The error event is dispatched on the producer's thread, not through the queue.
            dispatch(new ErrorEvent(description,3));
            setActive(false);
            return;
        }
        try {
            // Blocks while the queue holds sizeLimit events; a MessageEnd or ErrorEvent
            // additionally blocks until the queue is empty.
            putEventToQueue(event);
        } catch( InterruptedException irre) {
            final String description =  "Interrupted while pumping.";
            componentHelper.logger.log(Level.SEVERE,componentHelper.logName,"handle()",description,irre);
            dispatch(new ErrorEvent(description,3));
            setActive(false);
            return;
        }
    }
    
    /**
     * This method puts an event to synchronization queue from where it will be read
     * by the consumer thread.
     */
    private void putEventToQueue(final Object event) throws InterruptedException {
        
        // message ends and errors must block the producer thread so that
        // the actual queue in a session is empty and no leftover messages
        // remain to the queue. all this is required because of the single
        // consumer thread policy
        final boolean needTotalSynchronize =
            (event instanceof MessageEnd) || (event instanceof ErrorEvent);
        
        // object dispatch mutex section ----------------------------------
        synchronized(queue) {
            // produces to a non-full queue
            while( isActive() && (queue.size() >= sizeLimit)) queue.wait();
            // Once the pump is inactive there is no waiting and the event is still appended; it is
            // delivered only if the consumer has not yet finished draining.
            queue.addLast(event);
            // Wakes the consumer blocked on an empty queue.
            queue.notifyAll();
            // total synchronization section break ------------------------
            // this section is where MessageEnd or ErrorEvent threads will hang if they
            // have to synchronize with the premature queue
            if( needTotalSynchronize ) {
                while( isActive() && !queue.isEmpty() ) queue.wait();
            }
        }
    }
    
    /**
     * Takes the next event from the queue, waiting while the pump is active
     * and the queue is empty. Returns null if no event is left.
     */
    private Object getEventFromQueue() throws InterruptedException {
        // object acquisition mutex section ---------------------------------
        final Object event;
        synchronized(queue) {
            // consumes from a non-empty queue
            while( isActive() && queue.isEmpty() ) queue.wait();
            // Reached with an empty queue only after deactivation; null tells run() to stop.
            event = queue.isEmpty() ?  null : queue.removeFirst();
            // Wakes a producer waiting for space or waiting for a MessageEnd or ErrorEvent to
            // drain.
            queue.notifyAll();
        }
        return event;
    }
    
    /**
     * Does the queue consist of any non-consumed elements?
     * Synchronized access to the queue make the operation safe.
     */
    private boolean isEmpty() {
        synchronized(queue) {
            return queue.isEmpty();
        }
    }


}
