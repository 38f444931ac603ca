package Int.ecb.gesmescb.sieve;

import Int.ecb.gesmescb.Attribute;
import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.logging.Level;

/**
 * Filter to accept or reject empty attribute updates. Within update or replace messages
 * carrying statistical data, attributes with an empty value are rejected unless the
 * preference "acceptEmptyAttributeUpdates" is "true" (the default).
 */
public class EmptyObjectFilter extends GESMESCBObjectFilterAdapter {

    private final boolean acceptEmptyAttributeUpdates;
    
    private boolean inUpdateMessage;

    /**
     * Constructs a filter with the default name to be used in searching for
     * preferences. Its name will also be "".
     */
    public EmptyObjectFilter () {
        this("");
    }

    /**
     * Constructs a filter with the specified name to be used in searching for
     * preferences.
     */
    public EmptyObjectFilter(String name) {
        super(name);
        acceptEmptyAttributeUpdates = "true".equalsIgnoreCase(
            componentHelper.getPreference("acceptEmptyAttributeUpdates", "true"));
    }

    public boolean accept(MessageBegin messageBegin) {
        inUpdateMessage =
            messageBegin.isStatisticalData() && messageBegin.isUpdateOrReplaceAction();

        return super.accept(messageBegin);
    }

    public boolean accept(Attribute attribute) {
        if (!acceptEmptyAttributeUpdates &&
            inUpdateMessage &&
            "".equals(attribute.getValue()))
        {
            componentHelper.logger.log(
                Level.WARNING, componentHelper.logName, "accept",
                "Empty attribute rejected: "+
                (attribute.getKey())+
                (("".equals(attribute.getPeriod()))? ":":
                    "["+attribute.getPeriod()+":"+attribute.getPeriodFormat()+"]:")+
                (attribute.getName()),
                attribute);
            return false;
        }

        return super.accept(attribute);
    }
}
