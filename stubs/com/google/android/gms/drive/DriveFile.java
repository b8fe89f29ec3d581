// Stand-in for Google Play services' DriveFile: a file in the stand-in's local folder. See
// README.md.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public final class DriveFile {

	public static final int MODE_READ_ONLY = 1;

	/** Not called by the stand-in: a local file is read at once. */
	public interface DownloadProgressListener {

		void onProgress(long bytesDownloaded, long bytesExpected);
	}

	private final DriveId driveId;

	DriveFile(DriveId driveId) {
		this.driveId = driveId;
	}

	/** Reads the file; fails when the id names no file. Only reading is offered. */
	public PendingResult<DriveApi.DriveContentsResult> open(GoogleApiClient client, int mode,
			DownloadProgressListener listener) {
		File file = LocalDrive.locate(client, driveId);
		DriveContents read = null;
		if (file != null && file.isFile()) {
			try {
				read = new DriveContents(Files.readAllBytes(file.toPath()));
			} catch (IOException e) {
				read = null;
			}
		}
		final DriveContents contents = read;
		return new PendingResult<DriveApi.DriveContentsResult>(new DriveApi.DriveContentsResult() {
			@Override
			public Status getStatus() {
				return contents != null ? LocalDrive.SUCCESS : LocalDrive.FAILURE;
			}

			@Override
			public DriveContents getDriveContents() {
				return contents;
			}
		});
	}
}
