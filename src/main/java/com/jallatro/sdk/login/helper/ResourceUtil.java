/*
 * Looks up resource IDs by name at runtime with Resources.getIdentifier, searching only the
 * Context's own package. Each method fixes one resource type, such as layout, dimen, drawable,
 * anim, id, string, color or raw. A name that matches nothing returns 0 instead of throwing, so
 * callers must check for 0 before using the ID. A null Context makes the first call on it throw
 * NullPointerException.
 */
package com.jallatro.sdk.login.helper;

import android.content.Context;
import android.content.res.Resources;

public class ResourceUtil {
	public static int getLayoutResId(Context context, String resourceName) {
		Resources resources = context.getResources();
		String packageName = context.getPackageName();
		// The name is the bare resource name; for example, "main" looks up the layout resource
		// named main in the app package.
		return resources.getIdentifier(resourceName, "layout", packageName);
	}
	
	public static int getDimensResId(Context context, String resourceName) {
		Resources resources = context.getResources();
		String packageName = context.getPackageName();
		return resources.getIdentifier(resourceName, "dimen", packageName);
	}
	
	public static int getDrawableResId(Context context, String resourceName) {
		Resources resources = context.getResources();
		String packageName = context.getPackageName();
		return resources.getIdentifier(resourceName, "drawable", packageName);
	}
	
	public static int getAnimResId(Context context, String resourceName) {
		Resources resources = context.getResources();
		String packageName = context.getPackageName();
		return resources.getIdentifier(resourceName, "anim", packageName);
	}
	
	/**
	 * Uses the "id" type, so this resolves view IDs declared with @+id, not other resource kinds.
	 */
	public static int getIdsResId(Context context, String resourceName) {
		Resources resources = context.getResources();
		String packageName = context.getPackageName();
		return resources.getIdentifier(resourceName, "id", packageName);
	}
	
	public static int getStringResId(Context context, String resourceName) {
		Resources resources = context.getResources();
		String packageName = context.getPackageName();
		return resources.getIdentifier(resourceName, "string", packageName);
	}
	
	public static int getColorResId(Context context, String resourceName) {
		Resources resources = context.getResources();
		String packageName = context.getPackageName();
		return resources.getIdentifier(resourceName, "color", packageName);
	}
	
	/**
	 * Raw resources are looked up by file name without its extension.
	 */
	public static int getRawResId(Context context, String resourceName) {
		Resources resources = context.getResources();
		String packageName = context.getPackageName();
		return resources.getIdentifier(resourceName, "raw", packageName);
	}
	
}
