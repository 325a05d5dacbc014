package callazo.controller;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Opens the data connection that ProcessorManager.main runs on. The JDBC URL, user and password
 * come from the system properties callazo.jdbc.url, callazo.jdbc.user and callazo.jdbc.password.
 */
public class TempConnectionManager {

    public static Connection getDataConnnection() throws SQLException {
        return DriverManager.getConnection(System.getProperty("callazo.jdbc.url"),
                System.getProperty("callazo.jdbc.user", ""),
                System.getProperty("callazo.jdbc.password", ""));
    }
}
