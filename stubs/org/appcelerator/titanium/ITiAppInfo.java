// Stand-in for the Titanium SDK's org.appcelerator.titanium.ITiAppInfo: only the deploy type.
package org.appcelerator.titanium;

public interface ITiAppInfo
{
	String getDeployType();
}
