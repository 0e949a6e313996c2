package lib.PatPeter.SQLibrary;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Logger;

/**
 * Stand-in for SQLibrary's MySQL (not served by any reachable registry), written from the
 * plug-in's calls: a JDBC connection to MariaDB or MySQL. Failures are logged with the prefix.
 */
public class MySQL {

	private final Logger logger;
	private final String prefix;
	private final String url;
	private final String database;
	private final String user;
	private final String password;
	private Connection connection;

	public MySQL(Logger logger, String prefix, String host, String port, String database, String user, String password) {
		this.logger = logger;
		this.prefix = prefix;
		this.url = "jdbc:mariadb://" + host + ":" + port + "/" + database;
		this.database = database;
		this.user = user;
		this.password = password;
	}

	private void fail(SQLException e) {
		logger.warning(prefix + " " + e.getMessage());
	}

	public Connection open() {
		try {
			connection = DriverManager.getConnection(url, user, password);
		} catch (SQLException e) {
			fail(e);
		}
		return connection;
	}

	public boolean checkConnection() {
		try {
			return connection != null && connection.isValid(1);
		} catch (SQLException e) {
			fail(e);
			return false;
		}
	}

	public boolean checkTable(String table) {
		try (ResultSet tables = connection.getMetaData().getTables(database, null, table, null)) {
			return tables.next();
		} catch (SQLException e) {
			fail(e);
			return false;
		}
	}

	public boolean createTable(String query) {
		try (Statement statement = connection.createStatement()) {
			statement.executeUpdate(query);
			return true;
		} catch (SQLException e) {
			fail(e);
			return false;
		}
	}

	/**
	 * Returns the rows of a SELECT; runs any other statement and returns null, as on a failure.
	 */
	public ResultSet query(String query) {
		try {
			if (connection == null) {
				throw new SQLException("Not connected to " + url);
			}
			Statement statement = connection.createStatement();
			return statement.execute(query) ? statement.getResultSet() : null;
		} catch (SQLException e) {
			fail(e);
			return null;
		}
	}
}
