package Int.ecb.prefs;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Project specific properties used to store application preferences in a system
 * independent implementation.
 * 
 * This class uses a simplified hierarchical node-struckture where nodes created
 * in the system preferences are real subnodes to the system root node. In the
 * same way user preferences are subnodes of the user root node. A search in
 * system/user preferences on a specific subnode searches until the node is
 * found. If the subnode for a specific path is not set, the parent nodes are
 * searched recursively up to the root node.
 * 
 * Real node data is stored with prefix "nodename." (e.g.: foo=bar from /test/
 * is stored as "test.foo=bar" in the properties). Using this feature no reserved words are defined.
 * 
 * User preferences are read from one properties file whose location is
 * "default.properties" by default. The location can be changed using the
 * system property Int.ecb.prefs.config.file (e.g.:
 * Int.ecb.prefs.config.file=/home/test/config.properties). System preferences
 * are read by using System.getProperty(), so settings stored using
 * System.setProperty() are found by the system nodes.
 */

//-------
// Class
//-------
public class Preferences
{
	//------------------
	// Private Constants
	//------------------

	// loaded property file and no default properties
	private static final Properties	properties					= new Properties();
	// hash to store the path-to-node mapping for the single preferences objects
	private static final Map		userPreferencesMap			= new HashMap();
	private static final Map	systemPreferencesMap		= new HashMap();
	/**
	 * The roots are created before the static block, which then fills in their fields and
	 * registers each under "/".
	 */
	private static final Preferences userRoot = new Preferences();
	private static final Preferences systemRoot = new Preferences();

	//-----------------------
	// Private Instance Data
	//-----------------------

	private String	absolutePathName;
	private Preferences	parent;
	private String		relativePathName;
	private String		packageName;
	// false:=userRoot - true:=systemRoot
	private boolean		isSystem;

	//---------------------------
	// Constructors & Destructors
	//---------------------------

	static {
		// load properties from file
		Preferences.reload();
		
		// init userRoot
		userRoot.absolutePathName = "/";
		userRoot.relativePathName = null;
		userRoot.packageName = "";
		userRoot.parent = null;
		userRoot.isSystem = false;
		
		// init systemRoot
		systemRoot.absolutePathName = "/";
		systemRoot.relativePathName = null;
		systemRoot.packageName = "";
		systemRoot.parent = null;
		systemRoot.isSystem = true;
		
		// add each root to its own preferences map
		userPreferencesMap.put( userRoot.absolutePathName, userRoot );
		systemPreferencesMap.put( systemRoot.absolutePathName, systemRoot );
	}
	
	/**
	 * Protected constructor to avoid direct creating of a preference object.
	 */
	protected Preferences()
	{
	}

	//------------------------
	// Public/Protected Class
	//------------------------

	public static Preferences userNodeForPackage( Object o )
	{
		// Classes without a package share the node "/<unnamed>", whose keys are prefixed
		// "<unnamed>.".
		String path = o.getClass().getPackage() == null ? "<unnamed>"
				: o.getClass().getPackage().getName();
		return userRoot.node( path.replace( '.', '/' ) );
	}

	public static Preferences systemNodeForPackage( Object o )
	{
		String path = o.getClass().getPackage() == null ? "<unnamed>"
				: o.getClass().getPackage().getName();
		return systemRoot.node( path.replace( '.', '/' ) );
	}

	public String get( String key, String def )
	{
		String prop = null;
		if ( isSystem ) {
			// The root's packageName is "", so a root lookup of "foo" reads the key ".foo".
			prop = System.getProperty( packageName + "." + key );
		} else {
			prop = properties.getProperty( packageName + "." + key );
		}
		if ( prop == null ) {
			// The first node on the path up to the root that holds the key wins; def is returned
			// only if none does.
			if ( parent != null ) {
				// recursively up to 'root'
				return parent.get( key, def );
			} else {
				return def;
			}
		} else {
			return prop;
		}
	}

	public Preferences parent()
	{
		return parent;
	}

	public int getInt( String key, int def )
	{
		// The whole parent chain is searched first, so a non-numeric value in a child yields def
		// even if a parent holds a number.
		String val = get( key, null );
		if ( val != null ) {
			try {
				return Integer.parseInt( val );
			}
			catch ( NumberFormatException e ) {
				return def;
			}
		} else {
			return def;
		}
	}

	public Preferences node( String pathName )
	{
		// if pathName is absolute, use only the pathName
		String path = pathName.charAt( 0 ) == '/' ? pathName
				: absolutePathName.endsWith( "/" ) ? absolutePathName + pathName
						: absolutePathName + "/" + pathName;
		Preferences pref = null;

		if ( isSystem ) {
			pref = (Preferences) systemPreferencesMap.get( path );
		} else {
			pref = (Preferences) userPreferencesMap.get( path );
		}
		// create the node if it is not known yet
		if ( pref == null ) {
			pref = new Preferences();
			pref.absolutePathName = path;
			pref.relativePathName = null;
			// Drops the leading dot: "/test1/test2" gives the package "test1.test2".
			pref.packageName = path.replace( '/', '.' ).substring( 1 );
			pref.isSystem = isSystem;
			// add new Preferences Object to global map
			if ( isSystem ) {
				systemPreferencesMap.put( pref.absolutePathName, pref );
			} else {
				userPreferencesMap.put( pref.absolutePathName, pref );
			}

			// link parent to new node
			if ( pref.absolutePathName.equals( "/" ) ) {
				pref.parent = null;
			} else {
				// The parent path ends at the last slash, with "/" kept when that slash is the
				// first character. For example, "/test1/test2" gives "/test1", and "/test1" gives
				// "/".
				pref.parent = node( pref.absolutePathName.substring( 0,
						pref.absolutePathName.lastIndexOf( "/" ) == 0 ? 1 : pref.absolutePathName
								.lastIndexOf( "/" ) ) );
			}
		}
		return pref;
	}

	//------------
	// Public API
	//------------

	/**
	 * Returns the user root node
	 */
	public static Preferences userRoot()
	{
		return userRoot;
	}

	/**
	 * Returns the system root node
	 */
	public static Preferences systemRoot()
	{
		return systemRoot;
	}

	/**
	 * Clears the loaded properties and loads the configured property file again.
	 */
	public static void reload()
	{
		final String filename = System.getProperty(
				"Int.ecb.prefs.config.file", "default.properties" );
		// Clearing first means keys removed from the file disappear; load() alone only merges.
		clear();
		load( filename );
	}
	
	/**
	 * Load and merge the property file.
	 * 
	 * @param filename
	 *            The Filename and location of the property file.
	 */
	public static void load( String filename )
	{
		// If the file is missing or cannot be read, no exception is raised and the properties keep
		// whatever they already held.
		try {
			FileInputStream fileStream = new FileInputStream( filename );
			try {
				properties.load( fileStream );
			}
			finally {
				fileStream.close();
			}
		}
		catch ( FileNotFoundException e ) {
		}
		catch ( IOException e ) {
		}
	}


	public static void clear()
	{
		properties.clear();
	}
}
