// Stand-in for the Titanium SDK's org.appcelerator.kroll.util.KrollAssetHelper: only the
// AssetCrypt interface that the app's asset store implements.
package org.appcelerator.kroll.util;

public class KrollAssetHelper
{
	public interface AssetCrypt
	{
		String readAsset(String path);
	}
}
