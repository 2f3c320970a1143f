// Stand-in for the Titanium SDK's org.appcelerator.titanium.TiApplication: the running
// application, created with its app info as the host does.
package org.appcelerator.titanium;

public class TiApplication
{
	private static TiApplication instance;
	private final ITiAppInfo appInfo;

	public TiApplication(ITiAppInfo appInfo)
	{
		this.appInfo = appInfo;
		instance = this;
	}

	public static TiApplication getInstance()
	{
		return instance;
	}

	public ITiAppInfo getAppInfo()
	{
		return appInfo;
	}
}
