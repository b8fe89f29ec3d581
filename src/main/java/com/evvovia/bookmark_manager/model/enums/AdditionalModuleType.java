/*
 * Maps each extra screen (description, copy or move, import, export, Google import) to a numeric
 * id and a string tag, and maps an id back to its constant.
 */
package com.evvovia.bookmark_manager.model.enums;

public enum AdditionalModuleType {
	DESCRIPTION(100, "description"), MOVE_COPY(101, "copyOrMove"), IMPORT(
			103, "import"), EXPORT(104, "export"), IMPORT_GOODLE(105,
			"import_google");

	private int id;
	private String tag;

	AdditionalModuleType(int id, String tag) {
		this.id = id;
		this.tag = tag;
	}

	public int getId() {
		return id;
	}

	public String getTag() {
		return tag;
	}

	/**
	 * Returns null for any id not listed, including 102, which no constant uses.
	 */
	public static AdditionalModuleType getAdditionalModuleTypeById(int id) {
		AdditionalModuleType type = null;

		switch (id) {
		case 100:
			type = DESCRIPTION;
			break;
		case 101:
			type = MOVE_COPY;
			break;
		case 103:
			type = IMPORT;
			break;
		case 104:
			type = EXPORT;
			break;
		case 105:
			type = IMPORT_GOODLE;
			break;

		}

		return type;
	}
}
