package Int.ecb.gesmescb.sql;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * This strategy implements stored procedures execution.
 */
class ProcedureStrategy implements ConnectionStrategy {

	/** The procedure call, including command and arguments. */
	private final String sqlString;

	/**
	 * This constructor keeps the procedure call.
	 * @param sqlString Including command and arguments.
	 */
	public ProcedureStrategy(String sqlString) {
		this.sqlString = sqlString;
	}

	/**
	 * Execute the procedure call on the given connection.
	 * @param connection The connection to execute on.
	 * @throws SQLException If a database access error occurs.
	 */
	public void executeOn(Connection connection) throws SQLException {
		Statement procedure = connection.createStatement();
		// JDBC escape syntax. sqlString is concatenated as is, so it must hold the procedure name
		// and its full argument list.
		try {
			procedure.executeUpdate("{ CALL " + sqlString + " }");
		} finally {
			procedure.close();
		}
	}

}
