/*
 * Feeds the installed-games list. Each row shows a game's name, icon and red dot, and an icon for
 * each url the game has. Rows are built with a ViewHolder kept in the view tag. Each bound row
 * gets new click listeners: BbsClickListener, LibaoClickListener, GiftClickListener,
 * StrategyClickListener and LaunchClickListener. Those listeners call back into openGiftPage,
 * launchApp and the package-visible context. setItems replaces the whole list and redraws.
 */
package com.lornerex.gamestrategy.localgame;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lornerex.gamestrategy.c.AppUtils;
import com.lornerex.gamestrategy.otheractivity.SGiftActivity;
import com.gl.prjw.gamestrategy.R;

import java.util.ArrayList;

public class LocalGameAdapter extends BaseAdapter {
   /**
    * Raw list of LocalGameInfo rows in display order. It starts empty, so getCount is 0 until
    * setItems is called.
    */
   private ArrayList items;
   /**
    * Holds one Boolean per item, all reset to false whenever setItems accepts a new list.
    */
   private ArrayList checkedStates;
   /**
    * Package-visible so the click listeners in this package can show toasts and start activities
    * with it.
    */
   Context context;

   public LocalGameAdapter(Context context, View.OnClickListener listener) {
      this.items = new ArrayList();
      this.checkedStates = new ArrayList();
      this.context = context;
   }

   /**
    * Any exception from the lookup or the start is swallowed, so a failed launch leaves the click
    * with no visible effect.
    */
   public static void launchApp(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            Intent intent = pm.getLaunchIntentForPackage(packageName);
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * The network check comes first. Offline, the user only gets a toast, and the red dot is not
     * cleared.
     */
    void openGiftPage(LocalGameInfo game) {
      String packageName = game.getPackageName();
      if(!AppUtils.isNetworkConnected(this.context)) {
         Toast.makeText(this.context, this.context.getString(R.string.network_error_tip), Toast.LENGTH_LONG).show();
      } else {
         if(LocalGameManager.hasRedDot(packageName)) {
            LocalGameManager.clearRedDot(packageName);
         }

         Intent intent = new Intent(this.context, SGiftActivity.class);
         intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         // The strategy url goes under libao_gl_url, not libao_url, even though this method is
         // named for the gift page.
         intent.putExtra("libao_gl_url", game.getStrategyUrl());
         this.context.startActivity(intent);
      }
   }

    /**
     * Returns null for a package that is not installed, after printing the stack trace. getView
     * then falls back to the logo drawable.
     */
    public Drawable loadAppIcon(String packageName) {
        PackageManager pm = this.context.getPackageManager();
        Drawable appIcon = null;
        try {
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            appIcon = info.loadIcon(pm);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appIcon;
    }

   public LocalGameInfo getGameInfo(int index) {
      // Bounds-checked: for 3 items, an index of -1 or 3 gives null instead of throwing.
      return index < 0 || index >= this.items.size()?null:(LocalGameInfo)this.items.get(index);
   }

   public void setItems(ArrayList items) {
      // A null list is ignored, so the previous items and checked states stay as they were.
      if(items != null) {
         this.checkedStates.clear();

         for(int i = 0; i < items.size(); ++i) {
            this.checkedStates.add(false);
         }

         // The caller's list is kept by reference, not copied, so later changes to it show up here
         // at the next redraw.
         this.items = items;
         this.notifyDataSetChanged();
      }

   }

   public int getCount() {
      return this.items.size();
   }

   public Object getItem(int position) {
      return this.getGameInfo(position);
   }

   public long getItemId(int position) {
      return position;
   }

   public View getView(int position, View convertView, ViewGroup parent) {
       View gameLayout;
       ViewHolder holder;
       if(convertView == null) {
            // Inflates with no parent, so the row root's layout params from the XML are not
            // applied by this inflate call.
            gameLayout = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_game_installed, null);
            holder = new ViewHolder();
            holder.gameIcon = (ImageView)gameLayout.findViewById(R.id.gameicon);
            holder.gameName = (TextView)gameLayout.findViewById(R.id.gamename);
            holder.bbsIcon = (ImageView)gameLayout.findViewById(R.id.bbsicon);
            holder.libaoIcon = (ImageView)gameLayout.findViewById(R.id.libaoicon);
            holder.glIcon = (ImageView)gameLayout.findViewById(R.id.glicon);
            holder.qdIcon = (ImageView)gameLayout.findViewById(R.id.qdicon);
            holder.redDotLayout = gameLayout.findViewById(R.id.reddotlayout);
            gameLayout.setTag(holder);
        } else {
            gameLayout = convertView;
            holder = (ViewHolder)convertView.getTag();
        }

        // Reads items directly, not through getGameInfo, so the position must already be valid;
        // ListView only asks for positions below getCount.
        LocalGameInfo gameInfo = (LocalGameInfo)this.items.get(position);
        String gameName = gameInfo.getSoftName();
        String gamePackage = gameInfo.getPackageName();
        // Names over 14 characters are cut: a 20-character name becomes its first 14 characters
        // plus "...", 17 in total.
        if(gameInfo.getSoftName().length() > 14) {
            gameName = gameName.substring(0, 14) + "...";
        }

        holder.gameName.setText(gameName);
        if(LocalGameManager.hasRedDot(gamePackage)) {
            holder.redDotLayout.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the dot's space, so rows stay the same width
            // whether or not they have a dot.
            holder.redDotLayout.setVisibility(View.INVISIBLE);
        }

        if(!TextUtils.isEmpty(gameInfo.getBbsUrl())) {
            holder.bbsIcon.setVisibility(View.VISIBLE);
            holder.bbsIcon.setOnClickListener(new BbsClickListener(this, gameInfo));
        } else {
            // A hidden icon keeps any listener from the earlier game the row showed, but a GONE
            // view cannot be clicked.
            holder.bbsIcon.setVisibility(View.GONE);
        }

        if(!TextUtils.isEmpty(gameInfo.getGiftUrl())) {
            holder.libaoIcon.setVisibility(View.VISIBLE);
            holder.libaoIcon.setOnClickListener(new LibaoClickListener(this, gamePackage, gameInfo));
        } else {
            holder.libaoIcon.setVisibility(View.GONE);
        }

        if(!TextUtils.isEmpty(gameInfo.getStrategyUrl())) {
            holder.glIcon.setVisibility(View.VISIBLE);
            holder.glIcon.setOnClickListener(new GiftClickListener(this, gameInfo));
        } else {
            holder.glIcon.setVisibility(View.GONE);
        }

        // The launch icon is never hidden; its listener checks for an empty package name itself.
        holder.qdIcon.setOnClickListener(new LaunchClickListener(this, gameInfo));

        // A missing icon shows the layout's logo, not the drawable the recycled row had.
        Drawable appIcon = this.loadAppIcon(gameInfo.getPackageName());
        if(appIcon != null) {
            holder.gameIcon.setImageDrawable(appIcon);
        } else {
            holder.gameIcon.setImageResource(R.drawable.logo);
        }

      // The icon click is cleared for a game without a strategy url, so a recycled row keeps no
      // earlier game's listener.
      if(!TextUtils.isEmpty(gameInfo.getStrategyUrl())) {
         holder.gameIcon.setOnClickListener(new StrategyClickListener(this, gameInfo));
      } else {
         holder.gameIcon.setOnClickListener(null);
      }

      return gameLayout;
   }
}
