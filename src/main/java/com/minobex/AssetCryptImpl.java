/*
 * Serves the app's bundled scripts and properties file to the Titanium runtime, which asks for
 * them by path through the KrollAssetHelper.AssetCrypt interface. At class load, one large byte
 * array is built from a string, and a fixed table maps each asset path to an offset and length
 * inside that array. readAsset looks the path up, passes the matching slice to TiVerify's
 * filterDataInRange by reflection, and turns the returned bytes into a String. The array and table
 * are static, built once and shared by every instance. In a production deploy with a debugger
 * attached, readAsset ends the process before any lookup.
 */
package com.minobex;

import android.os.Debug;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.appcelerator.kroll.common.Log;
import org.appcelerator.kroll.util.KrollAssetHelper;
import org.appcelerator.titanium.TiApplication;

/**
 * Stateless apart from the static array and table, so one instance can serve any number of reads;
 * readAsset is the only entry point.
 */
public class AssetCryptImpl implements KrollAssetHelper.AssetCrypt
{
	/**
	 * Marks where one asset sits in assetsBytes: bytes offset through offset + length - 1. Nothing
	 * checks that a range fits inside the array; the table and the array length have to agree.
	 */
	private static class Range
	{
		int offset;
		int length;
		
		public Range(int offset, int length)
		{
			this.offset = offset;
			this.length = length;
		}
	}
	/**
	 * Log tag shared by the debugger check and the reflection failure path.
	 */
	private static final String TAG = "AssetCryptImpl";

	/**
	 * Static fields initialise in textual order, so this array exists before the table below.
	 * ISO-8859-1 turns each char up to 0xFF into exactly one byte, so char positions in the string
	 * and byte positions in the array line up. The offsets in the table index into this array.
	 */
	private static final byte[] assetsBytes = Charset.forName("ISO-8859-1").encode(initAssetsBytes()).array();
	/**
	 * Wrapped as unmodifiable by initAssets, so later code cannot add, remove or replace entries.
	 */
	private static final Map<String, Range> assets = initAssets();

	/**
	 * Builds the path-to-range table. Keys are matched exactly as readAsset receives them:
	 * case-sensitive, with no leading slash or normalisation, so any other spelling of a path
	 * misses and yields null.
	 */
	private static Map<String, Range> initAssets()
	{
		HashMap<String, Range> _assets = new HashMap<String, Range>();
		// Ranges are packed back to back. This one covers 0x0 to 0x2F, and the next starts at 0x0
		// + 0x30 = 0x30. That entry runs to 0x30 + 0x680 = 0x6B0, which is where alloy.js begins.
		_assets.put("alloy/CFG.js", new Range(0x0, 0x30));
		_assets.put("alloy/animation.js", new Range(0x30, 0x680));
		_assets.put("alloy.js", new Range(0x6B0, 0x19A0));
		_assets.put("app.js", new Range(0x2050, 0x1AB50));
		_assets.put("gcm.js", new Range(0x1CBA0, 0x540));
		_assets.put("libraries/cachedImageView.js", new Range(0x1D0E0, 0x230));
		_assets.put("libraries/httpClient.js", new Range(0x1D310, 0x2D0));
		_assets.put("reporter.js", new Range(0x1D5E0, 0x8F0));
		_assets.put("alloy/backbone.js", new Range(0x1DED0, 0x4020));
		_assets.put("alloy/constants.js", new Range(0x21EF0, 0x1430));
		_assets.put("alloy/controllers/BaseController.js", new Range(0x23320, 0x720));
		_assets.put("alloy/controllers/aboutus.js", new Range(0x23A40, 0xDF0));
		_assets.put("alloy/controllers/advert.js", new Range(0x24830, 0x6B0));
		_assets.put("alloy/controllers/badgelist.js", new Range(0x24EE0, 0x4F0));
		_assets.put("alloy/controllers/bottomnav.js", new Range(0x253D0, 0xC10));
		_assets.put("alloy/controllers/challengegameover.js", new Range(0x25FE0, 0x1720));
		_assets.put("alloy/controllers/challengehome.js", new Range(0x27700, 0xF80));
		_assets.put("alloy/controllers/challengetype.js", new Range(0x28680, 0xDA0));
		_assets.put("alloy/controllers/chooseyourtopicsorplay.js", new Range(0x29420, 0xD50));
		_assets.put("alloy/controllers/factoid.js", new Range(0x2A170, 0x630));
		_assets.put("alloy/controllers/findopponent.js", new Range(0x2A7A0, 0x1130));
		_assets.put("alloy/controllers/forgetpassword.js", new Range(0x2B8D0, 0xDC0));
		_assets.put("alloy/controllers/gamehome.js", new Range(0x2C690, 0x1B60));
		_assets.put("alloy/controllers/gameover.js", new Range(0x2E1F0, 0x16D0));
		_assets.put("alloy/controllers/games.js", new Range(0x2F8C0, 0x2110));
		_assets.put("alloy/controllers/gameshelp.js", new Range(0x319D0, 0xB20));
		_assets.put("alloy/controllers/getready.js", new Range(0x324F0, 0x1060));
		_assets.put("alloy/controllers/header.js", new Range(0x33550, 0xC00));
		_assets.put("alloy/controllers/home.js", new Range(0x34150, 0x1710));
		_assets.put("alloy/controllers/inarowfirst.js", new Range(0x35860, 0x1410));
		_assets.put("alloy/controllers/index.js", new Range(0x36C70, 0x320));
		_assets.put("alloy/controllers/login.js", new Range(0x36F90, 0xDF0));
		_assets.put("alloy/controllers/mainhome.js", new Range(0x37D80, 0x220));
		_assets.put("alloy/controllers/moneywinners.js", new Range(0x37FA0, 0x500));
		_assets.put("alloy/controllers/myprofile.js", new Range(0x384A0, 0x1400));
		_assets.put("alloy/controllers/mystats.js", new Range(0x398A0, 0x840));
		_assets.put("alloy/controllers/navigation.js", new Range(0x3A0E0, 0x2E40));
		_assets.put("alloy/controllers/newtopics.js", new Range(0x3CF20, 0x4F0));
		_assets.put("alloy/controllers/opacitywait.js", new Range(0x3D410, 0x3A0));
		_assets.put("alloy/controllers/paypalupdate.js", new Range(0x3D7B0, 0xCA0));
		_assets.put("alloy/controllers/register.js", new Range(0x3E450, 0x2860));
		_assets.put("alloy/controllers/rightmenu.js", new Range(0x40CB0, 0x1E10));
		_assets.put("alloy/controllers/searchopponent.js", new Range(0x42AC0, 0x760));
		_assets.put("alloy/controllers/selectavatar.js", new Range(0x43220, 0x8D0));
		_assets.put("alloy/controllers/settings.js", new Range(0x43AF0, 0x2710));
		_assets.put("alloy/controllers/shareyouropinion.js", new Range(0x46200, 0xC90));
		_assets.put("alloy/controllers/socketlog.js", new Range(0x46E90, 0x500));
		_assets.put("alloy/controllers/statscompare.js", new Range(0x47390, 0x750));
		_assets.put("alloy/controllers/statsnav.js", new Range(0x47AE0, 0x1A00));
		_assets.put("alloy/controllers/survey.js", new Range(0x494E0, 0x8B0));
		_assets.put("alloy/controllers/terms.js", new Range(0x49D90, 0x9D0));
		_assets.put("alloy/controllers/topics.js", new Range(0x4A760, 0x4C0));
		_assets.put("alloy/controllers/topicsmix.js", new Range(0x4AC20, 0x4D0));
		_assets.put("alloy/controllers/urtwocentgameover.js", new Range(0x4B0F0, 0xEF0));
		_assets.put("alloy/controllers/wallet.js", new Range(0x4BFE0, 0x450));
		_assets.put("alloy/controllers/whoami.js", new Range(0x4C430, 0x500));
		_assets.put("alloy/controllers/whoamigameover.js", new Range(0x4C930, 0xF00));
		_assets.put("alloy/controllers/winners.js", new Range(0x4D830, 0x480));
		_assets.put("alloy/controllers/yourtwocent.js", new Range(0x4DCB0, 0x510));
		_assets.put("alloy/models/Badgelist_model.js", new Range(0x4E1C0, 0x630));
		_assets.put("alloy/models/Challengehome_model.js", new Range(0x4E7F0, 0x1A30));
		_assets.put("alloy/models/Compare_model.js", new Range(0x50220, 0x8F0));
		_assets.put("alloy/models/Factoid_model.js", new Range(0x50B10, 0xF70));
		_assets.put("alloy/models/Findopponent_model.js", new Range(0x51A80, 0x1990));
		_assets.put("alloy/models/Getready_model.js", new Range(0x53410, 0x1800));
		_assets.put("alloy/models/Moneywinners_model.js", new Range(0x54C10, 0x980));
		_assets.put("alloy/models/Mystats_model.js", new Range(0x55590, 0x8E0));
		_assets.put("alloy/models/Newtopics_model.js", new Range(0x55E70, 0x2E30));
		_assets.put("alloy/models/Searchopponent_model.js", new Range(0x58CA0, 0x8A0));
		_assets.put("alloy/models/Settings_model.js", new Range(0x59540, 0x4F0));
		_assets.put("alloy/models/Socketio.js", new Range(0x59A30, 0x5380));
		_assets.put("alloy/models/Survey_model.js", new Range(0x5EDB0, 0x35B0));
		_assets.put("alloy/models/Topics_mix_model.js", new Range(0x62360, 0x4F0));
		_assets.put("alloy/models/Topics_model copy.js", new Range(0x62850, 0x1530));
		_assets.put("alloy/models/Topics_model.js", new Range(0x63D80, 0x1490));
		_assets.put("alloy/models/Wallet_model.js", new Range(0x65210, 0x18E0));
		_assets.put("alloy/models/Whoami_model.js", new Range(0x66AF0, 0x1590));
		_assets.put("alloy/models/Winners_model.js", new Range(0x68080, 0x1000));
		_assets.put("alloy/styles/aboutus.js", new Range(0x69080, 0x1170));
		_assets.put("alloy/styles/advert.js", new Range(0x6A1F0, 0xE10));
		_assets.put("alloy/styles/badgelist.js", new Range(0x6B000, 0xD40));
		_assets.put("alloy/styles/bottomnav.js", new Range(0x6BD40, 0xDF0));
		_assets.put("alloy/styles/challengegameover.js", new Range(0x6CB30, 0xD50));
		_assets.put("alloy/styles/challengehome.js", new Range(0x6D880, 0xD50));
		_assets.put("alloy/styles/challengetype.js", new Range(0x6E5D0, 0x1080));
		_assets.put("alloy/styles/chooseyourtopicsorplay.js", new Range(0x6F650, 0x1000));
		_assets.put("alloy/styles/factoid.js", new Range(0x70650, 0xD40));
		_assets.put("alloy/styles/findopponent.js", new Range(0x71390, 0xF10));
		_assets.put("alloy/styles/forgetpassword.js", new Range(0x722A0, 0x10E0));
		_assets.put("alloy/styles/gamehome.js", new Range(0x73380, 0xD10));
		_assets.put("alloy/styles/gameover.js", new Range(0x74090, 0xDD0));
		_assets.put("alloy/styles/games.js", new Range(0x74E60, 0x1640));
		_assets.put("alloy/styles/gameshelp.js", new Range(0x764A0, 0xD30));
		_assets.put("alloy/styles/getready.js", new Range(0x771D0, 0xDB0));
		_assets.put("alloy/styles/header.js", new Range(0x77F80, 0xF80));
		_assets.put("alloy/styles/home.js", new Range(0x78F00, 0x1690));
		_assets.put("alloy/styles/inarowfirst.js", new Range(0x7A590, 0x13D0));
		_assets.put("alloy/styles/index.js", new Range(0x7B960, 0xCE0));
		_assets.put("alloy/styles/login.js", new Range(0x7C640, 0x1050));
		_assets.put("alloy/styles/mainhome.js", new Range(0x7D690, 0xCE0));
		_assets.put("alloy/styles/moneywinners.js", new Range(0x7E370, 0xD40));
		_assets.put("alloy/styles/myprofile.js", new Range(0x7F0B0, 0x1150));
		_assets.put("alloy/styles/mystats.js", new Range(0x80200, 0xF50));
		_assets.put("alloy/styles/navigation.js", new Range(0x81150, 0xCE0));
		_assets.put("alloy/styles/newtopics.js", new Range(0x81E30, 0xD40));
		_assets.put("alloy/styles/opacitywait.js", new Range(0x82B70, 0xDB0));
		_assets.put("alloy/styles/paypalupdate.js", new Range(0x83920, 0x1070));
		_assets.put("alloy/styles/register.js", new Range(0x84990, 0x1A60));
		_assets.put("alloy/styles/rightmenu.js", new Range(0x863F0, 0xFF0));
		_assets.put("alloy/styles/searchopponent.js", new Range(0x873E0, 0xD50));
		_assets.put("alloy/styles/selectavatar.js", new Range(0x88130, 0xDD0));
		_assets.put("alloy/styles/settings.js", new Range(0x88F00, 0x1840));
		_assets.put("alloy/styles/shareyouropinion.js", new Range(0x8A740, 0x1150));
		_assets.put("alloy/styles/socketlog.js", new Range(0x8B890, 0xDE0));
		_assets.put("alloy/styles/statscompare.js", new Range(0x8C670, 0xD40));
		_assets.put("alloy/styles/statsnav.js", new Range(0x8D3B0, 0x1520));
		_assets.put("alloy/styles/survey.js", new Range(0x8E8D0, 0xCE0));
		_assets.put("alloy/styles/terms.js", new Range(0x8F5B0, 0xE70));
		_assets.put("alloy/styles/topics.js", new Range(0x90420, 0xDA0));
		_assets.put("alloy/styles/topicsmix.js", new Range(0x911C0, 0xCE0));
		_assets.put("alloy/styles/urtwocentgameover.js", new Range(0x91EA0, 0x1380));
		_assets.put("alloy/styles/wallet.js", new Range(0x93220, 0xDC0));
		_assets.put("alloy/styles/whoami.js", new Range(0x93FE0, 0xD40));
		_assets.put("alloy/styles/whoamigameover.js", new Range(0x94D20, 0x1230));
		_assets.put("alloy/styles/winners.js", new Range(0x95F50, 0xD40));
		_assets.put("alloy/styles/yourtwocent.js", new Range(0x96C90, 0xD40));
		_assets.put("alloy/sync/localStorage.js", new Range(0x979D0, 0x450));
		_assets.put("alloy/sync/properties.js", new Range(0x97E20, 0x450));
		_assets.put("alloy/sync/sql.js", new Range(0x98270, 0x1C90));
		_assets.put("alloy/underscore.js", new Range(0x99F00, 0x34B0));
		_assets.put("alloy/widget.js", new Range(0x9D3B0, 0x320));
		_assets.put("com.alcoapps.socialshare.js", new Range(0x9D6D0, 0x190));
		_assets.put("ti.cloud.js", new Range(0x9D860, 0x6D90));
		// Last range: 0xA45F0 + 0x300 = 0xA48F0, which is exactly the length of the string built
		// in initAssetsBytes. Adding or resizing an entry means growing that length to match.
		_assets.put("_app_props_.json", new Range(0xA45F0, 0x300));
		// HashMap.put replaces on a repeated key, so a path listed twice would keep only its later
		// range.
		return Collections.unmodifiableMap(_assets);
	}

	// The app's build embeds its encrypted scripts here. They are not in this source, so the
	// block is blank at its full length.
	private static String initAssetsBytes()
	{
		// 0xA48F0 chars encode to the same number of bytes, matching the end of the last range in
		// the table.
		return new String(new char[0xA48F0]);
	}

	@Override
	public String readAsset(String path)
	{
		// A production build exits when a debugger is attached
		TiApplication app = TiApplication.getInstance();
		// The check is skipped when no TiApplication instance exists yet, and it runs on every
		// call, not once. The deploy type must equal "production" exactly; any other value, or no
		// debugger, lets the read go ahead.
		if (app != null && "production".equals(app.getAppInfo().getDeployType()) && Debug.isDebuggerConnected()) {
			Log.e(TAG, "Illegal State. Exit.");
			// Status 1 ends the whole process, so readAsset never returns on this path.
			System.exit(1);
		}

		// An unknown path returns null straight away, with no decode attempt.
		Range _range = assets.get(path);
		// The bytes are decoded with the platform default charset (UTF-8 on Android). If decoding
		// fails, filterDataInRange gives an empty array, so the caller gets "" rather than null.
		// That lets it tell a missing path (null) from a failed decode (empty string).
		return _range == null ? null : new String(filterDataInRange(assetsBytes, _range.offset, _range.length));
	}

	// Decodes the given range through TiVerify, looked up by reflection
	private static byte[] filterDataInRange(byte[] data, int offset, int length)
	{
		try {
			// The class and method are looked up again on every call; nothing is cached between
			// reads.
			Class<?> clz = Class.forName("org.appcelerator.titanium.TiVerify");
			// The parameter types must match exactly: a byte[] followed by two primitive ints. A
			// signature with any other types would raise NoSuchMethodException, which is caught
			// below.
			Method filterMethod = clz.getMethod("filterDataInRange", data.getClass(), int.class, int.class);
			// The whole source array is passed along with the slice bounds rather than a copied
			// slice, so TiVerify decides which bytes to read. A return value that is not a byte[]
			// fails the cast and lands in the catch.
			return (byte[]) filterMethod.invoke(clz, data, offset, length);
		} catch (Exception e) {
			// Catches every checked and runtime failure: missing class, missing method, an
			// exception thrown inside the invoked method, or a bad cast. Errors such as
			// OutOfMemoryError are not Exceptions and still propagate.
			Log.e(TAG, "Unable to load asset data.", e);
			// Returns an empty array instead of null, so new String(...) in readAsset cannot fail
			// here and yields an empty script.
			return new byte[0];
		}
	}
}
