/*
 * Holds a permission name as a string constant under a nested permission class.
 */
package com.seltanix.activity;

public final class Manifest
{
   public static final class permission
    {
        public static final java.lang.String activity="getui.permission.GetuiService.com.seltanix.activity";
    }
}
