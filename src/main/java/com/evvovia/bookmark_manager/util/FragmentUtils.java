package com.evvovia.bookmark_manager.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.evvovia.bookmark_manager.app.BMModel;
import com.evvovia.bookmark_manager.fragment.MBookmarksFragment;
import com.evvovia.bookmark_manager.fragment.MCopyOrMoveFragment;
import com.evvovia.bookmark_manager.fragment.MDescriptionFragment;
import com.evvovia.bookmark_manager.fragment.MExportFragment;
import com.evvovia.bookmark_manager.fragment.MFavoritesFragment;
import com.evvovia.bookmark_manager.fragment.MHistoryFragment;
import com.evvovia.bookmark_manager.fragment.MImportExportFragment;
import com.evvovia.bookmark_manager.fragment.MImportFragment;
import com.evvovia.bookmark_manager.fragment.MImportGoogleDriveFragment;
import com.evvovia.bookmark_manager.model.enums.AdditionalModuleType;
import com.evvovia.bookmark_manager.model.enums.ModuleType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Used for dealing with fragments(their switching, searching, creating etc.)
 * 
 */
public class FragmentUtils {
	/**
	 * Create right list fragment for current
	 * list(mBookmarksFragment, mHistoryFragment etc.)
	 * 
	 * @param type
	 *          - module type
	 * @return created fragment for current list(mBookmarksFragment,
	 *         mHistoryFragment etc.)
	 */
	private static Fragment getListFragmentByType(ModuleType type) {
		// Returns null for any type not listed below.
		Fragment fr = null;
		// Every history period type shares one fragment class, and each call builds a new
		// instance.
		switch (type) {
		case BOOKMARKS:
			fr = new MBookmarksFragment();
			break;
		case IMPORT_EXPORT:
			fr = new MImportExportFragment();
			break;
		case FAVORITES:
			fr = new MFavoritesFragment();
			break;
		case HISTORY:
		case TODAY:
		case YESTERDAY:
		case EARLIER_THIS_WEEK:
		case EARLIER_THIS_MONTH:
		case OLDER:
			fr = new MHistoryFragment();
			break;
		default:
			break;
		}
		return fr;
	}

	/**
	 * Create right base fragment for current
	 * list(mImportFragment
	 * , mExportFragment etc.)
	 * 
	 * @param type
	 *          - module type
	 * @return created fragment for current list(mImportFragment,
	 *         mExportFragment etc.)
	 */
	private static Fragment getBaseFragmentByType(AdditionalModuleType type) {
		// Returns null for any type not listed below.
		Fragment fr = null;
		switch (type) {
		case DESCRIPTION:
			fr = new MDescriptionFragment();
			break;
		case IMPORT:
			fr = new MImportFragment();
			break;
		case EXPORT:
			fr = new MExportFragment();
			break;
		case MOVE_COPY:
			fr = new MCopyOrMoveFragment();
			break;
		case IMPORT_GOODLE:
			fr = new MImportGoogleDriveFragment();
			break;
		default:
			break;
		}
		return fr;
	}

	/**
	 * Create and show right list fragment for current
	 * list(mBookmarksFragment, mHistoryFragment etc.)
	 * 
	 * @param frActivity
	 *          - activity for which will work
	 * @param layoutId
	 *          - id of layout(frame layout) where the fragment will be put
	 * @param moduleType
	 *          - module type
	 * @return created fragment for current list(mBookmarksFragment,
	 *         mHistoryFragment etc.)
	 */
	public static Fragment showFragment(FragmentActivity frActivity, int layoutId,
			ModuleType moduleType) {
		Fragment fragment = null;
		FragmentManager fm = frActivity.getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// The model's current module changes at once, while the fragment is only attached when the
		// transaction runs.
		BMModel.getInstance().setCurrentModuleType(moduleType);
		fm.findFragmentByTag(moduleType.getTag());
		// A new fragment is always built here, unlike the AdditionalModuleType overload, which
		// reuses a fragment found by tag.
		fragment = getListFragmentByType(moduleType);
		// The module tag is used both as the fragment tag, for later findFragmentByTag lookups,
		// and as the bread-crumb title.
		transaction
				.replace(layoutId, fragment, moduleType.getTag())
				.setBreadCrumbShortTitle(moduleType.getTag());
		// commit() only schedules the transaction on the main thread, so the fragment is not
		// attached yet when this returns. It is not added to the back stack.
		transaction.commit();
		return fragment;
	}

	/**
	 * Find and show(or create) right base fragment for current list(mImportFragment
	 * , mExportFragment etc.)
	 * 
	 * @param frActivity
	 *          - activity for which will work
	 * @param layoutId
	 *          - id of layout(frame layout) where the fragment will be put
	 * @param moduleType
	 *          - module type
	 * @param args
	 *          - additional arguments for a newly created fragment
	 * @return found/created fragment for current list(mImportFragment,
	 *         mExportFragment etc.)
	 */
	public static Fragment showFragment(FragmentActivity frActivity, int layoutId,
			AdditionalModuleType moduleType, Bundle args) {
		Fragment fragment = null;
		FragmentManager fm = frActivity.getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// An existing fragment with this tag is reused. args are applied only to a newly built
		// fragment and are ignored for a reused one.
		fragment = fm.findFragmentByTag(moduleType.getTag());
		if (fragment == null) {
			fragment = getBaseFragmentByType(moduleType);
			if (args != null) {
				fragment.setArguments(args);
			}
		}

		transaction
				.replace(layoutId, fragment, moduleType.getTag())
				.setBreadCrumbShortTitle(moduleType.getTag());
		transaction.commit();
		return fragment;
	}

	/**
	 * Creating of new fragment for current moduleType(mImportFragment,
	 * mExportFragment etc.) and show if on screen
	 * 
	 * @param frActivity
	 *          - activity for which will work
	 * @param layoutId
	 *          - id of layout(frame layout) where the fragment will be put
	 * @param moduleType
	 *          - module type
	 * @param args
	 *          - additional arguments for fragment
	 * @return Created fragment for current list(mImportFragment, mExportFragment
	 *         etc.)
	 */
	public static Fragment showNewFragment(FragmentActivity frActivity,
			int layoutId, AdditionalModuleType moduleType, Bundle args) {
		Fragment fragment = null;
		FragmentManager fm = frActivity.getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// Always builds a new instance, so replace drops any existing fragment with the same tag
		// together with its state.
		fragment = getBaseFragmentByType(moduleType);
		if (args != null) {
			fragment.setArguments(args);
		}
		transaction
				.replace(layoutId, fragment, moduleType.getTag())
				.setBreadCrumbShortTitle(moduleType.getTag());
		transaction.commit();
		return fragment;
	}

	/**
	 * Clears the backstack for current activity
	 * 
	 * @param frActivity
	 *          - current activity
	 */
	public static void clearBackStack(FragmentActivity frActivity) {
		FragmentManager fm = frActivity.getSupportFragmentManager();

		// each pop lowers the entry count, so take it once
		int count = fm.getBackStackEntryCount();
		// popBackStackImmediate finishes each pop before returning, so the back stack is empty
		// after the loop.
		for (int i = 0; i < count; i++) {
			fm.popBackStackImmediate();
		}
	}

	/**
	 * Getting of all module types that we need for drawer elements
	 * 
	 * @return all module types that we need for drawer elements
	 */
	public static Collection<ModuleType> getDrawerModules() {
		// Returned in insertion order, so adding or moving an entry shifts the index of every
		// entry after it.
		List<ModuleType> modules = new ArrayList<ModuleType>();
		modules.add(ModuleType.BOOKMARKS);
		modules.add(ModuleType.FAVORITES);
		modules.add(ModuleType.HISTORY);
		modules.add(ModuleType.TODAY);
		modules.add(ModuleType.YESTERDAY);
		modules.add(ModuleType.EARLIER_THIS_WEEK);
		modules.add(ModuleType.EARLIER_THIS_MONTH);
		modules.add(ModuleType.OLDER);
		modules.add(ModuleType.IMPORT_EXPORT);
		return modules;
	}
}
