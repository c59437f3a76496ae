/*
 * Caches a row's child views so getView looks them up only when a row is inflated, then reads them
 * back from the view tag.
 */
package com.lornerex.gamestrategy.localgame;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
	ImageView gameIcon;
	TextView gameName;
	ImageView libaoIcon;
	ImageView glIcon;
	ImageView bbsIcon;
	ImageView qdIcon;
	View redDotLayout;
}
