/*
 * Stand-in for the SDW database's own routines of schema DATAMGMT (REGISTER_UPDATE,
 * REQUEST_UPDATE, UNREGISTER_UPDATE, SP_INTEGRATE_CHANGES), written for Derby: that server code
 * cannot be had here and is not the toolkit's.
 */
package Int.ecb.gesmescb.sql;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** Java routines of the database schema <code>datamgmt</code> on Derby, called by
  * {@link SDWLocker} (<code>register_update</code>, <code>request_update</code>,
  * <code>unregister_update</code>) and {@link SDWWriter} (<code>sp_integrate_changes</code>).
  * They are declared in <code>sdw-derby.sql</code> and run inside the database on the calling
  * connection.
  */
public class DataManagement {
	/** Connection of the SQL statement calling the routine. */
	private static final String DEFAULT_CONNECTION = "jdbc:default:connection";
	
	/** Attribute value marking an attribute to delete, as written by SDWWriter. */
	private static final String MARK_DELETE = "~";
	
	/** Release times in and out of sp_integrate_changes, as formatted by SDWWriter. */
	private static final String ISO_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
	
	/** No instances: the routines are static.
	  */
	private DataManagement() {}
	
	/** Procedure <code>datamgmt.register_update</code>: queue a component for the update lock of a
	  * data set. A component already queued keeps its place.
	  * @param schema The monitored schema.
	  * @param dataset The monitored data set.
	  * @param component The component node identifier.
	  * @throws SQLException If the register cannot be written.
	  */
	public static void registerUpdate(
		final String schema,
		final String dataset,
		final String component
	) throws SQLException {
		final Connection connection = DriverManager.getConnection(DEFAULT_CONNECTION);
		if (0 == count(connection,
			"SELECT COUNT(*) FROM datamgmt.update_register WHERE schema_name = ? AND dataset = ? AND component = ?",
			schema, dataset, component)) {
			final PreparedStatement insert = connection.prepareStatement(
				"INSERT INTO datamgmt.update_register (schema_name, dataset, component) VALUES (?, ?, ?)");
			insert.setString(1, schema);
			insert.setString(2, dataset);
			insert.setString(3, component);
			insert.executeUpdate();
			insert.close();
		}
	}// registerUpdate
	
	/** Function <code>datamgmt.request_update</code>: the update lock of a data set belongs to
	  * the component queued first for it.
	  * @param schema The monitored schema.
	  * @param dataset The monitored data set.
	  * @param component The component node identifier.
	  * @return "1" if the component holds the lock, "0" otherwise (also when it is not queued).
	  * @throws SQLException If the register cannot be read.
	  */
	public static String requestUpdate(
		final String schema,
		final String dataset,
		final String component
	) throws SQLException {
		final Connection connection = DriverManager.getConnection(DEFAULT_CONNECTION);
		final PreparedStatement query = connection.prepareStatement(
			"SELECT component FROM datamgmt.update_register WHERE schema_name = ? AND dataset = ? "+
			"ORDER BY registration_id");
		query.setString(1, schema);
		query.setString(2, dataset);
		final ResultSet first = query.executeQuery();
		final boolean holder = first.next() && first.getString(1).equals(component);
		first.close();
		query.close();
		return holder ? "1" : "0";
	}// requestUpdate
	
	/** Procedure <code>datamgmt.unregister_update</code>: take a component out of the queue of a
	  * data set, giving up the lock if it held it.
	  * @param schema The monitored schema.
	  * @param dataset The monitored data set.
	  * @param component The component node identifier.
	  * @throws SQLException If the register cannot be written.
	  */
	public static void unregisterUpdate(
		final String schema,
		final String dataset,
		final String component
	) throws SQLException {
		final Connection connection = DriverManager.getConnection(DEFAULT_CONNECTION);
		final PreparedStatement delete = connection.prepareStatement(
			"DELETE FROM datamgmt.update_register WHERE schema_name = ? AND dataset = ? AND component = ?");
		delete.setString(1, schema);
		delete.setString(2, dataset);
		delete.setString(3, component);
		delete.executeUpdate();
		delete.close();
	}// unregisterUpdate
	
	/** Procedure <code>datamgmt.sp_integrate_changes</code>: move the rows of the loading tables
	  * <code>schema.dataset_OBS_TMP</code>, <code>_SERIES_TMP</code> and <code>_DEL_TMP</code> into
	  * the data set tables <code>schema.dataset_OBS</code> and <code>_SERIES</code>, then empty the
	  * loading tables and record the release in <code>datamgmt.releases</code>.
	  * <p>The refresh level first removes what the load replaces: 1 (dataset) every row of the data
	  * set, 2 (series) the observations and series rows of every series key loaded, 0 (value)
	  * nothing. The loaded rows are then applied in SEQ_ID order: a delete row removes the series
	  * (OBS_DATE null) or the observation, of a sibling group when ISSIBLING; an observation or
	  * series row updates the row of the same key (and date) with its non-null columns, or is
	  * inserted; the value <code>~</code> sets its column to null.</p>
	  * @param schema The schema of the tables.
	  * @param dataset The data set, prefix of the table names.
	  * @param refreshLevel 0=value, 1=dataset, 2=series.
	  * @param dataVersion Version of the data, recorded with the release.
	  * @param releaseDate In: the release time (yyyy-MM-dd'T'HH:mm:ss); out: the latest release
	  *        time of the data set.
	  * @param position Position of the data set in the interchange, recorded with the release.
	  * @throws SQLException If a statement fails.
	  */
	public static void integrateChanges(
		final String   schema,
		final String   dataset,
		final int      refreshLevel,
		final String   dataVersion,
		final String[] releaseDate,
		final int      position
	) throws SQLException {
		final Connection connection = DriverManager.getConnection(DEFAULT_CONNECTION);
		final String prefix = (null != schema ? schema + "." : "") + dataset;
		final String obs = prefix + "_OBS";
		final String series = prefix + "_SERIES";
		final String[] tmp = { prefix + "_DEL_TMP", prefix + "_SERIES_TMP", prefix + "_OBS_TMP" };
		final Statement statement = connection.createStatement();
		
		if (1 == refreshLevel) {
			statement.executeUpdate("DELETE FROM " + obs);
			statement.executeUpdate("DELETE FROM " + series);
		} else if (2 == refreshLevel) {
			statement.executeUpdate("DELETE FROM " + obs + " WHERE SERIES_KEY IN (SELECT SERIES_KEY FROM " + tmp[2] + ")");
			statement.executeUpdate("DELETE FROM " + series + " WHERE SERIES_KEY IN (SELECT SERIES_KEY FROM " + tmp[1] + ")");
		}// if
		
		// Rows of all three tables by SEQ_ID; one sequence id belongs to one table only:
		final Map rows = new TreeMap();
		final String[][] columns = new String[tmp.length][];
		final int[][] types = new int[tmp.length][];
		for (int t = 0; t < tmp.length; t++) {
			final ResultSet result = statement.executeQuery("SELECT * FROM " + tmp[t]);
			final ResultSetMetaData meta = result.getMetaData();
			columns[t] = new String[meta.getColumnCount()];
			types[t] = new int[meta.getColumnCount()];
			for (int c = 0; c < columns[t].length; c++) {
				columns[t][c] = meta.getColumnName(c + 1);
				types[t][c] = meta.getColumnType(c + 1);
			}// for c
			while (result.next()) {
				final Object[] row = new Object[columns[t].length];
				for (int c = 0; c < row.length; c++) {
					row[c] = result.getObject(c + 1);
				}// for c
				final Integer seqId = new Integer(result.getInt("SEQ_ID"));
				List list = (List) rows.get(seqId);
				if (null == list) {
					rows.put(seqId, list = new ArrayList());
				}// if
				list.add(new Object[] { new Integer(t), row });
			}// while
			result.close();
		}// for t
		
		for (Iterator lists = rows.values().iterator(); lists.hasNext();) {
			for (Iterator entries = ((List) lists.next()).iterator(); entries.hasNext();) {
				final Object[] entry = (Object[]) entries.next();
				final int t = ((Integer) entry[0]).intValue();
				final Object[] row = (Object[]) entry[1];
				if (0 == t) {
					delete(connection, obs, series, columns[t], row);
				} else {
					merge(connection, 1 == t ? series : obs, columns[t], types[t], row);
				}// if
			}// for entries
		}// for lists
		
		for (int t = 0; t < tmp.length; t++) {
			statement.executeUpdate("DELETE FROM " + tmp[t]);
		}// for t
		statement.close();
		
		// Record the release and give back the latest one of the data set:
		final DateFormat format = new SimpleDateFormat(ISO_TIME_FORMAT);
		final Timestamp released;
		try {
			released = new Timestamp(format.parse(releaseDate[0]).getTime());
		} catch (ParseException e) {
			throw new SQLException("Invalid release date \"" + releaseDate[0] + "\": " + e.getMessage(), "22007");
		}// try
		final PreparedStatement insert = connection.prepareStatement(
			"INSERT INTO datamgmt.releases (schema_name, dataset, refresh_level, data_version, release_date, dataset_position) "+
			"VALUES (?, ?, ?, ?, ?, ?)");
		insert.setString(1, schema);
		insert.setString(2, dataset);
		insert.setInt(3, refreshLevel);
		insert.setString(4, dataVersion);
		insert.setTimestamp(5, released);
		insert.setInt(6, position);
		insert.executeUpdate();
		insert.close();
		final PreparedStatement latest = connection.prepareStatement(
			"SELECT MAX(release_date) FROM datamgmt.releases WHERE schema_name = ? AND dataset = ?");
		latest.setString(1, schema);
		latest.setString(2, dataset);
		final ResultSet result = latest.executeQuery();
		result.next();
		releaseDate[0] = format.format(result.getTimestamp(1));
		result.close();
		latest.close();
	}// integrateChanges
	
	// Apply one row of the delete loading table:
	private static void delete(
		final Connection connection,
		final String     obs,
		final String     series,
		final String[]   columns,
		final Object[]   row
	) throws SQLException {
		final Object key = row[indexOf(columns, "KEY")];
		final int dateIndex = indexOf(columns, "OBS_DATE");
		final Object date = 0 <= dateIndex ? row[dateIndex] : null;
		final boolean isSibling = Boolean.TRUE.equals(row[indexOf(columns, "ISSIBLING")]);
		
		// A sibling key selects the series of its group:
		final String obsKey = isSibling
			? "SERIES_KEY IN (SELECT SERIES_KEY FROM " + series + " WHERE SIBLING_KEY = ?)"
			: "SERIES_KEY = ?";
		final PreparedStatement deleteObs = connection.prepareStatement(
			"DELETE FROM " + obs + " WHERE " + obsKey + (null != date ? " AND OBS_DATE = ?" : ""));
		deleteObs.setObject(1, key);
		if (null != date) {
			deleteObs.setObject(2, date);
		}// if
		deleteObs.executeUpdate();
		deleteObs.close();
		
		if (null == date) {
			final PreparedStatement deleteSeries = connection.prepareStatement(
				"DELETE FROM " + series + " WHERE " + (isSibling ? "SIBLING_KEY" : "SERIES_KEY") + " = ?");
			deleteSeries.setObject(1, key);
			deleteSeries.executeUpdate();
			deleteSeries.close();
		}// if
	}// delete
	
	// Update the row of the same key (SERIES_KEY, and OBS_DATE if the table has it) with the
	// non-null columns of a loaded row, or insert it:
	private static void merge(
		final Connection connection,
		final String     table,
		final String[]   columns,
		final int[]      types,
		final Object[]   row
	) throws SQLException {
		final List keys = new ArrayList();
		final List values = new ArrayList();
		for (int c = 0; c < columns.length; c++) {
			if ("SERIES_KEY".equals(columns[c]) || "OBS_DATE".equals(columns[c])) {
				keys.add(new Integer(c));
			} else if (!"SEQ_ID".equals(columns[c]) && null != row[c]) {
				values.add(new Integer(c));
			}// if
		}// for c
		
		final StringBuffer where = new StringBuffer();
		for (int k = 0; k < keys.size(); k++) {
			where.append(0 == k ? " WHERE " : " AND ").append(columns[((Integer) keys.get(k)).intValue()]).append(" = ?");
		}// for k
		final PreparedStatement exists = connection.prepareStatement("SELECT COUNT(*) FROM " + table + where);
		set(exists, 0, keys, types, row);
		final ResultSet result = exists.executeQuery();
		result.next();
		final boolean isUpdate = 0 < result.getInt(1);
		result.close();
		exists.close();
		
		final StringBuffer sql = new StringBuffer();
		final PreparedStatement change;
		if (isUpdate) {
			if (values.isEmpty()) {
				return;
			}// if
			sql.append("UPDATE ").append(table).append(" SET ");
			for (int v = 0; v < values.size(); v++) {
				sql.append(0 == v ? "" : ", ").append(columns[((Integer) values.get(v)).intValue()]).append(" = ?");
			}// for v
			sql.append(where);
			change = connection.prepareStatement(sql.toString());
			set(change, set(change, 0, values, types, row), keys, types, row);
		} else {
			final List all = new ArrayList(keys);
			all.addAll(values);
			sql.append("INSERT INTO ").append(table).append(" (");
			for (int a = 0; a < all.size(); a++) {
				sql.append(0 == a ? "" : ", ").append(columns[((Integer) all.get(a)).intValue()]);
			}// for a
			sql.append(") VALUES (");
			for (int a = 0; a < all.size(); a++) {
				sql.append(0 == a ? "?" : ", ?");
			}// for a
			sql.append(")");
			change = connection.prepareStatement(sql.toString());
			set(change, 0, all, types, row);
		}// if
		change.executeUpdate();
		change.close();
	}// merge
	
	// Set the given columns of a row as parameters after the first offset ones, the delete mark
	// as null; returns the new offset:
	private static int set(
		final PreparedStatement statement,
		int                     offset,
		final List              indices,
		final int[]             types,
		final Object[]          row
	) throws SQLException {
		for (Iterator iterator = indices.iterator(); iterator.hasNext();) {
			final int c = ((Integer) iterator.next()).intValue();
			offset++;
			if (MARK_DELETE.equals(row[c])) {
				statement.setNull(offset, types[c]);
			} else {
				statement.setObject(offset, row[c]);
			}// if
		}// for
		return offset;
	}// set
	
	// Position of a column, -1 if absent:
	private static int indexOf(final String[] columns, final String name) {
		for (int c = 0; c < columns.length; c++) {
			if (name.equals(columns[c])) {
				return c;
			}// if
		}// for c
		return -1;
	}// indexOf
	
	// Result of a COUNT(*) query with three string parameters:
	private static int count(
		final Connection connection,
		final String     query,
		final String     first,
		final String     second,
		final String     third
	) throws SQLException {
		final PreparedStatement statement = connection.prepareStatement(query);
		statement.setString(1, first);
		statement.setString(2, second);
		statement.setString(3, third);
		final ResultSet result = statement.executeQuery();
		result.next();
		final int count = result.getInt(1);
		result.close();
		statement.close();
		return count;
	}// count
}// DataManagement
