/*
 * Builds the table mappings for the entity classes in this package. Each nested class creates one
 * ObjectTableMapper that ties an entity class to its primary key, plain columns, foreign keys and
 * relation mappers, and sometimes to column groups and a data-init job. Entity classes are looked
 * up by name through loadClass and kept in the shared static fields, so whichever nested class
 * needs an entity first fills the field and later ones reuse it. SROLE, JROLE, DEPARTMENT and USER
 * declare their relation mappers as separate public constants, then place them in their own table
 * mapper's field array.
 */
package com.fr.fs.base.entity;

import java.sql.Types;

import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.MToMRelationFCMapper;
import com.fr.data.dao.MToMToMRelationFCMapper;
import com.fr.data.dao.MToOForeignFCMapper;
import com.fr.data.dao.OToMRelationFCMapper;
import com.fr.data.dao.OToOForeignFCMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.data.dao.RelationFCMapper;
import com.fr.fs.datainit.JRoleDataInitJob;
import com.fr.fs.datainit.ModuleDataInitJob;
import com.fr.fs.datainit.UserDataInitJob;
import com.fr.web.platform.TransmitParameters;

/**
 * The nested classes are initialized only when first used, so each shared Class field is filled by
 * whichever nested class reaches it first.
 */
public class EntityDAOConstants {

	// 缓存已加载的类，使每个类只加载一次。
	static Class sRoleClass, departmentClass, postClass,userWidgetletClass, favoriteNodeClass,
			userClass, chartletClass, moduleClass, jRoleEntryPrivilegeClass, jRoleClass,
			sRoleEntryPrivilegeClass, noticeClass;

	// 按类名载入类，找不到时抛出NoClassDefFoundError。
	static Class loadClass(String clsName) {
		// Turning the checked exception into an Error lets loadClass be called from static field
		// initializers, which cannot throw checked exceptions.
		try {
			return Class.forName(clsName);
		} catch (ClassNotFoundException exc) {
			throw new NoClassDefFoundError(exc.getMessage());
		}
	}

	public EntityDAOConstants() {
	}

	/**
	 * FIELD_ constants hold the Java property names and COLUMN_USERID holds the database column
	 * name; the two differ only in letter case.
	 */
	public static class USERWIDGETLET {
		public static final String COLUMN_USERID = "userid";
		public static final String FIELD_USERID = "userId";
		public static final String FIELD_TYPE = "type";
		public static final String FIELD_LETID = "letId";

		/**
		 * The userid column written by the many-to-one mapper is the same column that
		 * USER.RELATION_WIDGET joins on from the User side, so the two names must stay equal.
		 */
		public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(userWidgetletClass==null ? (userWidgetletClass = loadClass("com.fr.fs.base.entity.UserWidgetlet"))
				:userWidgetletClass,
				new FieldColumnMapper[] {
						new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
						new MToOForeignFCMapper(FIELD_USERID, Types.BIGINT, COLUMN_USERID, new ColumnSize(10), false, userClass==null ? (userClass = loadClass("com.fr.fs.base.entity.User"))
								:userClass, true),
						new CommonFieldColumnMapper(FIELD_TYPE, Types.INTEGER, new ColumnSize(4), false),
						new CommonFieldColumnMapper(FIELD_LETID, Types.BIGINT, "letid", new ColumnSize(10), false)

				});
	}
	
	/**
	 * Passes no column groups and no init job, unlike MODULE, SROLE and USER; content is the
	 * largest plain column here, sized 1023.
	 */
	public static class NOTICE{
		public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(
				noticeClass == null ? (noticeClass = loadClass("com.fr.fs.base.entity.Notice")) : noticeClass,
				new FieldColumnMapper[]{
				new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
				new CommonFieldColumnMapper("content", Types.VARCHAR, new ColumnSize(1023), true),
				new CommonFieldColumnMapper("time", Types.DATE, new ColumnSize(20))
		});
	}

	/**
	 * parentId is a plain BIGINT column, not a foreign key mapper, so no entity class is attached
	 * to it; the column group holds name alone, and ModuleDataInitJob is handed to the mapper.
	 */
	public static class MODULE {
		public static final String FIELD_NAME_PID = "parentId";
		public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(
				moduleClass==null ? (moduleClass = loadClass("com.fr.fs.base.entity.Module"))
						: moduleClass,
				new FieldColumnMapper[] {
						new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
						new CommonFieldColumnMapper(FIELD_NAME_PID, Types.BIGINT, new ColumnSize(10), false),
						new CommonFieldColumnMapper("name", Types.VARCHAR, new ColumnSize(63), false),
						new CommonFieldColumnMapper("action", Types.VARCHAR, new ColumnSize(255)),
						new CommonFieldColumnMapper("description", Types.VARCHAR, new ColumnSize(255))

				}, new String[][] { { "name" } },
				ModuleDataInitJob.getInstance());
	}
	/**
	 * The column group uses column names, not field names: roleid here, although the property is
	 * roleId. Adding a field to this mapper without updating the group leaves it out of the group.
	 */
	public static class SROLEENTRYPRIVILEGE {
		public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(
				sRoleEntryPrivilegeClass==null ? (sRoleEntryPrivilegeClass = loadClass("com.fr.fs.base.entity.SRoleEntryPrivilege"))
						:sRoleEntryPrivilegeClass,
				new FieldColumnMapper[] {
						new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
						new MToOForeignFCMapper("roleId", Types.BIGINT, "roleid", new ColumnSize(10), false, sRoleClass==null ? (sRoleClass = loadClass("com.fr.fs.base.entity.SRole"))
								:sRoleClass, true),
						new CommonFieldColumnMapper("type", Types.INTEGER, new ColumnSize(4), false),
						new CommonFieldColumnMapper("entryid", Types.BIGINT, "entryid", new ColumnSize(10), false)
				},
				new String[][]{{"roleid", "type", "entryid"}});

	}

	/**
	 * The relation constants must stay declared above TABLE_MAPPER, because static initializers
	 * run in source order and TABLE_MAPPER reads them while it is built.
	 */
	public static class SROLE  {

		public static final RelationFCMapper RELATION_MODULE = new MToMRelationFCMapper(
				"modulePrivileges", moduleClass==null ? (moduleClass = loadClass("com.fr.fs.base.entity.Module"))
				:moduleClass);

		public static final RelationFCMapper RELATION_CHARTLET = new MToMRelationFCMapper(
				"chartletPrivileges", chartletClass==null ? (chartletClass = loadClass("com.fr.fs.base.entity.Chartlet"))
				:chartletClass);

		/**
		 * One-to-many from SRole to SRoleEntryPrivilege, joined on roleid, the column that
		 * SROLEENTRYPRIVILEGE's many-to-one mapper writes.
		 */
		public static final RelationFCMapper RELATION_ENTRY = new OToMRelationFCMapper("entryPrivileges",
				sRoleEntryPrivilegeClass==null ? (sRoleEntryPrivilegeClass = loadClass("com.fr.fs.base.entity.SRoleEntryPrivilege"))
						:sRoleEntryPrivilegeClass, "roleid");

		/**
		 * Many-to-many from SRole to User; USER.RELATION_ROLE holds the same link seen from User.
		 */
		public static final RelationFCMapper RELATION_USER = new MToMRelationFCMapper("users", 
		 		userClass==null ? (userClass = loadClass("com.fr.fs.base.entity.User"))
						:userClass );

		public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(
				sRoleClass==null ? (sRoleClass = loadClass("com.fr.fs.base.entity.SRole"))
				:sRoleClass,
				new FieldColumnMapper[] {
						new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
						new CommonFieldColumnMapper("rolename", Types.VARCHAR, new ColumnSize(63), false),
						new CommonFieldColumnMapper("description", Types.VARCHAR, new ColumnSize(255)),
						RELATION_USER,
						RELATION_MODULE,
						RELATION_ENTRY,
						RELATION_CHARTLET

				}, new String[][] { { "rolename" } });
	}

	/**
	 * Has the same layout as SROLEENTRYPRIVILEGE, but the roleid foreign key refers to JRole, and
	 * JROLE.RELATION_ENTRY joins back on that column.
	 */
	public static class JROLEENTRYPRIVILEGE {
		public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(
				jRoleEntryPrivilegeClass==null ? (jRoleEntryPrivilegeClass = loadClass("com.fr.fs.base.entity.JRoleEntryPrivilege"))
						:jRoleEntryPrivilegeClass,
				new FieldColumnMapper[] {
						new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
						new MToOForeignFCMapper("roleId", Types.BIGINT, "roleid", new ColumnSize(10), false, jRoleClass==null ? (jRoleClass = loadClass("com.fr.fs.base.entity.JRole"))
								:jRoleClass, true),
						new CommonFieldColumnMapper("type", Types.INTEGER, new ColumnSize(4), false),
						new CommonFieldColumnMapper("entryid", Types.BIGINT, "entryid", new ColumnSize(10), false)
				},
				new String[][]{{"roleid", "type", "entryid"}});
	}

	/**
	 * FIELD_DEPARTMENT and FIELD_POST are the property names of the two one-to-one foreign keys in
	 * TABLE_MAPPER below. JRole has no name column and no link to users, unlike SROLE.
	 */
	public static class JROLE {
		public static final String FIELD_DEPARTMENT = "departmentId";
		public static final String FIELD_POST = "postId";

		public static final RelationFCMapper RELATION_MODULE = new MToMRelationFCMapper(
				"modulePrivileges", moduleClass==null ? (moduleClass = loadClass("com.fr.fs.base.entity.Module"))
						:moduleClass);

		public static final RelationFCMapper RELATION_ENTRY = new OToMRelationFCMapper("entryPrivileges",
				jRoleEntryPrivilegeClass==null ? (jRoleEntryPrivilegeClass = loadClass("com.fr.fs.base.entity.JRoleEntryPrivilege"))
						:jRoleEntryPrivilegeClass, "roleid");

		public static final RelationFCMapper RELATION_CHARTLET = new MToMRelationFCMapper(
				"chartletPrivileges", chartletClass==null ? (chartletClass = loadClass("com.fr.fs.base.entity.Chartlet"))
						:chartletClass);

		/**
		 * The only column group pairs postid with departmentid, the two columns written by the
		 * one-to-one mappers; as in the other groups, the column spellings are used, not the
		 * property names.
		 */
		public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(jRoleClass==null ? (jRoleClass = loadClass("com.fr.fs.base.entity.JRole"))
				:jRoleClass,
				new FieldColumnMapper[] {
						new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
						new OToOForeignFCMapper(FIELD_POST, Types.BIGINT, "postid",
								new ColumnSize(10), false, postClass==null ? (postClass = loadClass("com.fr.fs.base.entity.Post"))
										:postClass, true),
						new OToOForeignFCMapper(FIELD_DEPARTMENT, Types.BIGINT,
								"departmentid", new ColumnSize(10), false, departmentClass==null ? (departmentClass = loadClass("com.fr.fs.base.entity.Department"))
										:departmentClass ,
								true),
						new CommonFieldColumnMapper("description", Types.VARCHAR, new ColumnSize(255)),
						RELATION_MODULE,
						RELATION_ENTRY,
						RELATION_CHARTLET

				}, new String[][] { { "postid", "departmentid" } }, JRoleDataInitJob.getInstance());
	}

	/**
	 * FIELD_ENTRYID is spelled "entryid", the same as its column and as FavoriteNode's getEntryid,
	 * while FIELD_USERID keeps the camel-case property name.
	 */
	public static class FAVORITENODE {
		public static final String COLUMN_USERID = "userid";
		public static final String FIELD_USERID = "userId";
		public static final String FIELD_TYPE = "type";
		public static final String FIELD_ENTRYID = "entryid";

		/**
		 * USER.RELATION_FAVORITENODE joins on the same userid column that this many-to-one mapper
		 * writes.
		 */
		public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(favoriteNodeClass==null ? (favoriteNodeClass = loadClass("com.fr.fs.base.entity.FavoriteNode"))
				:favoriteNodeClass,
				new FieldColumnMapper[] {
						new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
						new MToOForeignFCMapper(FIELD_USERID, Types.BIGINT, COLUMN_USERID, new ColumnSize(10), false, userClass==null ? (userClass = loadClass("com.fr.fs.base.entity.User"))
								:userClass, true),
						new CommonFieldColumnMapper(FIELD_TYPE, Types.INTEGER, new ColumnSize(4), false),
						new CommonFieldColumnMapper(FIELD_ENTRYID, Types.BIGINT, "entryid", new ColumnSize(10), false)

				});
	}

	/**
	 * params is the only column in this file given a value mapper,
	 * TransmitParameters.TRANPARAM_VALUE_MAPPER, and it is sized 1023 like Notice content.
	 */
	public static class CHARTLET {
		public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(chartletClass==null ? (chartletClass = loadClass("com.fr.fs.base.entity.Chartlet"))
				:chartletClass,
				new FieldColumnMapper[] {
						new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
						new CommonFieldColumnMapper("name", Types.VARCHAR, new ColumnSize(63), false),
						new CommonFieldColumnMapper("sourcepath", Types.VARCHAR, new ColumnSize(255), false),
						new CommonFieldColumnMapper("params", Types.VARCHAR, "params", new ColumnSize(1023), true,
						TransmitParameters.TRANPARAM_VALUE_MAPPER)

				}, new String[][] { { "name" } });
	}

	/**
	 * Only plain columns; postname is the one column in its group.
	 */
	public static class POST {
		public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(postClass==null ? (postClass = loadClass("com.fr.fs.base.entity.Post"))
				:postClass,
				new FieldColumnMapper[] {
						new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
						new CommonFieldColumnMapper("postname", Types.VARCHAR, new ColumnSize(63), false),
						new CommonFieldColumnMapper("description", Types.VARCHAR, new ColumnSize(255))

				}, new String[][] { { "postname" } });
	}

	public static class DEPARTMENT {
		/**
		 * A three-way relation from Department to User and Post; USER.RELATION_JOB covers the same
		 * three entities from the User side. It is declared before TABLE_MAPPER, which reads it.
		 */
		public static final MToMToMRelationFCMapper USER_POST_RELATION_MAPPER = new MToMToMRelationFCMapper(
				"userAndPosts", userClass==null ? (userClass = loadClass("com.fr.fs.base.entity.User"))
						:userClass, postClass==null ? (postClass = loadClass("com.fr.fs.base.entity.Post"))
								:postClass);

		/**
		 * The parent column here is named pid, while MODULE uses parentId; both are plain BIGINT
		 * columns.
		 */
		public static final String FIELD_NAME_PID = "pid";
		public static final String FIELD_NAME_NAME = "name";
		public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(departmentClass==null ? (departmentClass = loadClass("com.fr.fs.base.entity.Department"))
				:departmentClass ,
				new FieldColumnMapper[] {
						new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
						new CommonFieldColumnMapper(FIELD_NAME_PID, Types.BIGINT, "pid",
								new ColumnSize(10), false),
						new CommonFieldColumnMapper("name", Types.VARCHAR, new ColumnSize(63), false),
						new CommonFieldColumnMapper("description", Types.VARCHAR, new ColumnSize(255)),
						USER_POST_RELATION_MAPPER

				}, new String[][] { { "name" } });
	}

	/**
	 * All four relation constants are built before TABLE_MAPPER, which puts them after the plain
	 * columns in its field array.
	 */
	public static class USER{
		public static final RelationFCMapper RELATION_ROLE = new MToMRelationFCMapper("roles", 
				sRoleClass==null ? (sRoleClass = loadClass("com.fr.fs.base.entity.SRole"))
						:sRoleClass);

		/**
		 * Links User to Department and Post together, the counterpart of
		 * DEPARTMENT.USER_POST_RELATION_MAPPER.
		 */
		public static final RelationFCMapper RELATION_JOB = new MToMToMRelationFCMapper("jobs",
				departmentClass==null ? (departmentClass = loadClass("com.fr.fs.base.entity.Department"))
						:departmentClass , 
				postClass==null ? (postClass = loadClass("com.fr.fs.base.entity.Post"))
						:postClass );
		
		public static final RelationFCMapper RELATION_WIDGET = new OToMRelationFCMapper("widgetlets", 
				userWidgetletClass==null ? (userWidgetletClass = loadClass("com.fr.fs.base.entity.UserWidgetlet"))
						:userWidgetletClass, "userid");

		public static final RelationFCMapper RELATION_FAVORITENODE = new OToMRelationFCMapper("favoriteNodeSet", 
				favoriteNodeClass==null ? (favoriteNodeClass = loadClass("com.fr.fs.base.entity.FavoriteNode"))
						:favoriteNodeClass, "userid");

		/**
		 * Only username, password and realname pass false as the fourth argument; the other plain
		 * columns use the shorter constructor. The column group holds username, and
		 * UserDataInitJob is handed to the mapper.
		 */
		public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(
				userClass==null ? (userClass = loadClass("com.fr.fs.base.entity.User"))
				:userClass,
				new FieldColumnMapper[] {
						new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
						new CommonFieldColumnMapper("username", Types.VARCHAR, new ColumnSize(20), false),
						new CommonFieldColumnMapper("password", Types.VARCHAR, new ColumnSize(20), false),
						new CommonFieldColumnMapper("realname", Types.VARCHAR, new ColumnSize(20), false),
						new CommonFieldColumnMapper("birthday", Types.DATE, new ColumnSize(10)),
						new CommonFieldColumnMapper("male", Types.BIT, new ColumnSize(1)),
						new CommonFieldColumnMapper("mobile", Types.VARCHAR, new ColumnSize(20)),
						new CommonFieldColumnMapper("workphone", Types.VARCHAR, new ColumnSize(20)),
						new CommonFieldColumnMapper("email", Types.VARCHAR, new ColumnSize(127)),
						RELATION_ROLE,
						RELATION_JOB,
						RELATION_WIDGET,
						RELATION_FAVORITENODE

				}, new String[][]{{"username"}}, UserDataInitJob.getInstance()) ;
	}
}
