/*
 * Each test fills a three-row person table in an H2 memory database, points the database.config of
 * a temp home at it, runs DatabaseConnection.main with one command and checks the captured output.
 */
package com.pelratix.utils.database;

import static com.pelratix.utils.TestSupport.output;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** DatabaseConnection against an in-memory H2 database named in ~/database.config */
class DatabaseConnectionTest {
    static final String URL = "jdbc:h2:mem:people";
    /**
     * Held open through each test, since an H2 memory database is dropped when its last connection
     * closes.
     */
    Connection keepAlive;

    @BeforeEach
    void setUp(@TempDir File home) throws Exception {
        keepAlive = DriverManager.getConnection(URL, "sa", "");
        // Dropping the table first keeps setUp repeatable if the table is still there from an
        // earlier test.
        keepAlive.createStatement().execute("drop table if exists person; create table person (id int primary key, name varchar(20));"
                + "insert into person values (1, 'Ann'), (2, 'Bob'), (3, 'Cy')");
        Files.writeString(home.toPath().resolve("database.config"),
                "Class=org.h2.Driver\ndbURL=" + URL + "\nUsername=sa\nPassword=\n");
        // Points ~ at the temp dir, so main reads the database.config written above.
        System.setProperty("user.home", home.getPath());
    }

    @AfterEach
    void tearDown() throws Exception {
        keepAlive.close();
    }

    @Test
    void countCountsThePersonTable() throws Exception {
        String out = output(() -> DatabaseConnection.main(new String[] {"count"}));
        // 3 is the number of rows inserted in setUp.
        assertTrue(out.contains("count wanted\n3\nsuccess\n"), out);
    }

    @Test
    void setupShowsTheJavaSetup() throws Exception {
        String out = output(() -> DatabaseConnection.main(new String[] {"setup"}));
        assertTrue(out.contains("dbURL=" + URL), out);
        assertTrue(out.contains("Java_home: " + System.getProperty("java.home") + "\n"), out);
        assertTrue(out.endsWith("success\n"), out);
    }
}
