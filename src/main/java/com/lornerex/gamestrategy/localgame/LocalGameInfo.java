/*
 * A serializable record for one game, as stored in and read from LocalGameDb and bound to a row by
 * LocalGameAdapter. The package name identifies the game for launching, for its red dot and as the
 * database key. The gift, strategy and bbs urls each decide whether the matching row icon is
 * shown. Setting the logo url also derives a local icon cache path from it.
 */
package com.lornerex.gamestrategy.localgame;

import android.text.TextUtils;

import com.qihoo.gamead.HashUtil;

import java.io.File;
import java.io.Serializable;

public class LocalGameInfo implements Serializable {
    private String softId = "";
    private String softName = "";
    private String logoUrl = "";
    private long versionCode = 0;
    private String versionName = "";
    /**
     * Must be set for a row to be launchable, deletable by package or matched to a red dot. It
     * stays "" by default.
     */
    private String packageName = "";
    private long apkSize = 0;
    private String downloadUrls = "";
    private int downloadStatus;
    private int downloadProgress;
    private int toInstall = 0;
    private String apkStatus = "DEFAULT";
    /**
     * Not assigned by the constructor, so it is null until setLogoUrl runs.
     */
    private String localLogoPath;
    private String apkSizeStr = "";
    private String detail = "";
    private String md5 = "";
    private boolean checked = false;
    /**
     * Each of these three urls starts as "". An empty value hides the matching icon in
     * LocalGameAdapter: the libao icon for giftUrl, glIcon and the game icon click for
     * strategyUrl, and the bbs icon for bbsUrl.
     */
    private String giftUrl = "";
    private String strategyUrl = "";
    private String bbsUrl = "";

    /**
     * Assigns the same defaults as the field initializers. The download status, progress and
     * toInstall fields stay 0, and checked stays false.
     */
    public LocalGameInfo() {
        super();
        this.softId = "";
        this.softName = "";
        this.logoUrl = "";
        this.versionCode = 0;
        this.versionName = "";
        this.packageName = "";
        this.apkSize = 0;
        this.downloadUrls = "";
        this.apkStatus = "DEFAULT";
        this.apkSizeStr = "";
        this.detail = "";
        this.md5 = "";

    }

    public String getSoftName() {
        return softName;
    }
    public void setSoftName(String softName) {
        this.softName = softName;
    }

    public void setVersionCode(long versionCode) {
        this.versionCode = versionCode;
    }

    public String getLogoUrl() {
        return logoUrl;
    }
    /**
     * Recomputes localLogoPath every time, so the two never drift apart; an empty or null url
     * clears the path to null.
     */
    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;

    this.localLogoPath = iconPath(logoUrl);
      if(this.localLogoPath != null && !(new File(this.localLogoPath)).exists()) {
      }
   }
    // local icon cache path derived from the logo url
    private static String iconPath(String url) {
        // Relative path under sdcard/u360/icon named by HashUtil.hash of the url.
        return !TextUtils.isEmpty(url)?"sdcard/u360/icon/"+HashUtil.hash(url):null;
        }

    /**
     * Kept as a long; LocalGameDb stores it in an INTEGER column and reads it back with getLong.
     */
    public long getVersionCode() {
        return versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
    public String getVersionName() {
        return versionName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
    public String getPackageName() {
        return packageName;
    }

   public void setGiftUrl(String giftUrl) {
      this.giftUrl = giftUrl;
   }

   public String getGiftUrl() {
      return this.giftUrl;
   }

   public void setStrategyUrl(String strategyUrl) {
      this.strategyUrl = strategyUrl;
   }

   public String getStrategyUrl() {
      return this.strategyUrl;
   }

   public void setBbsUrl(String bbsUrl) {
      this.bbsUrl = bbsUrl;
   }

   public String getBbsUrl() {
      return bbsUrl;
   }

   /**
    * Lists field values one per line, with labels padded to a common width. bbsUrl and checked are
    * not included.
    */
   public String toString() {
      return "          softId:" + this.softId + "\n" + 
             "        softName:" + this.softName + "\n" + 
             "         logoUrl:" + this.logoUrl + "\n" + 
             "     versionCode:" + this.versionCode + "\n" + 
             "     versionName:" + this.versionName + "\n" + 
             "     packageName:" + this.packageName + "\n" + 
             "         apkSize:" + this.apkSize + "\n" + 
             "       toInstall:" + this.toInstall + "\n" + 
             "       apkStatus:" + this.apkStatus + "\n" + 
             "   localLogoPath:" + this.localLogoPath + "\n" + 
             "    downloadUrls:" + this.downloadUrls + "\n" + 
             "  downloadStatus:" + this.downloadStatus + "\n" + 
             "downloadProgress:" + this.downloadProgress + "\n" + 
             "      apkSizeStr:" + this.apkSizeStr + "\n" + 
             "          detail:" + this.detail + "\n" + 
             "             md5:" + this.md5 + "\n" + 
             "         gifturl:" + this.giftUrl + "\n" + 
             "     strategyurl:" + this.strategyUrl;
   }
}
