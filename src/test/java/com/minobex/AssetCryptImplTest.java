/*
 * Checks that AssetCryptImpl, created while a production TiApplication exists, returns whole-range
 * strings for the listed paths and null for other paths. JUnit builds a new test object for each
 * test, so startProduction runs once per test and replaces the shared TiApplication instance.
 */
package com.minobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.appcelerator.kroll.util.KrollAssetHelper;
import org.appcelerator.titanium.TiApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AssetCryptImplTest
{
	// As the host runs it: a production application, no debugger attached
	private final KrollAssetHelper.AssetCrypt assetCrypt = startProduction();

	private static KrollAssetHelper.AssetCrypt startProduction()
	{
		// Registers itself as the static instance that getInstance returns, with a deploy type of
		// "production".
		new TiApplication(() -> "production");
		return new AssetCryptImpl();
	}

	@Test
	public void listedPathsGiveTheirWholeRange()
	{
		assertEquals(0x30, assetCrypt.readAsset("alloy/CFG.js").length());
		assertEquals(0x1AB50, assetCrypt.readAsset("app.js").length());
		assertEquals(0x1530, assetCrypt.readAsset("alloy/models/Topics_model copy.js").length());
		assertEquals(0x300, assetCrypt.readAsset("_app_props_.json").length());
	}

	@Test
	public void pathsOutsideTheExactLookupGiveNull()
	{
		assertNull(assetCrypt.readAsset("nope.js"));
		// Differs from "app.js" only in case, so the lookup is case sensitive.
		assertNull(assetCrypt.readAsset("App.js"));
		assertNull(assetCrypt.readAsset(""));
	}
}
