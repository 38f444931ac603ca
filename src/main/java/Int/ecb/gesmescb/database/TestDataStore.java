/*
 * Holds test data for a DataStore in memory: stored time series and attributes go into one list in
 * insertion order, and iterateData hands them back. Every removal is rejected and close does
 * nothing.
 */
package Int.ecb.gesmescb.database;

import Int.ecb.gesmescb.Attribute;
import Int.ecb.gesmescb.KeyFamily;
import Int.ecb.gesmescb.Observation;
import Int.ecb.gesmescb.TimeSeries;
import Int.ecb.gesmescb.time.RegularInterval;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

public class TestDataStore extends AbstractDataSet implements DataStore {
	/**
	 * Stores data for tests.
	 */
	private final Collection content = new LinkedList();
	
	/**
	 * Constructs an instance with all attributes.
	 * @param metaInformation Meta information about this data store.
	 * @param structure The structural definition of the data 
	 * contained in the data set.
	 */
	public TestDataStore(String metaInformation, KeyFamily structure) {
		super(metaInformation, structure);
	}

	public Iterator iterateData() {
		// The iterator reads the live list, so storing while it is in use makes its next step fail
		// with ConcurrentModificationException.
		return content.iterator();
	}

	public void close() {
	}

	public void store(TimeSeries timeSeries) {
		// A series is kept only if at least one of its observations is non-empty, so a series with
		// no observations, or only empty ones, is dropped.
		Iterator iterator = timeSeries.observationIterator();
		while(iterator.hasNext()) {
			Observation observation = (Observation)iterator.next();
			if(!observation.isEmpty()) {
				content.add(timeSeries);
				// Returning right after the add stores the series once, even when several of its
				// observations are non-empty.
				return;
			}
		}
	}

	public void store(Attribute attribute) {
		// Attributes are stored without filtering, and duplicates are kept.
		content.add(attribute);
	}

	public void remove(String seriesKey, String observationPeriod,
			String timeSpan) {
		// Each remove overload throws, so tests using this store cannot rely on deletion.
		throw new UnsupportedOperationException("TestDataStore.remove");
	}

	public void remove(String seriesKey, RegularInterval timeSpan) {
		throw new UnsupportedOperationException("TestDataStore.remove");
	}

	public void remove(String seriesKey, String observationPeriod,
			String timeSpan, String attributeKey) {
		throw new UnsupportedOperationException("TestDataStore.remove");
	}

	public void remove(String seriesKey, RegularInterval timeSpan,
			String attributeKey) {
		throw new UnsupportedOperationException("TestDataStore.remove");
	}

}
