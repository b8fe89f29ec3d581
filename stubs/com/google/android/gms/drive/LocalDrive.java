// Part of the stand-in for Google Play services' Drive API: the local folder it works on, and how
// titles become file names. See README.md.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

import java.io.File;

final class LocalDrive {

	static final Status SUCCESS = new Status(true);
	static final Status FAILURE = new Status(false);

	private LocalDrive() {
	}

	/** The folder that stands for the Drive: google-drive under the app's files directory. */
	static File root(GoogleApiClient client) {
		return new File(client.getContext().getFilesDir(), "google-drive");
	}

	/** The file or directory a DriveId names, or null when the id is not a valid one. */
	static File locate(GoogleApiClient client, DriveId driveId) {
		if (driveId == null || driveId.getPath() == null) {
			return null;
		}
		if (driveId.getPath().isEmpty()) {
			return root(client);
		}
		return new File(root(client), driveId.getPath());
	}

	/**
	 * The file name for a Drive title: '%' and '/' are written as %25 and %2F, so any title
	 * (a URL, say) can be a file name. Null when the title cannot name a file.
	 */
	static String fileName(String title) {
		if (title == null) {
			return null;
		}
		String name = title.replace("%", "%25").replace("/", "%2F");
		if (name.isEmpty() || name.equals(".") || name.equals("..")) {
			return null;
		}
		return name;
	}

	/** The Drive title of a file name: the reverse of fileName. */
	static String title(String fileName) {
		StringBuilder title = new StringBuilder();
		int i = 0;
		while (i < fileName.length()) {
			if (fileName.startsWith("%2F", i)) {
				title.append('/');
				i += 3;
			} else if (fileName.startsWith("%25", i)) {
				title.append('%');
				i += 3;
			} else {
				title.append(fileName.charAt(i));
				i++;
			}
		}
		return title.toString();
	}
}
