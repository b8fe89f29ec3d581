/*
 * Describes each navigation module and history sub-folder with an id, a tag, a title string
 * resource, two drawable ids and a sub-item flag, and turns ids back into constants. The history
 * entries also define date windows. getFirstDate and getSecondDate each start from
 * BMController.getCalendar() and shift it, so a caller uses the two results as the lower and upper
 * bound of that entry's period.
 */
package com.evvovia.bookmark_manager.model.enums;

import com.evvovia.bookmark_manager.app.BMApplication;
import com.evvovia.bookmark_manager.app.BMController;
import com.ixlaro.bookmarkmanager.lite.R;

import java.util.Calendar;
import java.util.Date;

public enum ModuleType {
	BOOKMARKS(0, "bookmarks", R.string.module_bookmarks,
			R.drawable.ic_bookmarks, R.drawable.ic_bookmarks,
			false), FAVORITES(1, "favorites", R.string.module_favorites,
					R.drawable.ic_favorites, R.drawable.ic_favorites,
					false), IMPORT_EXPORT(2, "import_export",
							R.string.module_import_export,
							R.drawable.ic_import_export,
							R.drawable.ic_import_export, false), HISTORY(
									3, "history", R.string.module_history,
									R.drawable.ic_history,
									R.drawable.ic_history,
									false), TODAY(
											4, "history_today",
											R.string.history_folder_today,
											R.drawable.ic_menu_today,
											R.drawable.act_ic_menu_today, true), YESTERDAY(
													5,
													"history_yesterday",
													R.string.history_folder_yesterday,
													R.drawable.ic_menu_yesterday,
													R.drawable.act_ic_menu_yeasterday, true), EARLIER_THIS_WEEK(
															6,
															"history_week",
															R.string.history_folder_earlier_this_week,
															R.drawable.ic_menu_week,
															R.drawable.act_ic_menu_week,
															true), EARLIER_THIS_MONTH(
																	7,
																	"history_month",
																	R.string.history_folder_earlier_this_month,
																	R.drawable.ic_menu_month,
																	R.drawable.act_ic_menu_month, true), OLDER(
																			8,
																			"history_older",
																			R.string.history_folder_older,
																			R.drawable.ic_menu_older,
																			R.drawable.act_ic_menu_older, true);

	private int id;
	private String tag;
	/**
	 * Holds a string resource id. getTitle resolves it through the application context on each
	 * call.
	 */
	private int title;
	private int imageOff;
	private int imageOn;
	/**
	 * True only for TODAY through OLDER, the entries listed under HISTORY.
	 */
	private boolean isSubItem;

	ModuleType(int id, String tag, int title, int imageOff, int imageOn,
			boolean isSubItem) {
		this.id = id;
		this.tag = tag;
		this.title = title;
		this.imageOff = imageOff;
		this.imageOn = imageOn;
		this.isSubItem = isSubItem;
	}

	public int getId() {
		return id;
	}

	public String getTag() {
		return tag;
	}

	public String getTitle() {
		return BMApplication.getContext().getResources().getString(title);
	}

	public int getImageOff() {
		return imageOff;
	}

	public int getImageOn() {
		return imageOn;
	}

	public boolean isSubItem() {
		return isSubItem;
	}

	/**
	 * Unknown ids fall back to BOOKMARKS rather than null, unlike the lookup in
	 * AdditionalModuleType.
	 */
	public static ModuleType getModuleTypeById(int id) {
		ModuleType type = BOOKMARKS;

		switch (id) {
		case 0:
			type = BOOKMARKS;
			break;
		case 1:
			type = FAVORITES;
			break;
		case 2:
			type = IMPORT_EXPORT;
			break;
		case 3:
			type = HISTORY;
			break;
		case 4:
			type = TODAY;
			break;
		case 5:
			type = YESTERDAY;
			break;
		case 6:
			type = EARLIER_THIS_WEEK;
			break;
		case 7:
			type = EARLIER_THIS_MONTH;
			break;
		case 8:
			type = OLDER;
			break;
		}

		return type;
	}

	/**
	 * Returns the lower bound of the period. TODAY keeps the base calendar value, YESTERDAY moves
	 * back 1 day, and the week and month entries move back 7 and 30 days. OLDER and HISTORY jump
	 * to 1900. Types not listed, such as BOOKMARKS, return the base value unchanged.
	 */
	public static Date getFirstDate(ModuleType mt) {
		Calendar fDate = BMController.getCalendar();

		switch (mt) {
		case YESTERDAY:
			fDate.add(Calendar.DAY_OF_MONTH, -1);
			break;
		case EARLIER_THIS_WEEK:
			fDate.add(Calendar.DAY_OF_MONTH, -7);
			break;
		case EARLIER_THIS_MONTH:
			fDate.add(Calendar.DAY_OF_MONTH, -30);
			break;
		case OLDER:
		case HISTORY:
			// 1 January 1900. Only year, month and day change, not the time fields.
			fDate.set(1900, Calendar.JANUARY, 1);
			break;
		}

		return fDate.getTime();
	}

	/**
	 * Returns the upper bound that matches getFirstDate. For example, EARLIER_THIS_WEEK spans base
	 * minus 7 days to base minus 1 day, and OLDER spans 1900 to base minus 30 days. TODAY and
	 * HISTORY end one day after the base, while YESTERDAY and unlisted types return the base
	 * unchanged.
	 */
	public static Date getSecondDate(ModuleType mt) {
		Calendar sDate = BMController.getCalendar();

		switch (mt) {
		case TODAY:
		case HISTORY:
			sDate.add(Calendar.DAY_OF_MONTH, 1);
			break;
		case EARLIER_THIS_WEEK:
			sDate.add(Calendar.DAY_OF_MONTH, -1);
			break;
		case EARLIER_THIS_MONTH:
			sDate.add(Calendar.DAY_OF_MONTH, -7);
			break;
		case OLDER:
			sDate.add(Calendar.DAY_OF_MONTH, -30);
			break;
		}

		return sDate.getTime();
	}
}
