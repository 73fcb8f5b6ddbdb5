/*
 * Exposes the generated resource groups as static instances, so code reads IDs as, for example,
 * ResourceHandles.strings.theme_dl_error.
 */
package com.elbelix.res;

import com.cydemex.flashlockscreen.theme.haizei.R;

public final class ResourceHandles {
	  public static final R.attr attrs = new R.attr();
	  public static final R.dimen dimens = new R.dimen();
	  public static final R.drawable drawables = new R.drawable();
	  public static final R.layout layouts = new R.layout();
	  public static final R.id ids = new R.id();
	  public static final R.string strings = new R.string();
}
