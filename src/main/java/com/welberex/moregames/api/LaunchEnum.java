/*
 * Tabs for the more-games page; the name is lower-cased into its url.
 */
package com.welberex.moregames.api;

public enum LaunchEnum
{
	HOT
}
