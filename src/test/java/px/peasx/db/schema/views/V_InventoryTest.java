/*
 * Checks three inventory views against a small fixed data set in an in-memory Derby database.
 * createAndFill runs once, creating the tables and views on one shared static connection, and each
 * test only reads through rows, so the tests do not depend on their order.
 */
package px.peasx.db.schema.views;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import px.peasx.db.schema.tables.T_Inventory;

public class V_InventoryTest {

	private static Connection con;

	@BeforeClass
	public static void createAndFill() throws SQLException {
		con = DriverManager.getConnection("jdbc:derby:memory:V_InventoryTest;create=true");
		try (Statement st = con.createStatement()) {
			for (String sql : new String[] { T_Inventory.INVENTORY_MASTER, T_Inventory.INVENTORY_PRICING,
					T_Inventory.INVENTORY_GODOWN, T_Inventory.INVENTORY_STOCKS,
					V_Inventory.Q_VIEW_INVENTORY_MIN_LIST, V_Inventory.VIEW_INVENTORY, V_Inventory.VIEW_INVENTORY_POS })
				st.execute(sql);
		}
		String item = "INVENTORY_MASTER (ID, ITEM_NAME, IS_ACTIVE)";
		insert(item, 1, "Pen", "Y");
		insert(item, 2, "Ink", "Y");
		insert(item, 3, "Old", "N");
		String pricing = "INVENTORY_PRICING (ID, INV_ID, COST_WITHOUT_TAX_SU, IS_ACTIVE)";
		insert(pricing, 1, 1, new BigDecimal("12.50"), "Y");
		insert(pricing, 2, 1, null, "Y");
		insert("INVENTORY_GODOWN (ID, GODOWN_NAME)", 1, "Main");
		String stock = "INVENTORY_STOCKS (ID, INV_ID, PRICING_ID, GODOWN_ID, CLOSING_STOCK, IS_ACTIVE)";
		insert(stock, 1, 1, 1, 1, 8, "Y");
		insert(stock, 2, 1, 1, 99, 2, "Y"); // its godown has no row
		insert(stock, 3, 1, 1, 1, 4, "N");
		insert(stock, 4, 1, 2, 1, 1, "Y"); // NULL cost
		insert(stock, 5, 2, null, null, 5, "Y");
		insert(stock, 6, 2, null, null, 3, "N");
		insert(stock, 7, 3, null, null, 6, "Y");
	}

	private static void insert(String tableAndColumns, Object... values) throws SQLException {
		// For six values this builds "?, ?, ?, ?, ?, ?", so tableAndColumns must name as many
		// columns as there are values.
		String marks = String.join(", ", Collections.nCopies(values.length, "?"));
		try (PreparedStatement ps = con.prepareStatement("INSERT INTO " + tableAndColumns + " VALUES (" + marks + ")")) {
			for (int i = 0; i < values.length; i++)
				ps.setObject(i + 1, values[i]);
			ps.executeUpdate();
		}
	}

	/** Every value of every row, in order; decimals as doubles so that they compare numerically. */
	private static List<Object> rows(String sql) throws SQLException {
		List<Object> values = new ArrayList<>();
		try (Statement st = con.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			while (rs.next())
				for (int c = 1; c <= rs.getMetaData().getColumnCount(); c++) {
					Object v = rs.getObject(c);
					// BigDecimal.equals also compares scale, so 15.00 would not equal 15.0;
					// converting to double keeps the expected lists independent of column scale.
					values.add(v instanceof BigDecimal ? ((BigDecimal) v).doubleValue() : v);
				}
		}
		return values;
	}

	@Test
	public void minListSumsAllStockOfEachActiveItem() throws SQLException {
		// Item 1 sums stock rows 1 to 4 (8 + 2 + 4 + 1 = 15), inactive and godown-less rows
		// included, item 2 sums 5 + 3 = 8, and inactive item 3 is absent.
		assertEquals(Arrays.asList(1L, 15.0, 2L, 8.0),
				rows("SELECT ID, CLOSING_STOCK FROM " + V_Inventory.VIEW_INVENTORY_MIN_LIST + " ORDER BY ID"));
	}

	@Test
	public void inventoryValuesActiveStockRowsThatHaveAGodown() throws SQLException {
		// ID 1 is 8 × 12.50 = 100.0, ID 4's NULL cost gives a NULL value, and rows 2, 3 and 5 to 7
		// are expected to drop out.
		assertEquals(Arrays.asList(1L, 100.0, "Main", 4L, null, "Main"),
				rows("SELECT ID, CLOSING_STOCK_VALUE, GODOWN_NAME FROM VIEW_INVENTORY ORDER BY ID"));
	}

	@Test
	public void posKeepsStockRowWithoutGodown() throws SQLException {
		// Row 2 stays although godown 99 has no row, while inactive row 3 and rows 5 to 7 are
		// expected to drop out.
		assertEquals(Arrays.asList(1L, 2L, 4L), rows("SELECT ID FROM VIEW_INVENTORY_POS ORDER BY ID"));
	}
}
