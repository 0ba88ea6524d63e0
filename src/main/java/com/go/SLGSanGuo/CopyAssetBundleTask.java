package com.go.SLGSanGuo;

import android.content.res.AssetManager;
import android.os.AsyncTask;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the files under assets/AssetBundles to <external files dir>/AssetBundles. With isFirst
 * every file is copied, replacing what is there; else only those missing there or of another
 * size. Unity then gets GameSystem.OnCopyAssetBundlesFinish: "1", or "0" if a copy failed.
 */
public class CopyAssetBundleTask extends AsyncTask<Boolean, Void, Boolean> {
	private static final String DIR = "AssetBundles";

	@Override
	protected Boolean doInBackground(Boolean... isFirst) {
		UnityPlayerNativeActivity activity = UnityPlayerNativeActivity.activityInstance;
		try {
			copy(activity.getAssets(), DIR, new File(activity.getExternalFilesDir(null), DIR),
					isFirst[0]);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	private void copy(AssetManager assets, String path, File dir, boolean isFirst)
			throws IOException {
		for (String name : assets.list(path)) {
			String asset = path + "/" + name;
			File file = new File(dir, name);
			if (assets.list(asset).length > 0) {
				copy(assets, asset, file, isFirst);
			} else if (isFirst
					|| file.length() != UnityPlayerNativeActivity.GetAssetsFileSize(asset)) {
				file.getParentFile().mkdirs();
				try (InputStream in = assets.open(asset);
						OutputStream out = new FileOutputStream(file)) {
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) > 0) {
						out.write(buffer, 0, n);
					}
				}
			}
		}
	}

	@Override
	protected void onPostExecute(Boolean copied) {
		UnityPlayer.UnitySendMessage("GameSystem", "OnCopyAssetBundlesFinish", copied ? "1" : "0");
	}
}
