package Int.ecb.gesmescb.sql;

import Int.ecb.gesmescb.util.ComponentHelper;

import java.sql.Connection;
import java.sql.SQLException;

/** Lock class for access to the Dissemination WareHouse service.
  */
public class SDWLocker {
	/**
	 * Schema holding the lock procedures, separate from the monitored schema kept in the field.
	 */
	private static final String SCHEMA = "datamgmt";
	
	/** Constructor.
	  * @param connection JDBC connection.
	  */
	public SDWLocker(
		final Connection connection,
		final String     schema,
		final String     dataset,
		final String     name
	) throws SQLException {
		this.componentHelper = new ComponentHelper(name, this);
		this.connection      = connection;
		this.schema          = schema;
		this.dataset         = dataset;
		this.name            = name;
		// Register the update component:
		{
			// Values are quoted into the call text; a null argument becomes the text null inside
			// the quotes.
			final String sql = SCHEMA +".register_update('"+
				quote(schema) +"','"+ quote(dataset) +"','"+ quote(name) +"')";
			executeAtomically(new ProcedureStrategy(sql));
		}
	}// SDWLocker
	
	/** Update helper component.
	  */
	protected final ComponentHelper componentHelper;
	
	/** Access the update lock.
	  * @return result = <code>true</code> if the lock was obtained,
	  *         <code>false</code> is it was already locked.
	  */
	public boolean request() throws SQLException {
		final FunctionStrategy strategy = new FunctionStrategy(
			SCHEMA +".request_update('"+
			quote(this.schema) +"','"+ quote(this.dataset) +"','"+ quote(this.name) +"')"
		);
		executeAtomically(strategy);
		// Only the result "1" means the lock was obtained; any other result, including null, gives
		// false.
		return "1".equals(strategy.getResult());
	}// request
	
	/** Invalidate the update lock held by this component.
	  */
	public void release() throws SQLException {
		final String sql = SCHEMA +".unregister_update('"+
			quote(this.schema) +"','"+ quote(this.dataset) +"','"+ quote(this.name) +"')";
		executeAtomically(new ProcedureStrategy(sql));
	}// release
	
	/** Execute a strategy in autocommit off mode.
	  * The method commits or rollback the current transaction.
	  * @param  strategy The strategy to execute.
	  * @throws SQLException If the operation failed.
	  */
	public void executeAtomically(
		ConnectionStrategy strategy
	) throws SQLException {
		// The caller's autocommit mode is saved so it can be restored whatever happens.
		boolean autoCommit = connection.getAutoCommit();
		try {
			connection.setAutoCommit(false);
			try {
				// Commit runs only after the strategy finishes without an exception.
				strategy.executeOn(connection); connection.commit();
			} catch (SQLException ex) {
				// The rollback undoes partial work, then the same exception is passed on to the
				// caller.
				connection.rollback(); throw ex;
			}
		} finally {
			// Runs on success and on failure alike.
			connection.setAutoCommit(autoCommit);
		}// try
	}// executeAtomically
	
	// Escapes single quotes for use inside an SQL string literal:
	private static String quote(final String value) {
		// Example: a'b becomes a''b.
		return value == null ? null : value.replace("'", "''");
	}// quote
	
	// The JDBC connection:
	private final Connection connection;
	
	// The monitored schema:
	private final String     schema;
	
	// The monitored data set:
	private final String     dataset;
	
	// The component node identifier:
	private final String     name;
}// SDWLocker
