// Stand-in for Google Play services' DriveId: names a file or folder by its path relative to the
// stand-in's google-drive folder ("" is that folder itself). See README.md.
package com.google.android.gms.drive;

public final class DriveId {

	private static final String PREFIX = "DriveId:";

	/** Relative path with '/' between names; null for an id that names nothing. */
	private final String path;

	private DriveId(String path) {
		this.path = path;
	}

	/** The id for a relative path; an id naming nothing when the path is not a valid one. */
	static DriveId ofPath(String path) {
		return new DriveId(isValidPath(path) ? path : null);
	}

	private static boolean isValidPath(String path) {
		if (path == null) {
			return false;
		}
		if (path.isEmpty()) {
			return true;
		}
		for (String name : path.split("/", -1)) {
			if (name.isEmpty() || name.equals(".") || name.equals("..")) {
				return false;
			}
		}
		return true;
	}

	String getPath() {
		return path;
	}

	/** The id of the child called name (a file name) in the folder this id names. */
	DriveId child(String name) {
		return ofPath(path.isEmpty() ? name : path + "/" + name);
	}

	/** An id that names nothing encodes as "DriveId:/", which decodes to such an id again. */
	public String encodeToString() {
		return PREFIX + (path == null ? "/" : path);
	}

	/** A string that is not an encoded DriveId gives an id that names nothing. */
	public static DriveId decodeFromString(String s) {
		if (s == null || !s.startsWith(PREFIX)) {
			return new DriveId(null);
		}
		return ofPath(s.substring(PREFIX.length()));
	}

	/** The relative path itself; DriveApi.fetchDriveId turns it back into this id. */
	public String getResourceId() {
		return path;
	}
}
