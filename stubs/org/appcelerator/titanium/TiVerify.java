// Stand-in for the Titanium SDK's org.appcelerator.titanium.TiVerify. The host's decrypts the
// range; this one writes no decoder and hands back the range's bytes as they stand.
package org.appcelerator.titanium;

import java.util.Arrays;

public class TiVerify
{
	public static byte[] filterDataInRange(byte[] data, int offset, int length)
	{
		return Arrays.copyOfRange(data, offset, offset + length);
	}
}
