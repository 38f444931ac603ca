/*
 * Describes one component of a key family as immutable strings: concept id, type code, position,
 * format, usage status, attachment level and code list id, plus a GESMES/TS flag. The predicates
 * compare the type and attachment strings with the code constants, and KeyFamily uses them to sort
 * components into its views. compareTo orders components by position, with numeric before
 * non-numeric before empty, then by attachment level, then by the remaining fields. equals is
 * defined as compareTo returning 0, and hashCode combines the same fields. A TextFormat is parsed
 * from the format string on first request and cached.
 */
package Int.ecb.gesmescb;

import java.io.Serializable;
import java.text.ParseException;

/**
 * compareTo casts its argument, so comparing with any other type throws ClassCastException.
 */
public final class KeyFamilyComponent implements Serializable, Comparable {

     private static final long serialVersionUID = 2805037901259028145L;


    ///////////////////////////////////////////
    // Constants                             //
    //                                       //
    ///////////////////////////////////////////

    public static final String TIME_DIMENSION            = "1";
    public static final String ARRAY_CELL                = "3";
    /**
     * Alias of ARRAY_CELL, so both names denote the same type code.
     */
    public static final String ARRAY_CELL_DIMENSION      = ARRAY_CELL;
    public static final String KEY_STRUCTURE_DIMENSION   = "4";
    public static final String FREQUENCY_DIMENSION       = "13";
    public static final String ATTRIBUTE                 = "Z09";

    public static final String ATTACHED_TO_DATA_SET      = "1";
    public static final String ATTACHED_TO_TIME_SERIES   = "4";
    public static final String ATTACHED_TO_OBSERVATION   = "5";
    public static final String ATTACHED_TO_SIBLING_GROUP = "9";
    public static final String ATTACHED_TO_KEY_FAMILY = ATTACHED_TO_DATA_SET;

    public static final String CONDITIONAL               = "1";
    public static final String MANDATORY                 = "2";

    /**
     * Returned by getPositionNo for an empty or non-integer position.
     */
    public static final int INVALID_POSITION = -1;

    ///////////////////////////////////////////
    // Properties                            //
    //                                       //
    ///////////////////////////////////////////

    private final String conceptId;
    /**
     * Most predicates call equals on this field directly, so a null type makes isTimeDimension,
     * isArrayCell and isAttribute throw.
     */
    private final String conceptType;
    private final String position;
    private final String format;
    private final String usageStatus;
    private final String attachmentLevel;
    private final String codeListId;
    /**
     * Affects only isFrequencyDimension, the final tie-break in compareTo and the hash.
     */
    private final boolean isGesmesTS;

    /**
     * Null until parsed; a parse failure leaves it null, so every later call retries the parse.
     */
    private transient TextFormat textFormat;
    /**
     * Cached hash where 0 means not yet computed.
     */
    private transient int hashCode;



    ///////////////////////////////////////////
    // Constructors                          //
    //                                       //
    ///////////////////////////////////////////


    public KeyFamilyComponent(
        String  conceptId,
        String  conceptType,
        String  position,
        String  format,
        String  usageStatus,
        String  attachmentLevel,
        String  codeListId,
        boolean isGesmesTS)
    {

        // No validation; nulls are stored as given and only fail later when a method dereferences
        // them.
        this.conceptId       = conceptId;
        this.conceptType     = conceptType;
        this.position        = position;
        this.format          = format;
        this.usageStatus     = usageStatus;
        this.codeListId      = codeListId;
        this.attachmentLevel = attachmentLevel;
        this.isGesmesTS      = isGesmesTS;

    } // end constructor


    /**
     * Constructor without the isGesmesTS flag, which defaults to false.
     */
    public KeyFamilyComponent(
        String conceptId,
        String conceptType,
        String position,
        String format,
        String usageStatus,
        String attachmentLevel,
        String codeListId)
    {

        this.conceptId       = conceptId;
        this.conceptType     = conceptType;
        this.position        = position;
        this.format          = format;
        this.usageStatus     = usageStatus;
        this.codeListId      = codeListId;
        this.attachmentLevel = attachmentLevel;
        this.isGesmesTS      = false;

    } // end constructor


    ///////////////////////////////////////////
    // Methods and classes for external use  //
    //                                       //
    ///////////////////////////////////////////


    public String getConceptId() {
        return conceptId;
    } // end getConceptId()


    public String getConceptType() {
        return conceptType;
    } // end getConceptType()


    public String getPosition() {
        return position;
    } // end getPosition()


    public String getFormat() {
        return format;
    } // end getFormat()


    public String getUsageStatus() {
        return usageStatus;
    } // end getUsageStatus()


    public String getAttachmentLevel() {
        return attachmentLevel;
    } // end getAttachmentLevel()


    public String getCodeListId() {
        return codeListId;
    } // end getCodeListId()


    /**
     * Frequency-typed components count as key-structure dimensions, which puts them in KeyFamily's
     * key structure.
     */
    public boolean isKeyStructureDimension() {
        return
            KeyFamilyComponent.KEY_STRUCTURE_DIMENSION.equals(conceptType) ||
            KeyFamilyComponent.FREQUENCY_DIMENSION.equals(conceptType);
    } // end isKeyStructureDimension()


    public boolean isTimeDimension() {
        return conceptType.equals(KeyFamilyComponent.TIME_DIMENSION);
    } // end isTimeDimension()


    public boolean isArrayCellDimension() {
        return isArrayCell();
    } // end isArrayCellDimension()


    public boolean isArrayCell() {
        return conceptType.equals(KeyFamilyComponent.ARRAY_CELL_DIMENSION);
    } // end isArrayCell()


    public boolean isFrequencyDimension() {
        // Example: type "4" with position "1" is a frequency dimension when isGesmesTS is false
        // and not when it is true; position "01" never matches because the position is compared as
        // a string.
        return KeyFamilyComponent.FREQUENCY_DIMENSION.equals(conceptType)
            || ((!isGesmesTS)
                && KeyFamilyComponent.KEY_STRUCTURE_DIMENSION.equals(conceptType)
                && KeyFamilyComponent.CONDITIONAL.equals(position))
            ;
    } // end isFrequencyDimension()


    public boolean isAttribute() {
        return conceptType.equals(KeyFamilyComponent.ATTRIBUTE);
    } // end isAttribute()


    public boolean isCoded() {
        // Empty code list id means uncoded; a null one throws.
        return !codeListId.equals("");
    } // end isCoded()


    public boolean isMandatory() {
        return usageStatus.equals(KeyFamilyComponent.MANDATORY);
    } // end isMandatory()


    public boolean isNumeric() {
        return format.startsWith("N");
    } // end isNumeric()


    public boolean isFixedLength() {
        // No '.' in the format is treated as fixed length.
        return format.indexOf(".")==-1;
    } // end isFixedLength()


    public boolean isAttachedToKeyFamily() {
        return isAttachedToDataSet();
    } // end isAttachedToKeyFamily()


    public boolean isAttachedToDataSet() {
        return attachmentLevel.equals(KeyFamilyComponent.ATTACHED_TO_DATA_SET);
    } // end isAttachedToDataSet()


    public boolean isAttachedToSiblingGroup() {
        return attachmentLevel.equals(KeyFamilyComponent.ATTACHED_TO_SIBLING_GROUP);
    } // end isAttachedToSiblingGroup()


    public boolean isAttachedToTimeSeries() {
        return attachmentLevel.equals(KeyFamilyComponent.ATTACHED_TO_TIME_SERIES);
    } // end isAttachedToTimeSeries()


    public boolean isAttachedToObservation() {
        return attachmentLevel.equals(KeyFamilyComponent.ATTACHED_TO_OBSERVATION);
    } // end isAttachedToObservation()


    public int getPositionNo() {
        int pos = KeyFamilyComponent.INVALID_POSITION;
        final String posi = getPosition();

        // Example: "3" gives 3, while "" and "x" both give INVALID_POSITION.
        if (!"".equals(posi)) {
            try {
                pos = Integer.parseInt(posi);
            } catch (NumberFormatException nfe) {
            }
        }

        return pos;
    }


    /**
     * Synchronized so concurrent callers share one parsed instance.
     */
    public synchronized TextFormat getTextFormat() {

        if(textFormat==null) {
            try{
                textFormat = TextFormat.parse(format);
            }catch(ParseException pe) {
                // textFormat remains null
            }
        }

        return textFormat;
    }


    public int compareTo(Object obj) {
        final KeyFamilyComponent that = (KeyFamilyComponent)obj;

        // Components with an empty position come out last
        if (this.position.length() != 0 && that.position.length() == 0) {
            return -1;
        } else if (this.position.length() == 0 && that.position.length() != 0) {
            return 1;
        }

        // Positions compare as numbers, so "2" sorts before "10", which a string comparison would
        // reverse; "1" and "01" compare equal here.
        int thisPosition = 0;
        int thatPosition = 0;
        int c;
        boolean thisIllegal = false;
        boolean thatIllegal = false;

        try {
            thisPosition = Integer.parseInt(this.position);
        } catch (NumberFormatException nfe) {
            thisIllegal = true;
        }

        try {
            thatPosition = Integer.parseInt(that.position);
        } catch (NumberFormatException nfe) {
            thatIllegal = true;
        }

        // Numeric positions come before non-numeric ones; two numeric
        // positions compare by value, two non-numeric ones as strings
        if (thisIllegal) {
            if (!thatIllegal) {
                return 1;
            } else {
                c = this.position.compareTo(that.position);
            }
        } else if (thatIllegal) {
            return -1;
        } else {
            c = thisPosition - thatPosition;
        }

        if(c!=0) {
            // Compare positions
            return c;
        }

        // Same position: observation attributes come first, then time series,
        // then sibling group, and data set attributes last
        if(!this.attachmentLevel.equals(that.attachmentLevel)) {
            if (this.isAttachedToObservation()) {
                return -1;
            } else if (this.isAttachedToDataSet()) {
                return 1;
            } else if (that.isAttachedToObservation()) {
                return 1;
            } else if (that.isAttachedToDataSet()) {
                return -1;
            }

            if (this.isAttachedToTimeSeries()) {
                return -1;
            } else if (this.isAttachedToSiblingGroup()) {
                return 1;
            }
        }

        // The remaining string fields, then the flag, decide ties, so only components agreeing on
        // all of them compare as 0.
        c = this.conceptId.compareTo(that.conceptId);
        if(c!=0) {
            return c;
        }

        c = this.conceptType.compareTo(that.conceptType);
        if(c!=0) {
            return c;
        }

        c = this.format.compareTo(that.format);
        if(c!=0) {
            return c;
        }

        c = this.usageStatus.compareTo(that.usageStatus);
        if(c!=0) {
            return c;
        }

        c = this.codeListId.compareTo(that.codeListId);
        if(c!=0) {
            return c;
        }

        // Otherwise identical components are distinguished by the GESMES/TS flag
        return (isGesmesTS?1:0) - (that.isGesmesTS?1:0);

    } // end compareTo()


    /**
     * Defined through compareTo, so sorting and equality agree, including "1" and "01" positions
     * counting as the same.
     */
    public boolean equals(Object obj) {
        return (
            this == obj ||
            ((obj instanceof KeyFamilyComponent) && (this.compareTo(obj) == 0))
        );
    }


    public int hashCode(){
        if(hashCode == 0) {
            // Uses the numeric position so positions such as "1" and "01", which compareTo treats
            // as equal, hash alike.
            hashCode =
                conceptId.hashCode() ^
                conceptType.hashCode() ^
                getPositionNo() ^
                format.hashCode() ^
                usageStatus.hashCode() ^
                attachmentLevel.hashCode() ^
                codeListId.hashCode() ^
                (isGesmesTS ? Boolean.TRUE.hashCode() : Boolean.FALSE.hashCode())
            ;
        }

        return hashCode;
    }


    public String toString() {

        return (
            this.getClass().getName() +
            "(" +
            "conceptId="       + conceptId +
            ", conceptType="   + conceptType +
            ", position="      + position +
            ", format="        + format +
            ", usageStatus="   + usageStatus +
            ", attachmentLevel=" + attachmentLevel +
            ", codeListId="    + codeListId +
            ", isGesmes/TS="   + isGesmesTS +
            ")"
        );

    } // end toString()


}
