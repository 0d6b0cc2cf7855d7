/*
 * Resolves resource IDs by name through Resources.getIdentifier in the Context's package, like
 * ResourceUtil but with strict failure rules. getResId takes the type name as a string, while the
 * other methods each fix one type, including style, which ResourceUtil lacks. A null Context
 * returns 0 at once, while a name that resolves to nothing throws IllegalArgumentException, so a
 * returned 0 can only mean a null Context.
 */
package com.jallatro.sdk.login.helper;

import android.content.Context;
import android.content.res.Resources;

public class ResourceUtils {
	/**
	 * resourceTypeName must be a type name that getIdentifier accepts, such as "layout" or
	 * "drawable"; for example, getResId(ctx, "string", "app_name") matches getStringResId(ctx,
	 * "app_name").
	 */
	public static int getResId(Context context, String resourceTypeName,
			String resourceName) {
		// A null Context gives 0 instead of an exception, unlike ResourceUtil, where it throws
		// NullPointerException.
		if (null == context) {
			return 0;
		}
		Resources resources = context.getResources();
		String packageName = context.getPackageName();
		int resId = resources.getIdentifier(resourceName, resourceTypeName,
				packageName);
		// getIdentifier gives 0 for no match; the exception text names the resource, its type and
		// the package so the failing lookup can be found from the log.
		if (resId == 0) {
			throw new IllegalArgumentException("resourceName : " + resourceName
					+ ", resourceTypeName : " + resourceTypeName
					+ ", packageName : " + packageName);
		}
		return resId;
	}

	public static int getLayoutResId(Context context, String resourceName) {
		if (null == context) {
			return 0;
		}
		Resources resources = context.getResources();
		String packageName = context.getPackageName();
		int resId = resources.getIdentifier(resourceName, "layout",
				packageName);
		if (resId == 0) {
			throw new IllegalArgumentException("resourceName : " + resourceName
					+ ", resourceTypeName : " + "layout" + ", packageName : "
					+ packageName);
		}
		return resId;
	}

	public static int getDimensResId(Context context, String resourceName) {
		if (null == context) {
			return 0;
		}
		Resources resources = context.getResources();
		String packageName = context.getPackageName();
		int resId = resources
				.getIdentifier(resourceName, "dimen", packageName);
		if (resId == 0) {
			throw new IllegalArgumentException("resourceName : " + resourceName
					+ ", resourceTypeName : " + "dimen" + ", packageName : "
					+ packageName);
		}
		return resId;
	}

	public static int getDrawableResId(Context context, String resourceName) {
		if (null == context) {
			return 0;
		}
		Resources resources = context.getResources();
		String packageName = context.getPackageName();
		int resId = resources.getIdentifier(resourceName, "drawable",
				packageName);
		if (resId == 0) {
			throw new IllegalArgumentException("resourceName : " + resourceName
					+ ", resourceTypeName : " + "drawable" + ", packageName : "
					+ packageName);
		}
		return resId;
	}

	public static int getAnimResId(Context context, String resourceName) {
		if (null == context) {
			return 0;
		}
		Resources resources = context.getResources();
		String packageName = context.getPackageName();
		int resId = resources.getIdentifier(resourceName, "anim", packageName);
		if (resId == 0) {
			throw new IllegalArgumentException("resourceName : " + resourceName
					+ ", resourceTypeName : " + "anim" + ", packageName : "
					+ packageName);
		}
		return resId;
	}

	public static int getIdsResId(Context context, String resourceName) {
		if (null == context) {
			return 0;
		}
		Resources resources = context.getResources();
		String packageName = context.getPackageName();
		int resId = resources.getIdentifier(resourceName, "id", packageName);
		if (resId == 0) {
			throw new IllegalArgumentException("resourceName : " + resourceName
					+ ", resourceTypeName : " + "id" + ", packageName : "
					+ packageName);
		}
		return resId;
	}

	public static int getStringResId(Context context, String resourceName) {
		if (null == context) {
			return 0;
		}
		Resources resources = context.getResources();
		String packageName = context.getPackageName();
		int resId = resources
				.getIdentifier(resourceName, "string", packageName);
		if (resId == 0) {
			throw new IllegalArgumentException("resourceName : " + resourceName
					+ ", resourceTypeName : " + "string" + ", packageName : "
					+ packageName);
		}
		return resId;
	}

	public static int getColorResId(Context context, String resourceName) {
		if (null == context) {
			return 0;
		}
		Resources resources = context.getResources();
		String packageName = context.getPackageName();
		int resId = resources
				.getIdentifier(resourceName, "color", packageName);
		if (resId == 0) {
			throw new IllegalArgumentException("resourceName : " + resourceName
					+ ", resourceTypeName : " + "color" + ", packageName : "
					+ packageName);
		}
		return resId;
	}

	/**
	 * Style lookups follow the same rules: 0 for a null Context, and an exception when the name is
	 * unknown.
	 */
	public static int getStyleResId(Context context, String resourceName) {
		if (null == context) {
			return 0;
		}
		Resources resources = context.getResources();
		String packageName = context.getPackageName();
		int resId = resources.getIdentifier(resourceName, "style", packageName);
		if (resId == 0) {
			throw new IllegalArgumentException("resourceName : " + resourceName
					+ ", resourceTypeName : " + "style" + ", packageName : "
					+ packageName);
		}
		return resId;
	}
}
