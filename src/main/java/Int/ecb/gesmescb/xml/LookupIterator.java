package Int.ecb.gesmescb.xml;

import Int.ecb.gesmescb.KeyFamily;
import Int.ecb.gesmescb.metabase.MaintenanceAgency;
import Int.ecb.gesmescb.metabase.Metabase;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterator for the reverse namespace lookup operation.
 */
final class LookupIterator implements Iterator {
	
	/**
	 * Creates a new lookup iterator.
	 * @param outer Singleton.
	 * @param xmlns XML Namespace to look up.
	 */
	public LookupIterator(final KeyFamilyURIMapping outer, final String xmlns) {
		
		this.mapping = outer;
		this.xmlns = xmlns;
		final Metabase metabase = Metabase.getMetabase();
		this.maintenanceAgencies = metabase.maintenanceAgencyIterator();
		this.maintenanceAgency = null;
		this.keyFamilies = null;
		this.keyFamily = null;
	
	}
	
	/**
	 *  The singleton creator.
	 */
	final KeyFamilyURIMapping mapping;
	
	/**
	 * XML Namespace to look up.
	 */
	final String xmlns;
	
	/**
	 * Iterator of source Maintenance Agency instances.
	 */
	final Iterator maintenanceAgencies;
	
	/**
	 * Current lookup source Maintenance Agency instance.
	 */
	MaintenanceAgency maintenanceAgency;
	
	/**
	 * Iterator of source Key Family instances.
	 */
	Iterator keyFamilies;
	
	/**
	 * Current lookup source Key Family instance.
	 */
	KeyFamily keyFamily;
	
	public boolean hasNext() {
		
		// A match found by an earlier hasNext() is held until next() takes it, so repeated calls
		// skip nothing.
		if (keyFamily != null) {
			return true; /* result still pending */
		}
		
		// Finishes the current agency's remaining Key Families before moving to the next agency.
		while (maintenanceAgencies.hasNext()  // other Maintenance Agencies
				|| (keyFamilies != null && keyFamilies.hasNext())) { // more Key Families
			
			if (keyFamilies == null) {
				maintenanceAgency = (MaintenanceAgency) maintenanceAgencies.next();
				keyFamilies = maintenanceAgency.keyFamilyIterator();
			}
			
			while (keyFamily == null && keyFamilies.hasNext()) {
				final KeyFamily kf = (KeyFamily) keyFamilies.next();
				// Each candidate costs a full xmlns() computation, which may log deprecation
				// warnings. A null namespace never matches.
				String namespace =
					mapping.xmlns(maintenanceAgency.getId(), kf);
				if (xmlns.equals(namespace)) {
					keyFamily = kf;
				}
			}
			
			/* keep the Key Family iterator so that remove() works */
			if (keyFamily != null) {
				break;
			}
			
			// The agency is exhausted; clearing this makes the loop fetch the next agency.
			keyFamilies = null;
			
		}
		
		return keyFamily != null;
	
	}
	
	public Object next() {
		
		if (hasNext()) {
			final KeyFamilyURIMapping.LookupResult result =
				new ConcreteLookupResult(
					maintenanceAgency.getId(), keyFamily);
			keyFamily = null;
			return result;
		} else {
			throw new NoSuchElementException("No more lookup results.");
		}
	
	}
	
	public void remove() {
		
		// Removes whatever the agency's iterator last returned, so call it right after next() and
		// before hasNext(), which may advance that iterator. Once the walk is exhausted this
		// throws.
		if (keyFamilies != null) {
			keyFamilies.remove();
		} else {
			throw new IllegalStateException("Use remove() only after next()!");
		}
	
	}

}
