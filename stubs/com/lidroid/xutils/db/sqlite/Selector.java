// Replacement for xUtils 2 (com.lidroid.xutils): a small working DbUtils over android.database.sqlite.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

/**
 * A SELECT over the table of one entity class, for {@link com.lidroid.xutils.DbUtils#findAll}.
 * Limit and offset go into the query as bind arguments; limit(0) returns no rows.
 */
public class Selector {
	private final Class<?> mEntityType;
	private final StringBuilder mOrderBy = new StringBuilder();
	private int mLimit = -1;
	private int mOffset = 0;

	private Selector(Class<?> entityType) {
		mEntityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	public Selector orderBy(String columnName, boolean desc) {
		mOrderBy.append(mOrderBy.length() == 0 ? " ORDER BY " : ", ");
		mOrderBy.append('"').append(columnName.replace("\"", "\"\"")).append('"');
		mOrderBy.append(desc ? " DESC" : " ASC");
		return this;
	}

	public Selector limit(int limit) {
		mLimit = limit;
		return this;
	}

	public Selector offset(int offset) {
		mOffset = offset;
		return this;
	}

	public Class<?> getEntityType() {
		return mEntityType;
	}

	/**
	 * @return the query, with a '?' for each of {@link #getBindArgs()}
	 */
	@Override
	public String toString() {
		String sql = "SELECT * FROM \"" + mEntityType.getName().replace('.', '_') + "\"" + mOrderBy;
		if (mLimit >= 0 || mOffset > 0) {
			sql += " LIMIT ? OFFSET ?";
		}
		return sql;
	}

	public String[] getBindArgs() {
		List<String> args = new ArrayList<String>();
		if (mLimit >= 0 || mOffset > 0) {
			args.add(String.valueOf(mLimit));
			args.add(String.valueOf(mOffset));
		}
		return args.toArray(new String[args.size()]);
	}
}
