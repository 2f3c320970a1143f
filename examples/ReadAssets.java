import com.minobex.AssetCryptImpl;
import org.appcelerator.kroll.util.KrollAssetHelper;

/**
 * Does the host's part: reads each path given, as the Titanium runtime does when it loads app.js
 * and the scripts that it requires, and prints the length of what came back.
 */
public class ReadAssets
{
	public static void main(String[] args)
	{
		KrollAssetHelper.AssetCrypt assetCrypt = new AssetCryptImpl();
		for (String path : args) {
			String asset = assetCrypt.readAsset(path);
			System.out.println(path + ": " + (asset == null ? "no such asset" : asset.length()));
		}
	}
}
