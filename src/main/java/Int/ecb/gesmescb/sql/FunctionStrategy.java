/*
 * Calls the database function named by sqlString through the JDBC escape "{ ? = CALL ... }" and
 * keeps its single VARCHAR return value for getResult().
 */
package Int.ecb.gesmescb.sql;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

class FunctionStrategy implements ConnectionStrategy {

  // Data members
  // ------------
  private final String sqlString;
  /**
   * Stays null until executeOn() succeeds, and afterwards holds the value from the latest call.
   */
  private String result;

  // Constructors
  // ------------
  public FunctionStrategy(String sqlString) {
    this.sqlString = sqlString;
  }

  // Methods
  // -------
  public void executeOn(Connection connection) throws SQLException {
    CallableStatement callableStatement = connection.prepareCall(new StringBuffer().append("{ ? = CALL ").append(
        sqlString).append(" }").toString());
    try {
      callableStatement.registerOutParameter(1, Types.VARCHAR);
      callableStatement.executeUpdate();
      result = callableStatement.getString(1);
    } finally {
      // Tear-down
      callableStatement.close();
    }
  }

  public String getResult() {
    return result;
  }
}
