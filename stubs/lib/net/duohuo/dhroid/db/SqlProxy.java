// Stand-in for the dhroid framework (net.duohuo.dhroid), written from the app's callers: a statement
// for DhDB.execProxy.
package net.duohuo.dhroid.db;

public class SqlProxy {
	final Class<?> clazz;
	final String where;

	private SqlProxy(Class<?> clazz, String where) {
		this.clazz = clazz;
		this.where = where;
	}

	/** Deletes the rows of that entity's table that match where (the SQL after WHERE); null: all rows. */
	public static SqlProxy delete(Class<?> clazz, String where) {
		return new SqlProxy(clazz, where);
	}
}
