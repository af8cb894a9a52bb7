/*
 * Builds an in-memory Derby database, creates four inventory tables and three views from SQL
 * strings held in T_Inventory and V_Inventory, inserts one item, one pricing row, one godown and
 * two stock rows, then prints chosen columns of each view. main owns the one connection and
 * statement, and insert and print only borrow them, so both must be called inside main's try
 * block, before it closes them.
 */
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import px.peasx.db.schema.tables.T_Inventory;
import px.peasx.db.schema.views.V_Inventory;

/** Creates the inventory tables and views in an in-memory Derby database, adds a few rows and prints each view. */
public class InventoryViews {

	public static void main(String[] args) throws SQLException {
		try (Connection con = DriverManager.getConnection("jdbc:derby:memory:example;create=true");
				Statement st = con.createStatement()) {
			// The strings run in array order, so the three view statements come after all four
			// table statements.
			for (String sql : new String[] { T_Inventory.INVENTORY_MASTER, T_Inventory.INVENTORY_PRICING,
					T_Inventory.INVENTORY_GODOWN, T_Inventory.INVENTORY_STOCKS,
					V_Inventory.Q_VIEW_INVENTORY_MIN_LIST, V_Inventory.VIEW_INVENTORY, V_Inventory.VIEW_INVENTORY_POS })
				st.execute(sql);

			insert(con, "INSERT INTO INVENTORY_MASTER (ID, ITEM_CODE, ITEM_NAME, IS_ACTIVE) VALUES (?, ?, ?, ?)", 1, "P-01", "Pen", "Y");
			insert(con, "INSERT INTO INVENTORY_PRICING (ID, INV_ID, MRP, COST_WITHOUT_TAX_SU, IS_ACTIVE) VALUES (?, ?, ?, ?, ?)",
					1, 1, new BigDecimal("15.00"), new BigDecimal("12.50"), "Y");
			insert(con, "INSERT INTO INVENTORY_GODOWN (ID, GODOWN_NAME) VALUES (?, ?)", 1, "Main");
			String stock = "INSERT INTO INVENTORY_STOCKS (ID, INV_ID, PRICING_ID, GODOWN_ID, CLOSING_STOCK, IS_ACTIVE) VALUES (?, ?, ?, ?, ?, ?)";
			insert(con, stock, 1, 1, 1, 1, 8, "Y");
			insert(con, stock, 2, 1, 1, 2, 3, "Y"); // godown 2 has no row

			// The view is created from the Q_VIEW_INVENTORY_MIN_LIST string but queried by the
			// name held in VIEW_INVENTORY_MIN_LIST.
			print(st, "SELECT ID, ITEM_NAME, CLOSING_STOCK FROM " + V_Inventory.VIEW_INVENTORY_MIN_LIST);
			print(st, "SELECT ID, ITEM_NAME, GODOWN_NAME, CLOSING_STOCK, CLOSING_STOCK_VALUE FROM VIEW_INVENTORY");
			print(st, "SELECT ID, ITEM_NAME, GODOWN_ID, CLOSING_STOCK, MRP FROM VIEW_INVENTORY_POS");
		}
	}

	static void insert(Connection con, String sql, Object... values) throws SQLException {
		try (PreparedStatement ps = con.prepareStatement(sql)) {
			// JDBC parameters are 1-based, so value i binds to marker i + 1, and the number of
			// values must match the markers in sql.
			for (int i = 0; i < values.length; i++)
				ps.setObject(i + 1, values[i]);
			ps.executeUpdate();
		}
	}

	static void print(Statement st, String sql) throws SQLException {
		System.out.println(sql);
		try (ResultSet rs = st.executeQuery(sql)) {
			int columns = rs.getMetaData().getColumnCount();
			while (rs.next()) {
				// Each row prints as label=value pairs after two leading spaces; a SQL NULL prints
				// as null, and an empty result prints only the query line.
				StringBuilder row = new StringBuilder(" ");
				for (int c = 1; c <= columns; c++)
					row.append(' ').append(rs.getMetaData().getColumnLabel(c)).append('=').append(rs.getObject(c));
				System.out.println(row);
			}
		}
	}
}
