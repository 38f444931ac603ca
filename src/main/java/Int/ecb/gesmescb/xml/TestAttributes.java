package Int.ecb.gesmescb.xml;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.xml.sax.Attributes;

/** Implementation of attributes for testing. Methods that the tests
  * do not need throw an <code>UnsupportedOperationException</code>.
  *
  * @see Constants
  */
public final class TestAttributes implements Attributes  {
  
  /** qualified name of attributes. */
  private final String[] names; 
  /** attribute values. */
  private final String[] values; 

  /** Create a new <code>TestAttributes</code> object.
    * @param qNames <code>String</code> array qualified name attributes
    * @param values <code>String</code> array attribute values
    */
  public TestAttributes(String[] qNames, String[] values) {
    super();
    // Names and values are paired by position, so arrays of different lengths are refused.
    if (qNames.length!=values.length) {
      throw new IllegalArgumentException("There are "+qNames.length+" for "+values.length+" values.");
    }
    // The arrays are stored as given, so later changes made by the caller show through.
    this.names =qNames  ;
    this.values=values;
  }
  
  /** Create a new <code>TestAttributes</code> object.
    * @param s <code>String</code> of whitespace separated
    *   <code>name=value</code> pairs
    */
  public TestAttributes(String s) {
    super();
    List names =new ArrayList();
    List values=new ArrayList();
    // Tokens are split on whitespace, so neither names nor values may contain spaces.
    for (StringTokenizer tokens=new StringTokenizer(s); tokens.hasMoreTokens();) {
      String token=tokens.nextToken();
      // Every token needs an '='; the split happens at the first one, so a value may itself
      // contain '='.
      int    sep  =token.indexOf('=');
      names.add(token.substring(0, sep));
      values.add(token.substring(sep + 1));
    }
    this.names  =(String[]) names.toArray(new String[] {});
    this.values=(String[]) values.toArray(new String[] {});
  }
  
  public int getIndex(String qName) {
    for (int i=0;i<names.length;i++) {
      // With duplicate names the first match wins; a missing name gives -1.
      if (names[i].equals(qName)) {
        return i;
      }
    }
    return -1;  
  }
  
  public int getIndex(String uri, String localPart) {
    throw new UnsupportedOperationException("TestAttributes does not implement all Attributes methods.");
  }
  
  public int getLength() {
    return names.length;
  }
  
  public java.lang.String getLocalName(int index) {
    String qName=getQName(index);
    int    i    =qName.indexOf(':');
    // Only the part after the first colon is kept, so "xml:lang" gives "lang"; a name without a
    // prefix is returned whole.
    return   i>=0 ? qName.substring(i + 1) : qName;
  }
  
  public java.lang.String getQName(int index) {
    return names[index];
  }
  
  public java.lang.String getType(int index) {
    throw new UnsupportedOperationException("TestAttributes does not implement all Attributes methods.");
  }
  
  public java.lang.String getType(String qName) {
    throw new UnsupportedOperationException("TestAttributes does not implement all Attributes methods.");
  }
  
  public java.lang.String getType(String uri, String localPart) {
    throw new UnsupportedOperationException("TestAttributes does not implement all Attributes methods.");
  }
  
  public java.lang.String getURI(int index) {
    throw new UnsupportedOperationException("TestAttributes does not implement all Attributes methods.");
  }
  
  public java.lang.String getValue(int index) {
    return values[index];
  }
  
  public java.lang.String getValue(String qName) {
    int i=getIndex(qName);
    if (i>=0) {
      return getValue(i);
    } else {
      // A name that is not present gives null rather than an exception.
      return null;    
    }
  }
  
  public java.lang.String getValue(String uri, String localName) {
    // The URI is ignored, and the local name is matched against the qualified names exactly as
    // stored.
    return getValue(localName);
  }
  
  /** Textual representation of these attributes, including the
    * attribute name-value pairs in their original order.
    */
  public String toString() {
    StringBuffer result;
    result=new StringBuffer();
    for (int i=0; i<names.length && i<values.length; i++) {
      if (i>0) {
        result.append(' ');   
      }
      result.append(names [i]);
      result.append('=');
      result.append(values[i]);
    }
    return result.toString();
  }
}
