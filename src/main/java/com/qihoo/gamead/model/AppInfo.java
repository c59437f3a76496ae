/*
 * Models an app offered for download. It is filled from one of three JSON shapes and then read or
 * updated through getters and setters. The parsers differ in key names (soft_name/name,
 * pname/apkid, apk_sizes/apk_size, download_urls/down_url) and in the toInstall flag they set, and
 * only the detail parser reads the signature md5 and the view url. Each parser derives
 * localLogoPath from the logo url, and setLogoUrl keeps the two in step; setApkSize likewise keeps
 * apkSizeStr in step with apkSize. Apk, temp and icon paths are all built under sdcard/u360.
 */
package com.qihoo.gamead.model;

import android.text.TextUtils;

import com.qihoo.gamead.HashUtil;

import java.io.Serializable;
import java.text.DecimalFormat;

import org.json.JSONObject;

public class AppInfo implements Serializable {

	private String softId = "";
	private String softName = "";
	private String logoUrl = "";
	private long versionCode = 0L;
	private String versionName = "";
	private String packageName = "";
	private String downloadUrls = "";
	private long apkSize = 0L;
	/**
	 * Starts at 0; parseJson and parseDetailJson set it to 1, while fromJsonObject leaves it at 0.
	 */
	private int toInstall = 0;
	private String apkStatus = "DEFAULT";

	private int credit;
	private String localLogoPath;
	private int downloadStatus;
	private int downloadProgress;

	private int type = 0;
	/**
	 * Only setApkSize updates this, so after parsing it stays the empty string even when apkSize
	 * is set.
	 */
	private String apkSizeStr = "";

	private String detail = "";

	private String md5 = "";

	private String viewUrl;

	/**
	 * Repeats the field defaults and also sets viewUrl to the empty string. credit, localLogoPath,
	 * downloadStatus and downloadProgress keep the Java defaults (0 or null).
	 */
	public AppInfo() {
		softId = "";
		softName = "";
		logoUrl = "";
		versionCode = 0;
		versionName = "";
		packageName = "";
		apkSize = 0;
		downloadUrls = "";
		apkStatus = "DEFAULT";
		apkSizeStr = "";
		detail = "";
		md5 = "";
		viewUrl = "";
	}

	/**
	 * Returns null for null or empty text, or for text that is not valid JSON, since the exception
	 * is printed and swallowed. Missing keys become "" or 0 through the opt getters, and every
	 * parsed item starts with download status 1 and progress 0.
	 */
	public static AppInfo parseJson(String jsonString) {
		AppInfo appInfo = null;
		try {
			if (!TextUtils.isEmpty(jsonString)) {
				JSONObject jsonObj = new JSONObject(jsonString);
				if (jsonObj != null) {
					appInfo = new AppInfo();
					appInfo.softId = jsonObj.optString("soft_id");
					appInfo.softName = jsonObj.optString("soft_name");
					appInfo.logoUrl = jsonObj.optString("logo_url");
					appInfo.localLogoPath = buildIconPath(appInfo.logoUrl);
					appInfo.versionCode = jsonObj.optInt("version_code");
					appInfo.packageName = jsonObj.optString("pname");
					appInfo.versionName = jsonObj.optString("version_name");
					appInfo.apkSize = jsonObj.optLong("apk_sizes");
					appInfo.credit = jsonObj.optInt("credit");
					appInfo.downloadUrls = jsonObj.optString("download_urls");
					appInfo.apkStatus = "DEFAULT";
					appInfo.downloadStatus = 1;
					appInfo.downloadProgress = 0;
					appInfo.toInstall = 1;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return appInfo;
	}

	/**
	 * Takes an already parsed object and reads the name, apkid, apk_size and down_url keys. A null
	 * object yields null.
	 */
	public static AppInfo fromJsonObject(JSONObject jsonObj) {
		AppInfo appInfo = null;
		try {
			if (jsonObj != null) {
				appInfo = new AppInfo();
				appInfo.softId = jsonObj.optString("soft_id");
				appInfo.softName = jsonObj.optString("name");
				appInfo.logoUrl = jsonObj.optString("logo_url");
				appInfo.localLogoPath = buildIconPath(appInfo.logoUrl);
				appInfo.versionCode = jsonObj.optInt("version_code");
				appInfo.packageName = jsonObj.optString("apkid");
				appInfo.versionName = jsonObj.optString("version_name");
				appInfo.apkSize = jsonObj.optLong("apk_size");
				appInfo.credit = jsonObj.optInt("credit");
				appInfo.downloadUrls = jsonObj.optString("down_url");
				appInfo.apkStatus = "DEFAULT";
				appInfo.downloadStatus = 1;
				appInfo.downloadProgress = 0;
				appInfo.toInstall = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return appInfo;
	}

	/**
	 * Uses the same keys as fromJsonObject, plus signature_md5 into md5 and view_url, but starts
	 * from raw text and sets toInstall to 1.
	 */
	public static AppInfo parseDetailJson(String jsonString) {
		AppInfo appInfo = null;
		try {
			if (!TextUtils.isEmpty(jsonString)) {
				JSONObject jsonObj = new JSONObject(jsonString);
				if (jsonObj != null) {
					appInfo = new AppInfo();
					appInfo.softId = jsonObj.optString("soft_id");
					appInfo.softName = jsonObj.optString("name");
					appInfo.logoUrl = jsonObj.optString("logo_url");
					appInfo.localLogoPath = buildIconPath(appInfo.logoUrl);
					appInfo.versionCode = jsonObj.optInt("version_code");
					appInfo.versionName = jsonObj.optString("version_name");
					appInfo.apkSize = jsonObj.optLong("apk_size");
					appInfo.credit = jsonObj.optInt("credit");
					appInfo.packageName = jsonObj.optString("apkid");
					appInfo.downloadUrls = jsonObj.optString("down_url");
					appInfo.md5 = jsonObj.optString("signature_md5");
					appInfo.viewUrl = jsonObj.optString("view_url");
					appInfo.apkStatus = "DEFAULT";
					appInfo.downloadStatus = 1;
					appInfo.downloadProgress = 0;
					appInfo.toInstall = 1;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return appInfo;
	}

	/**
	 * Converts bytes to mebibytes, with at most two decimals and trailing zeros dropped, using the
	 * default locale's separator. For example, 1048576 gives "1M" and 5000000 gives 4.768… and so
	 * "4.77M".
	 */
	private static String formatSize(long bytes) {
		DecimalFormat showFloatFormat = new DecimalFormat("#.##"); // two decimal places
		float size = bytes / 1024.0f;
		size /= 1024.0f;
		return String.format("%sM", showFloatFormat.format(size));
	}

	/**
	 * Names the cached icon by HashUtil.hash of its url; a null or empty url gives a null path.
	 */
	private static String buildIconPath(String logoUrl) {
		return !TextUtils.isEmpty(logoUrl) ? "sdcard/u360/icon/" + HashUtil.hash(logoUrl) : null;
	}

	public void setDownloadStatus(int downloadStatus) {
		this.downloadStatus = downloadStatus;
	}

	public void setVersionCode(long versionCode) {
		this.versionCode = versionCode;
	}

	/**
	 * True as soon as any required field is missing: zero size, or an empty download url, id, name
	 * or package.
	 */
	public boolean isIncomplete() {
		return apkSize == 0 || TextUtils.isEmpty(downloadUrls) || TextUtils.isEmpty(softId) || TextUtils.isEmpty(softName) || TextUtils.isEmpty(packageName);
	}

	public String getSoftId() {
		return softId;
	}

	public void setDownloadProgress(int downloadProgress) {
		this.downloadProgress = downloadProgress;
	}

	// accepts an exact match or a size slightly above the expected one
	public boolean isSizeMatch(long apkSize) {
		// Allows up to 68 extra bytes but never fewer. With apkSize 1000, the sizes 1000 through
		// 1068 match, while 999 and 1069 do not.
		return this.apkSize == apkSize
				|| (this.apkSize < apkSize && apkSize <= this.apkSize + 68);
	}

	public String getSoftName() {
		return softName;
	}

	public void setToInstall(int toInstall) {
		this.toInstall = toInstall;
	}

	public void setApkSize(long apkSize) {
		this.apkSize = apkSize;
		this.apkSizeStr = formatSize(apkSize);
	}

	public void setSoftId(String softId) {
		this.softId = softId;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setCredit(int credit) {
		this.credit = credit;
	}

	public void setSoftName(String softName) {
		this.softName = softName;
	}

	public long getVersionCode() {
		return versionCode;
	}

	public void setLogoUrl(String logoUrl) {
		// Recomputing the icon path here means an empty url also clears localLogoPath to null.
		this.logoUrl = logoUrl;
		this.localLogoPath = buildIconPath(logoUrl);
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getViewUrl() {
		return viewUrl;
	}

	public void setViewUrl(String viewUrl) {
		this.viewUrl = viewUrl;
	}

	public long getApkSize() {
		return apkSize;
	}

	public void setDownloadUrls(String downloadUrls) {
		this.downloadUrls = downloadUrls;
	}

	public String getDownloadUrls() {
		return downloadUrls;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public int getDownloadStatus() {
		return downloadStatus;
	}

	public String getApkPath() {
		// Dots become hyphens: package com.example.game gives
		// sdcard/u360/apk/com-example-game.apk. An empty package gives null.
		return !TextUtils.isEmpty(packageName) ? "sdcard/u360/apk/" + packageName.replace('.', '-') + ".apk" : null;
	}

	public String getTempPath() {
		// Adds the version so each version has its own partial file. For example, com.example.game
		// at version 12 gives sdcard/u360/apk/com-example-game-12.tmp.
		return !TextUtils.isEmpty(packageName) ? "sdcard/u360/apk/" + packageName.replace('.', '-') + "-" + versionCode
				+ ".tmp" : null;
	}

	public String getLocalLogoPath() {
		return localLogoPath;
	}

	public int getDownloadProgress() {
		return downloadProgress;
	}

	public int getToInstall() {
		return toInstall;
	}

	public int getCredit() {
		return credit;
	}

	@Override
	public String toString() {
		// Labels are padded to line up the colons; viewUrl is not included in the dump.
		StringBuilder builder = new StringBuilder();
		builder.append("          softId:").append(softId)
				.append("\n")
				.append("        softName:").append(softName)
				.append("\n")
				.append("         logoUrl:").append(logoUrl)
				.append("\n")
				.append("     versionCode:").append(versionCode)
				.append("\n")
				.append("     versionName:").append(versionName)
				.append("\n")
				.append("     packageName:").append(packageName)
				.append("\n")
				.append("         apkSize:").append(apkSize)
				.append("\n")
				.append("       toInstall:").append(toInstall)
				.append("\n")
				.append("       apkStatus:").append(apkStatus)
				.append("\n")
				.append("          credit:").append(credit)
				.append("\n")
				.append("   localLogoPath:").append(localLogoPath)
				.append("\n")
				.append("    downloadUrls:").append(downloadUrls)
				.append("\n")
				.append("  downloadStatus:").append(downloadStatus)
				.append("\n")
				.append("downloadProgress:").append(downloadProgress)
				.append("\n")
				.append("            type:").append(type)
				.append("\n")
				.append("      apkSizeStr:").append(apkSizeStr)
				.append("\n")
				.append("          detail:").append(detail)
				.append("\n")
				.append("             md5:").append(md5);
		return builder.toString();
	}

}
