// Stand-in for Google Play services' Drive Query: filters that all must hold. See
// README.md.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

import java.util.ArrayList;
import java.util.List;

public final class Query {

	public static final class Builder {

		private final List<Filter> filters = new ArrayList<>();

		public Builder addFilter(Filter filter) {
			filters.add(filter);
			return this;
		}

		public Query build() {
			return new Query(filters);
		}
	}

	private final List<Filter> filters;

	private Query(List<Filter> filters) {
		this.filters = new ArrayList<>(filters);
	}

	/** Whether metadata passes every filter; used by the stand-in's DriveFolder.queryChildren. */
	public boolean matches(Metadata metadata) {
		for (Filter filter : filters) {
			if (!filter.matches(metadata)) {
				return false;
			}
		}
		return true;
	}
}
