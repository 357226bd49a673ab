package testsupport;

import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.db.api.RelationalAPI;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// Puts test data into the embedded database, as the rest of the application would.
public class TestDb
{
	// A fresh database: every table emptied and the fixed rows of data.sql back in place.
	public static void reset() throws Exception
	{
		try(Statement st = RelationalAPI.getInstance().getConnection().createStatement())
		{
			st.execute("DROP ALL OBJECTS");
			st.execute("RUNSCRIPT FROM 'classpath:schema.sql'");
			st.execute("RUNSCRIPT FROM 'classpath:data.sql'");
		}
		AuthUtil.signIn(null);
	}

	// insert("ChangeDetails", "CHANGEID", 1L, "TITLE", "Upgrade") adds one row.
	public static void insert(String table, Object... columnsAndValues) throws Exception
	{
		List<Object> values = new ArrayList<Object>();
		StringBuilder cols = new StringBuilder();
		for(int i = 0; i < columnsAndValues.length; i += 2)
		{
			cols.append(i > 0 ? ", " : "").append(columnsAndValues[i]);
			values.add(columnsAndValues[i + 1]);
		}
		String marks = String.join(", ", java.util.Collections.nCopies(values.size(), "?"));
		try(PreparedStatement ps = RelationalAPI.getInstance().prepare("INSERT INTO " + table + " (" + cols + ") VALUES (" + marks + ")", values, false))
		{
			ps.executeUpdate();
		}
	}

	// One value read back, e.g. value("SELECT TITLE FROM ChangeDetails WHERE CHANGEID = ?", 5L).
	public static Object value(String sql, Object... params) throws Exception
	{
		try(PreparedStatement ps = RelationalAPI.getInstance().prepare(sql, Arrays.asList(params), false); ResultSet rs = ps.executeQuery())
		{
			return rs.next() ? rs.getObject(1) : null;
		}
	}

	// A user with the given role names, signed in on this thread.
	public static void signIn(long userId, String name, String... roles) throws Exception
	{
		insert("AaaUser", "USER_ID", userId, "FIRST_NAME", name);
		for(String role : roles)
		{
			Object roleId = value("SELECT ROLE_ID FROM AaaRole WHERE NAME = ?", role);
			if(roleId == null)
			{
				insert("AaaRole", "NAME", role);
				roleId = value("SELECT ROLE_ID FROM AaaRole WHERE NAME = ?", role);
			}
			insert("AaaAuthorizedRole", "USER_ID", userId, "ROLE_ID", roleId);
		}
		AuthUtil.signIn(userId);
	}
}
