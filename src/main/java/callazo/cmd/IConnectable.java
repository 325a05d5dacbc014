/*
 * Lets an object be handed a JDBC Connection through setConnection.
 */
package callazo.cmd;

import java.sql.Connection;

public interface IConnectable {
    
	void setConnection(Connection con);

}
