package org.netbeans.jsptags.example;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * The example's data: the rows as beans, and the same rows in table ITEM of an in-memory H2
 * database, which lives as long as the web application.
 */
public class ExampleData {
    public static final String DRIVER = "org.h2.Driver";
    public static final String URL = "jdbc:h2:mem:example;DB_CLOSE_DELAY=-1";
    public static final String USER = "sa";
    public static final String PASSWORD = "";

    private static boolean prepared = false;

    /** The rows as new beans, ordered by name. */
    public static List<Item> items() {
        List<Item> items = new ArrayList<Item>();
        items.add(new Item("Hammer", 12));
        items.add(new Item("Nails & screws", 3));
        items.add(new Item("Saw", 25));
        items.add(new Item("Wrench", 9));
        return items;
    }

    /** Makes and fills table ITEM once. */
    public static synchronized void prepare() throws SQLException {
        if (prepared) {
            return;
        }
        try (Connection connection = DriverManager.getConnection(URL, USER, PASSWORD);
             Statement statement = connection.createStatement()) {
            statement.execute("CREATE TABLE ITEM (NAME VARCHAR(255) PRIMARY KEY, PRICE INTEGER NOT NULL CHECK (PRICE >= 0))");
            PreparedStatement insert = connection.prepareStatement("INSERT INTO ITEM (NAME, PRICE) VALUES (?, ?)");
            for (Item item : items()) {
                insert.setString(1, item.getName());
                insert.setInt(2, item.getPrice());
                insert.executeUpdate();
            }
        }
        prepared = true;
    }

    /** A connection to the database, whose table is ready. */
    public static Connection connect() throws SQLException {
        prepare();
        return DriverManager.getConnection(URL, USER, PASSWORD);
    }
}
