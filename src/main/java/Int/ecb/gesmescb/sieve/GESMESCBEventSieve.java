package Int.ecb.gesmescb.sieve;

import Int.ecb.gesmescb.Attribute;
import Int.ecb.gesmescb.CodeList;
import Int.ecb.gesmescb.InterchangeBegin;
import Int.ecb.gesmescb.InterchangeEnd;
import Int.ecb.gesmescb.KeyFamily;
import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.MessageEnd;
import Int.ecb.gesmescb.StatisticalConcept;
import Int.ecb.gesmescb.TimeSeries;
import Int.ecb.gesmescb.event.DataListener;
import Int.ecb.gesmescb.event.ErrorEvent;
import Int.ecb.gesmescb.event.GESMESCBEventListenerAdapter;
import Int.ecb.gesmescb.event.GESMESCBEventSource;
import Int.ecb.gesmescb.event.GESMESCBEventSourceHelper;
import Int.ecb.gesmescb.event.StructureListener;
import Int.ecb.gesmescb.util.ComponentHelper;
import Int.ecb.logging.Level;

/**
 * GESMES/CB message sieve. Objects are filtered according to a {@link GESMESCBObjectFilter}
 * instance, and sent out via one of two {@link GESMESCBEventSource} instances depending on
 * whether objects are accepted or rejected.
 * <p>
 * The InterchangeBegin and MessageBegin events are cached and only dispatched to a source
 * before the first object sent to it; the matching end events are only dispatched to sources
 * that received the begin events.
 * </p><p>
 * Preferences:
 * </p>
 * <dl>
 * <dt>
 * filter
 * <dd>
 * The name of the {@link GESMESCBObjectFilter} implementation to use. This is only
 * used if the filter is not specified in the constructor. The default is
 * {@link PreferenceConfiguredFilter}.
 * </dl>
 */
public class GESMESCBEventSieve
    extends GESMESCBEventListenerAdapter
    implements StructureListener, DataListener
{
    /**
     * Utility for accessing logger
     */
    protected final ComponentHelper componentHelper;

    private final GESMESCBObjectFilter filter;

    // most recently received InterchangeBegin and whether it has been dispatched to each source
    private InterchangeBegin currentInterchangeBegin;
    private boolean interchangeBeginDispatchedToAccepted = false;
    private boolean interchangeBeginDispatchedToRejected = false;

    /** Most recently received MessageBegin instance. */
    private MessageBegin currentMessageBegin;

    /** Keeps track of whether {@link #currentMessageBegin} has been dispatched to {@link #acceptedSource}. */
    private boolean messageBeginDispatchedToAccepted = false;

    /** Keeps track of whether {@link #currentMessageBegin} has been dispatched to {@link #rejectedSource}. */
    private boolean messageBeginDispatchedToRejected = false;

    /** Whether {@link #currentMessageBegin} has been accepted by {@link #filter}. */
    private boolean messageBeginAccepted = false;

    /** Whether {@link #currentInterchangeBegin} has been accepted by {@link #filter}. */
    private boolean interchangeBeginAccepted = false;

    // event dispatch logic
    private final GESMESCBEventSourceHelper acceptedSource;
    private final GESMESCBEventSourceHelper rejectedSource;

    // check for deactivation
    private boolean acceptedActive;
    private boolean rejectedActive;

    /**
     * Constructs a sieve with the default name to be used in searching for
     * preferences. Its name will also be "".
     */
    public GESMESCBEventSieve() {
        this("", null);
    }

    /**
     * Constructs a sieve with the specified name to be used in searching for
     * preferences.
     */
    public GESMESCBEventSieve(String name) {
        this(name, null);
    }

    /**
     * Constructs a sieve with the default name to be used in searching for
     * preferences, using the specified {@link GESMESCBObjectFilter} instance.
     */
    public GESMESCBEventSieve(GESMESCBObjectFilter filter) {
        this("", filter);
    }

    /**
     * Constructs a sieve with the specified name to be used in searching for
     * preferences, and using the specified {@link GESMESCBObjectFilter} instance to
     * decide whether objects are accepted or rejected.
     */
    public GESMESCBEventSieve(String name, GESMESCBObjectFilter filter) {

        componentHelper = new ComponentHelper(name, this);

        acceptedSource = new GESMESCBEventSourceHelper();
        rejectedSource = new GESMESCBEventSourceHelper();

        GESMESCBObjectFilter filterTmp = filter;
        if (filterTmp == null) {
            // see if the filter class to instantiate is specified
            String filterClassName = componentHelper.getPreference(
                "filter", "Int.ecb.gesmescb.sieve.PreferenceConfiguredFilter");

            // try getting a class for that filter
            Class classFor = null;
            try {
                classFor = Class.forName(filterClassName);
            } catch (Exception e) {
                componentHelper.logger.log(
                    Level.SEVERE,
                    componentHelper.logName, "GESMESCBEventSieve",
                    "cannot load class "+filterClassName, e);
            }
            
            // instantiate the filter class
            if (classFor!=null) {
                try {
                    filterTmp = (GESMESCBObjectFilter)classFor.newInstance();
                    componentHelper.logger.log(
                        Level.CONFIG, componentHelper.logName, "GESMESCBEventSieve",
                        "GESMESCBEventSieve configured using filter class "+filterClassName,
                        filterTmp);
                } catch (Exception e) {
                    componentHelper.logger.log(
                        Level.SEVERE,
                        componentHelper.logName, "GESMESCBEventSieve",
                        "cannot create instance of class "+filterClassName, e);
                }
            }            
        }
        if (filterTmp == null) {
            throw new IllegalStateException("no GESMESCBObjectFilter could be configured");
        }
        this.filter = filterTmp;

        componentHelper.logger.log(
            Level.FINEST, componentHelper.logName, "GESMESCBEventSieve",
            "New GESMESCBEventSieve constructed", this);

        rejectedActive = true;
        acceptedActive = true;
    }

    public final GESMESCBEventSource getAcceptedSource() {
        return acceptedSource;
    }

    public final GESMESCBEventSource getRejectedSource() {
        return rejectedSource;
    }

    /**
     * Handles a notification of the beginning of an interchange.
     */
    public void handle(InterchangeBegin interchangeBegin) {
        interchangeBeginDispatchedToAccepted = false;
        interchangeBeginDispatchedToRejected = false;
        componentHelper.logger.log(
            Level.FINE, componentHelper.logName, "handle",
            "InterchangeBegin cached.", interchangeBegin);
        currentInterchangeBegin = interchangeBegin;
        interchangeBeginAccepted = filter.accept(interchangeBegin);
    }

    /**
     * Handles a notification of the end of an interchange.
     */
    public void handle(InterchangeEnd interchangeEnd) {
        if (interchangeBeginDispatchedToAccepted) {
            componentHelper.logger.log(
                Level.FINE, componentHelper.logName, "handle",
                "InterchangeEnd dispatched to accepted", interchangeEnd);

            dispatchToAccepted(interchangeEnd);
        }

        if (interchangeBeginDispatchedToRejected) {
            componentHelper.logger.log(
                Level.FINE, componentHelper.logName, "handle",
                "InterchangeEnd dispatched to rejected", interchangeEnd);

            dispatchToRejected(interchangeEnd);
        }
    }

    /**
     * Handles a notification of the beginning of a message.
     */
    public void handle(MessageBegin messageBegin) {
        messageBeginDispatchedToAccepted = false;
        messageBeginDispatchedToRejected = false;
        currentMessageBegin = messageBegin;
        componentHelper.logger.log(
            Level.FINE, componentHelper.logName, "handle",
            "MessageBegin cached.", messageBegin);

        messageBeginAccepted = (interchangeBeginAccepted && filter.accept(messageBegin));

        if (messageBeginAccepted) {
            dispatchCurrentBeginEventsToAccepted();
        }
    }

    /**
     * Handles a notification of the end of a message.
     */
    public void handle(MessageEnd messageEnd) {
        if (messageBeginDispatchedToAccepted) {
            componentHelper.logger.log(
                Level.FINE, componentHelper.logName, "handle",
                "MessageEnd dispatched to accepted", messageEnd);

            dispatchToAccepted(messageEnd);
        }

        if (messageBeginDispatchedToRejected) {
            componentHelper.logger.log(
                Level.FINE, componentHelper.logName, "handle",
                "MessageEnd dispatched to rejected", messageEnd);

            dispatchToRejected(messageEnd);
        }
    }

    /**
     * Handles a notification of a code list.
     */
    public void handle(CodeList codeList) {
        if (messageBeginAccepted && filter.accept(codeList)) {
            componentHelper.logger.log(
                Level.FINEST, componentHelper.logName, "handle",
                "CodeList dispatched to accepted.", codeList);

            dispatchCurrentBeginEventsToAccepted();
            dispatchToAccepted(codeList);
        } else {
            componentHelper.logger.log(
                Level.FINEST, componentHelper.logName, "handle",
                "CodeList dispatched to rejected.", codeList);

            dispatchCurrentBeginEventsToRejected();
            dispatchToRejected(codeList);
        }
    }

    /**
     * Handles a notification of a statistical concept.
     */
    public void handle(StatisticalConcept statisticalConcept) {
        if (messageBeginAccepted && filter.accept(statisticalConcept)) {
            componentHelper.logger.log(
                Level.FINEST, componentHelper.logName, "handle",
                "StatisticalConcept dispatched to accepted.", statisticalConcept);

            dispatchCurrentBeginEventsToAccepted();
            dispatchToAccepted(statisticalConcept);
        } else {
            componentHelper.logger.log(
                Level.FINEST, componentHelper.logName, "handle",
                "StatisticalConcept dispatched to rejected.", statisticalConcept);

            dispatchCurrentBeginEventsToRejected();
            dispatchToRejected(statisticalConcept);
        }
    }

    /**
     * Handles a notification of a key family.
     */
    public void handle(KeyFamily keyFamily) {
        if (messageBeginAccepted && filter.accept(keyFamily)) {
            componentHelper.logger.log(
                Level.FINEST, componentHelper.logName, "handle",
                "KeyFamily dispatched to accepted.", keyFamily);

            dispatchCurrentBeginEventsToAccepted();
            dispatchToAccepted(keyFamily);
        } else {
            componentHelper.logger.log(
                Level.FINEST, componentHelper.logName, "handle",
                "KeyFamily dispatched to rejected.", keyFamily);

            dispatchCurrentBeginEventsToRejected();
            dispatchToRejected(keyFamily);
        }
    }

    /**
     * Handles a notification of a time series. 
     */
    public void handle(TimeSeries timeSeries) {
        if (messageBeginAccepted && filter.accept(timeSeries)) {
            componentHelper.logger.log(
                Level.FINEST, componentHelper.logName, "handle",
                "TimeSeries dispatched to accepted.", timeSeries);

            dispatchCurrentBeginEventsToAccepted();
            dispatchToAccepted(timeSeries);
        } else {
            componentHelper.logger.log(
                Level.FINEST, componentHelper.logName, "handle",
                "TimeSeries dispatched to rejected.", timeSeries);

            dispatchCurrentBeginEventsToRejected();
            dispatchToRejected(timeSeries);
        }
    }

    /**
     * Handles a notification of an attribute. 
     */
    public void handle(Attribute attribute) {
        if (messageBeginAccepted && filter.accept(attribute)) {
            componentHelper.logger.log(
                Level.FINEST, componentHelper.logName, "handle",
                "Attribute dispatched to accepted.", attribute);

            dispatchCurrentBeginEventsToAccepted();
            dispatchToAccepted(attribute);
        } else {
            componentHelper.logger.log(
                Level.FINEST, componentHelper.logName, "handle",
                "Attribute dispatched to rejected.", attribute);

            dispatchCurrentBeginEventsToRejected();
            dispatchToRejected(attribute);
        }
    }

    /**
     * Handles a notification that an error occurred while processing the GESMES/CB document.
     * This event is sent to both accepted and rejected listeners.
     */
    public void handle(ErrorEvent errorEvent) {
        componentHelper.logger.log(
            Level.FINEST, componentHelper.logName, "handle",
            "ErrorEvent dispatched to accepted and rejected.", errorEvent);

        dispatchToAccepted(errorEvent);
        dispatchToRejected(errorEvent);
    }

    public boolean isActive() {
        setActive(super.isActive() && (acceptedActive || rejectedActive));

        return super.isActive();
    }

    private void dispatchCurrentBeginEventsToAccepted() {
        // ensure that the InterchangeBegin and MessageBegin messages for the context of this
        // object have been sent to the accepted event source (if they have not been)
        if (!interchangeBeginDispatchedToAccepted) {
            dispatchToAccepted(currentInterchangeBegin);
            interchangeBeginDispatchedToAccepted = true;
        }
        if (!messageBeginDispatchedToAccepted) {
            dispatchToAccepted(currentMessageBegin);
            messageBeginDispatchedToAccepted = true;
        }
    }

    private void dispatchCurrentBeginEventsToRejected() {
        // ensure that the InterchangeBegin and MessageBegin messages for the context of this
        // object have been sent to the rejected event source (if they have not been)
        if (!interchangeBeginDispatchedToRejected) {
            dispatchToRejected(currentInterchangeBegin);
            interchangeBeginDispatchedToRejected = true;
        }
        if (!messageBeginDispatchedToRejected) {
            dispatchToRejected(currentMessageBegin);
            messageBeginDispatchedToRejected = true;
        }
    }

    // dispatch helper methods

    private void dispatchToAccepted(InterchangeBegin interchangeBegin) {
        acceptedActive &= acceptedSource.dispatch(interchangeBegin);
    }

    private void dispatchToAccepted(InterchangeEnd interchangeEnd) {
        acceptedActive &= acceptedSource.dispatch(interchangeEnd);
    }

    private void dispatchToAccepted(MessageBegin messageBegin) {
        acceptedActive &= acceptedSource.dispatch(messageBegin);
    }

    private void dispatchToAccepted(MessageEnd messageEnd) {
        acceptedActive &= acceptedSource.dispatch(messageEnd);
    }

    private void dispatchToAccepted(CodeList codeList) {
        acceptedActive &= acceptedSource.dispatch(codeList);
    }

    private void dispatchToAccepted(StatisticalConcept statisticalConcept) {
        acceptedActive &= acceptedSource.dispatch(statisticalConcept);
    }

    private void dispatchToAccepted(KeyFamily keyFamily) {
        acceptedActive &= acceptedSource.dispatch(keyFamily);
    }

    private void dispatchToAccepted(TimeSeries timeSeries) {
        acceptedActive &= acceptedSource.dispatch(timeSeries);
    }

    private void dispatchToAccepted(Attribute attirbute) {
        acceptedActive &= acceptedSource.dispatch(attirbute);
    }

    private void dispatchToAccepted(ErrorEvent errorEvent) {
        acceptedActive &= acceptedSource.dispatch(errorEvent);
    }

    private void dispatchToRejected(InterchangeBegin interchangeBegin) {
        rejectedActive &= rejectedSource.dispatch(interchangeBegin);
    }

    private void dispatchToRejected(InterchangeEnd interchangeEnd) {
        rejectedActive &= rejectedSource.dispatch(interchangeEnd);
    }

    private void dispatchToRejected(MessageBegin messageBegin) {
        rejectedActive &= rejectedSource.dispatch(messageBegin);
    }

    private void dispatchToRejected(MessageEnd messageEnd) {
        rejectedActive &= rejectedSource.dispatch(messageEnd);
    }

    private void dispatchToRejected(CodeList codeList) {
        rejectedActive &= rejectedSource.dispatch(codeList);
    }

    private void dispatchToRejected(StatisticalConcept statisticalConcept) {
        rejectedActive &= rejectedSource.dispatch(statisticalConcept);
    }

    private void dispatchToRejected(KeyFamily keyFamily) {
        rejectedActive &= rejectedSource.dispatch(keyFamily);
    }

    private void dispatchToRejected(TimeSeries timeSeries) {
        rejectedActive &= rejectedSource.dispatch(timeSeries);
    }

    private void dispatchToRejected(Attribute attirbute) {
        rejectedActive &= rejectedSource.dispatch(attirbute);
    }

    private void dispatchToRejected(ErrorEvent errorEvent) {
        rejectedActive &= rejectedSource.dispatch(errorEvent);
    }
}
