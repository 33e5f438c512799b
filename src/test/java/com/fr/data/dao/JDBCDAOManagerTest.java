/*
 * Exercises the DAO layer against an in-memory HSQLDB. Three ObjectTableMappers describe the
 * Person, Club and Pet tables, with a unique name for Person, a many-to-many clubs and members
 * relation, and a one-to-many pets relation through the ownerid column. The single test runs in
 * order: checkTables, then saves, loads, updates and lists, then relation edits through
 * DAOHashSet, then deletes and dropTables. The relation mappers are static constants because the
 * same instances go into the table mappers and into the DAOHashSet calls.
 */
package com.fr.data.dao;

import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.impl.JDBCDatabaseConnection;

import org.junit.Test;

import java.sql.Types;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Objects stored through JDBCDAOManager and its mappers in an in-memory HSQLDB.
 */
public class JDBCDAOManagerTest {
    private static final RelationFCMapper PERSON_CLUBS = new MToMRelationFCMapper("clubs", Club.class);
    private static final RelationFCMapper CLUB_MEMBERS = new MToMRelationFCMapper("members", Person.class);
    /**
     * ownerid is the same column the Pet mapper's MToOForeignFCMapper writes ownerId to.
     */
    private static final RelationFCMapper PERSON_PETS = new OToMRelationFCMapper("pets", Pet.class, "ownerid");

    @Test
    public void objectsAndTheirRelationsAreStored() throws Exception {
        // Person's last argument makes name a unique key group, which the duplicate save below
        // relies on.
        final ObjectTableMapper[] mappers = new ObjectTableMapper[]{
                new ObjectTableMapper(Person.class, new FieldColumnMapper[]{
                        new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
                        new CommonFieldColumnMapper("name", Types.VARCHAR, new ColumnSize(50), false),
                        new CommonFieldColumnMapper("age", Types.INTEGER, new ColumnSize(4)),
                        PERSON_CLUBS, PERSON_PETS}, new String[][]{{"name"}}),
                new ObjectTableMapper(Club.class, new FieldColumnMapper[]{
                        new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
                        new CommonFieldColumnMapper("title", Types.VARCHAR, new ColumnSize(50), false),
                        CLUB_MEMBERS}),
                new ObjectTableMapper(Pet.class, new FieldColumnMapper[]{
                        new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
                        new MToOForeignFCMapper("ownerId", Types.BIGINT, "ownerid", new ColumnSize(10), false, Person.class, true),
                        new CommonFieldColumnMapper("kind", Types.VARCHAR, new ColumnSize(20))})};
        // A named in-memory database inside this JVM; dropTables at the end removes the tables.
        final JDBCDatabaseConnection db = new JDBCDatabaseConnection("org.hsqldb.jdbcDriver", "jdbc:hsqldb:mem:daotest", "sa", "");
        DAOManager manager = DAOManagerFactory.createJDBCDAOManager(new JdbcDaoProperties() {
            public ObjectTableMapper[] getAllObjTableMappers() {
                return mappers;
            }

            public JDBCDatabaseConnection createDataBaseConnection() {
                return db;
            }
        });
        // Runs before any session work so that the mapped tables exist.
        manager.checkTables();
        DAOSession session = manager.startSession();

        Person alice = new Person("alice", 30);
        // save returns the new id and also sets it on the object, as the next assertions check.
        long aliceId = session.save(alice);
        Person bob = new Person("bob", 40);
        session.save(bob);
        assertEquals(aliceId, alice.getId());
        assertTrue(bob.getId() != aliceId);
        assertEquals(30, ((Person) session.load(Person.class, aliceId)).age);
        try {
            session.save(new Person("alice", 1));
            fail();
        } catch (UniqueViolationException e) {
            // the name is a unique key
        }
        Map change = new HashMap();
        change.put("age", new Integer(31));
        // Updates by primary key with a map from field name to new value.
        assertTrue(session.update(Person.class, aliceId, change));
        assertEquals(31, ((Person) session.load(Person.class, aliceId)).age);
        bob.name = "robert";
        assertTrue(session.update(bob));
        SortInfo sort = new SortInfo();
        sort.addSortInfo("name", false);
        // false sorts descending: robert comes before alice.
        List sorted = session.list(Person.class, sort);
        assertEquals("robert", ((Person) sorted.get(0)).name);
        assertEquals(1, session.listByFieldValue(Person.class, "name", "alice").size());

        Club chess = new Club("chess");
        session.save(chess);
        // Alice's clubs seen through PERSON_CLUBS; the add is then read back from the club's side
        // through CLUB_MEMBERS.
        DAOHashSet clubs = new DAOHashSet(session, PERSON_CLUBS, Person.class, new Long(aliceId));
        assertTrue(clubs.add(chess));
        // toSet(true) yields RelationObjects, whose getValue(Person.class) gives the member.
        Set members = new DAOHashSet(session, CLUB_MEMBERS, Club.class, new Long(chess.getId())).toSet(true);
        assertEquals("alice", ((Person) ((RelationObject) members.iterator().next()).getValue(Person.class)).name);

        DAOHashSet pets = new DAOHashSet(session, PERSON_PETS, Person.class, new Long(aliceId));
        pets.add(new Pet("cat"));
        // Adding through the pets set fills in the pet's ownerId with Alice's id.
        assertEquals(aliceId, ((Pet) pets.toSet().iterator().next()).ownerId);
        Pet dog = new Pet("dog");
        pets.add(dog);
        // Removes the cat and returns true because the set changed.
        assertTrue(pets.retainAll(Collections.singleton(dog)));
        assertEquals(1, pets.size());

        // Alice's pets and her club membership go with her, as the following checks on Pet and
        // members show.
        assertTrue(session.deleteByPrimaryKey(Person.class, aliceId));
        assertNull(session.load(Person.class, aliceId));
        assertTrue(session.list(Pet.class).isEmpty());
        assertTrue(new DAOHashSet(session, CLUB_MEMBERS, Club.class, new Long(chess.getId())).toSet().isEmpty());
        assertTrue(session.delete(bob));
        assertFalse(session.list(Person.class).iterator().hasNext());
        manager.dropTables();
    }

    public static class Person extends DAOBean {
        private String name;
        private int age;

        public Person() {
        }

        Person(String name, int age) {
            this.name = name;
            this.age = age;
        }

        protected int hashCode4Properties() {
            return name == null ? 0 : name.hashCode();
        }

        public boolean equals4Properties(Object obj) {
            // Equality compares ids only, while the hash comes from the name.
            return obj instanceof Person && ((Person) obj).id == id;
        }
    }

    public static class Club extends DAOBean {
        private String title;

        public Club() {
        }

        Club(String title) {
            this.title = title;
        }

        protected int hashCode4Properties() {
            return title == null ? 0 : title.hashCode();
        }

        public boolean equals4Properties(Object obj) {
            return obj instanceof Club && ((Club) obj).id == id;
        }
    }

    public static class Pet extends DAOBean {
        /**
         * Stays -1 until a pets set assigns an owner.
         */
        private long ownerId = -1;
        private String kind;

        public Pet() {
        }

        Pet(String kind) {
            this.kind = kind;
        }

        protected int hashCode4Properties() {
            return kind == null ? 0 : kind.hashCode();
        }

        public boolean equals4Properties(Object obj) {
            return obj instanceof Pet && ((Pet) obj).id == id;
        }
    }
}
