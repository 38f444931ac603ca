package Int.ecb.gesmescb.sql;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Work done on a connection, such as a stored procedure or function call, so that
 * {@link SDWLocker#executeAtomically(ConnectionStrategy)} can run it inside one transaction.
 */
interface ConnectionStrategy {

	/**
	 * Execute the work on the given connection. Neither commits nor rolls back.
	 * @param connection The connection to execute on.
	 * @throws SQLException If a database access error occurs.
	 */
	public void executeOn(Connection connection) throws SQLException;

}
