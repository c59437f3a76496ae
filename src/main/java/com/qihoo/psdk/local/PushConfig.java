package com.qihoo.psdk.local;

/**
 * What the floating icon opens. A negative widthRatio selects the icon's default size.
 */
public class PushConfig {
	public float widthRatio = -1f;
	public float heightRatio = -1f;
	/**
	 * QStatActivity treats its extras of these names the same way: a non-empty url wins over
	 * activity and application.
	 */
	public String url;
	public String activity;
	public String application;
	public String custom;
	public String app;
}
