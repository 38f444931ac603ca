package Int.ecb.gesmescb;

import java.text.ParseException;

/**
 * 
 * TextFormat defines which characters are allowed at respective positions of a String value,
 * which is otherwise unspecified. 
 * 
 * A String is valid w.r.t. a TextFormat object, if it is valid w.r.t. at least one of the following conditions:
 * 
 * <ol>
 * <li> variableLength == true <br>
 * 		The String consists only out of characters, which are valid at the according positions
 * 		of the character type of the text format respectively.
 * 	<br>
 *      The length of the String must be less or equal to the reference length.
 * 	</li>
 * 	<li> variableLength == false <br>
 * 		The String consists only out of characters, which are valid at the according positions
 * 	    of the character type of the text format respectively.
 * 	<br>
 * 		The length of the String must be equal to the reference length.
 * 	</li>
 * </ol>
 * 
 *
 */
public class TextFormat {
	/**Identification number for a character type for {@link #create(int, int, boolean)}. This is the default.*/
	public static final int ANY = 0;
	/**Only alphanumeric chars [a-z][A-Z][0-9]*/
	private static final int ALPHANUMERIC = 1; 
	/**Identification number for a character type for {@link #create(int, int, boolean)}. Only digits [0-9]*/
	public static final int NUMERIC = 2; 
	/**Identification number for a character type for {@link #create(int, int, boolean)}. Only letters [a-z][A-Z]*/
	public static final int ALPHABETIC = 3;
	/**Identification number for a character type for {@link #create(int, int, boolean)}. Only letters, digits, underscore or minus.*/
	public static final int IDENTIFIER = 4;
	/**Identification number for a character type for {@link #create(int, int, boolean)}. Only coordinate chars [0-9][.,-]*/
	public static final int COORDINATE = 5;
	/**Identification number for a character type for {@link #create(int, int, boolean)}. Only uppercase letters, digits and underscore.*/
	public static final int CODE = 6;
	
	/**
	 * Indexed by the type constants, so the size must exceed the largest one (CODE = 6). ANY and
	 * ALPHANUMERIC both map to "AN".
	 */
	private static final String[] TYPE_CODE = new String[7];
	static{
		TYPE_CODE[ALPHANUMERIC]="AN";	TYPE_CODE[ANY]="AN";
		TYPE_CODE[ALPHABETIC]="A";	
		TYPE_CODE[NUMERIC]="N";
		TYPE_CODE[IDENTIFIER]="ID";
		TYPE_CODE[COORDINATE]="CO";
		TYPE_CODE[CODE]="CV";
	}

	private final int referenceLength;
	
	private final boolean isVariableLength;
	
	/**
	 * The length check runs after assignment, but the throw still stops any instance with a
	 * negative length from being created.
	 */
	TextFormat(int length, boolean variable){
		isVariableLength = variable;
		referenceLength = length;
		if(length<0)
			throw new IllegalArgumentException("Invalid length passed to TextFormat.");
	}
	/**
	 * Creates a new instance of text format.<br>
	 * A text is valid w.r.t. to the generated instance obj, if it meets the criterias of the following enumeration,
	 * where obj have been generated with the arguments of this enumeration, i.e characterType, referenceLength, isVariableLength:
	 * A text is valid with respect to obj if it
	 * <ol>
	 * 	<li> contains only the following characters
	 *      <ul><li> NUMERIC: digits
	 *      		<li> COORDINATE: digits, dash, comma and dot
	 *      		<li> ALPHABETIC: latin/ansi letters
	 *      		<li> ALPHANUMERIC/ANY : latin/ansi letters and digits
	 *      		<li> IDENTIFIER: latin/ansi letters, digits, dash and underscore
	 *      		<li> CODE: capital latin/ansi letters, digits and underscore.
	 *      </ul>
	 *  <li> is not longer than referenceLength and is not shorter than referenceLength
	 * 	       for non-variable length (C. isVariableLength() == false)
	 * </ol>
	 * @param characterType arbitrary value (e.g. ALPHANUMERIC, CODE, ANY...).
	 * @param referenceLength  arbitrary value, must be nonnegative.
	 * @param isVariableLength if false, a Text w.r.t. obj must have exactly length referenceLength.if true, a Text w.r.t. obj must have at most length referenceLength.
	 * @throws IllegalArgumentException if characterType is invalid or referenceLength is negative.
	 */
	public static TextFormat create(int characterType, int referenceLength, boolean isVariableLength){
		switch(characterType){
			case ANY:
			// ANY and ALPHANUMERIC both produce the same format class. ALPHANUMERIC is private, so
			// outside callers pass ANY.
			case ALPHANUMERIC: return new AnyFormat(referenceLength, isVariableLength);
			case NUMERIC:   return new NumericFormat(referenceLength, isVariableLength);
			case ALPHABETIC:   return new AlphabeticFormat(referenceLength, isVariableLength);
			case COORDINATE:   return new CoordinateFormat(referenceLength, isVariableLength);
			case IDENTIFIER:   return new IdentifierFormat(referenceLength, isVariableLength);
			case CODE:   return new CodeFormat(referenceLength, isVariableLength);
			// parse turns this exception into a ParseException at offset 0.
			default: throw new IllegalArgumentException("Invalid character type " + characterType + " passed to TextFormat.");
		}
	}
    /**
     * Parses a text describing a text format. The format consists of a type code, optionally followed
     * by two dots, followed by the length.
     * Valid types are: AN (alpha-numeric), A (alphabetic), N (numeric), ID (identifier), CO (coordinate) or CV (code).<br>
     * With two dots, the length is a maximum length; otherwise exactly that number of characters must occur.
     * 
     * <br>Examples:
     * <ul> 
     * <li> A..2  Up to two letters are allowed.
     * <li> N4    Exactly four digits are allowed.
     * <li> AN..5 Up to five alphanumeric characters are allowed.
     * <li> CV10  Exactly ten code characters are allowed.
     * </ul>
     * 
     * @param format the specification of the format. Has to match the specification above
     * @throws ParseException if parsing {@code format} fails.
     */
    public static TextFormat parse(String format) throws ParseException{
        int characterType = -1;
        int parseRest = 0;
        // The first prefix match in index order wins. "AN" sits at index 0, ahead of "A" at index
        // 3, so "AN..5" parses as ANY rather than ALPHABETIC followed by "N..5". Index 1 is never
        // reached because index 0 has the same code. A null format throws NullPointerException
        // here, not ParseException.
        for(int i=0; i<TYPE_CODE.length; i++){
            if(format.startsWith(TYPE_CODE[i])){
                characterType = i;
                parseRest = TYPE_CODE[i].length();
                break;
            }
        }
        if(characterType<0)
            throw new ParseException("Invalid format \"" + format + "\"",0);
        // regionMatches returns false when the region runs past the end, so a bare type code such
        // as "N" yields an empty rest. That rest fails in parseInt. Example: for "AN..5",
        // parseRest goes from 2 to 4 and rest is "5".
        boolean variableLength = format.regionMatches(parseRest,"..",0,2);
        if(variableLength)
            parseRest+=2;
        String rest = format.substring(parseRest);
        try{
            // parseInt accepts a leading minus, so "N-3" gets past this line. create then rejects
            // the negative length, which is reported as a ParseException at offset 0.
            int length = Integer.parseInt(rest);
            return create(characterType, length, variableLength);
        }
        catch(NumberFormatException nfe){
            throw new ParseException("Invalid format \"" + format + "\". " + "\"" + rest + "\" is not a number.", parseRest);
        }
        catch(IllegalArgumentException iae){
            throw new ParseException("Invalid format \"" + format + "\": " + iae.getMessage(), 0);
        }
    }	
	/** Retrieves the character type.*/
	public int getCharacterType(){
		// toString indexes TYPE_CODE with this value, so any returned value must lie between 0 and
		// 6.
		return ANY;
	}
	/**Retrieves the reference length. Valid Texts are not longer than the reference length.
	 * The reference length is always nonnegative and usually > 0.
	 */
	public int getReferenceLength(){
		return referenceLength;
	}
	/**Defines, if the text length is variable or not.*/
	public boolean isVariableLength(){
		return isVariableLength;
	}
	/**
	 * checks if a Text is valid w.r.t. this text format..<br>
	 * A text is valid with respect to obj if it
	 * <ol>
	 * 	<li> contains only the following characters, 
	 * 		where obj have been generated with the corresponding characterType
	 *      <ul><li> NUMERIC: digits
	 *      		<li> COORDINATE: digits, dash, comma and dot
	 *      		<li> ALPHABETIC: latin/ansi letters
	 *      		<li> ALPHANUMERIC/ANY : latin/ansi letters and digits
	 *      		<li> IDENTIFIER: latin/ansi letters, digits, dash and underscore
	 *      		<li> CODE: capital latin/ansi letters, digits and underscore.
	 *      </ul>
	 *  <li> is not longer than referenceLength and is not shorter than referenceLength
	 * 	       for non-variable length (C. isVariableLength() == false)
	 * </ol>
	 * 
	 * <i>Summary:</i> Legal Values are
	 * <ul>
	 * <li> Any Strings consisting only out of allowed characters for variable length fields
	 * 	   not longer than referenceLength or
	 * <li> Any Strings consisting only out of allowed characters for non-variable length
	 * 	   fields having exactly the length referenceLength
	 *      
	 * @param Text the String to be tested.
	 * @return true if the Text is valid w.r.t. this text format.
	**/
	public boolean isValid(String Text) {
		// Only the length is checked here; no character rule is applied. A null Text throws
		// NullPointerException. Example with referenceLength 4: "abc" is invalid for fixed length
		// and valid for variable length. "abcde" is invalid for both.
		int length = Text.length();
		if ( (!isVariableLength) && (length != referenceLength) ) return false;
		return (length <= referenceLength);
	}
	/**Calculates a simple hashcode*/
	public int hashCode(){
		// 1231 and 1237 are the values Boolean.hashCode uses for true and false. The class hash
		// keeps formats of different classes with equal lengths apart in most cases.
		return getClass().hashCode() ^
					 getReferenceLength() ^
					 ((isVariableLength()) ? 1231 : 1237);
	}
	/**Compares the TextFormat to a an arbitrary Object and returns true only if they are of the same class
	 * and have equal field values.*/
	public boolean equals(Object o){
		if(!(o instanceof TextFormat))
			return false;
		TextFormat tf = (TextFormat)o;
		// Exact class equality means formats of different classes are never equal, even with the
		// same length and variability.
		return getClass()==tf.getClass() &&
		this.getReferenceLength()==tf.getReferenceLength() &&
		this.isVariableLength()==tf.isVariableLength();
	}
	public String toString(){
		StringBuffer sb = new StringBuffer(10);
		// Output follows the syntax that parse accepts, for example "AN..5" for variable length 5
		// or "N4" for fixed length 4.
		sb.append(TYPE_CODE[getCharacterType()]);
		if(isVariableLength)
			sb.append("..");
		sb.append(referenceLength);
		return sb.toString();
	}

}// end class TextFormat
