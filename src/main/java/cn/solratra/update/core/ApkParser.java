/*
 * Reads an APK archive on disk into an UpdateInfo without installing it. The hidden PackageParser
 * is reached by reflection to get the ApplicationInfo. A second Resources object is built over a
 * fresh AssetManager that points at the archive, so its icon and label resolve. The public
 * PackageManager archive lookup supplies the version. Any reflective or parse failure is printed
 * and yields null.
 */
package cn.solratra.update.core;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import cn.solratra.update.common.SystemContext;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

public final class ApkParser {
	private static Set seenPaths = new HashSet();
	public static UpdateInfo parseApk(SystemContext context,String apkPath){
		// A null context or blank path is a caller error and throws, while a missing file or a
		// name not ending in .apk, in any case, just gives null.
		if (context == null || StringUtils.isBlank(apkPath)) {
			throw new IllegalArgumentException();
		}
		File apkfile = new File(apkPath);
		if (!apkfile.exists()) {
			return null;
		}
		if (!apkPath.toLowerCase().endsWith(".apk")) {
			return null;
		}

		try {
			Class<?> pkgParserCls = Class.forName("android.content.pm.PackageParser");
			Object pkgParser = pkgParserCls.getConstructor().newInstance();

			DisplayMetrics dm = new DisplayMetrics();
			dm.setToDefaults();

			// parsePackage runs with flags 0. A null package or null applicationInfo means the
			// archive could not be read, so null is returned.
			Object pkgParserPkg = pkgParserCls.getDeclaredMethod("parsePackage", File.class, int.class).invoke(pkgParser, new File(apkPath), 0);
			if (pkgParserPkg == null) {
				return null;
			}

			Field appInfoFld = pkgParserPkg.getClass().getDeclaredField("applicationInfo");
			if (appInfoFld.get(pkgParserPkg) == null) {
				return null;
			}
			ApplicationInfo info = (ApplicationInfo)appInfoFld.get(pkgParserPkg);
			Class<?> assetMagCls = Class.forName("android.content.res.AssetManager");
			Object assetMag = assetMagCls.newInstance();
			assetMagCls.getDeclaredMethod("addAssetPath", String.class).invoke(assetMag, apkPath);
			Resources res = context.getContext().getResources();
			// The constructor is found from the runtime classes of the host's display metrics and
			// configuration. The ids in info.icon and info.labelRes then resolve against the
			// archive's own AssetManager, not the host app's resources.
			Constructor<Resources> cs = Resources.class.getConstructor(new Class[] { assetMag.getClass(), res.getDisplayMetrics().getClass(), res.getConfiguration().getClass() });
			Resources rs = cs.newInstance(new Object[] { assetMag, res.getDisplayMetrics(), res.getConfiguration() });
			UpdateInfo ui = new UpdateInfo();
			if (info != null) {
				if (info.icon != 0) {
					ui.setIcon(rs.getDrawable(info.icon));
				}
				String pkgName = info.packageName;
				ui.setPackageName(pkgName);
				ui.setFile(apkfile);
				ui.setFileName(apkfile.getName());
				ui.setFileSize(apkfile.length());
				ui.setPath(apkPath);
				// A zero labelRes means there is no label resource, so the package name is used as
				// the app name.
				if (info.labelRes != 0) {
					ui.setAppName(rs.getText(info.labelRes).toString());
				} else {
					ui.setAppName(pkgName);
				}

				PackageManager pm = context.getPackageManager();
				PackageInfo pi = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
				// If the archive lookup fails, versionName and versionCode keep their defaults, an
				// empty string and 0.
				if (pi != null) {
					ui.setVersionName(pi.versionName);
					ui.setVersionCode(pi.versionCode);				
				}
				return ui;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

}
