/*
 * Keeps one static, app-wide list of activities in the order they were added, with duplicates
 * skipped, so callers can finish the one before the newest, finish every listed activity, or fetch
 * the newest.
 */
package com.lanvenix.org.jht_app_android.activity.controller;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityController {

   public static List<Activity> activitys = new ArrayList<Activity>();
   
   public static void add(Activity activity)
   {
	   if(!activitys.contains(activity))
	   {
		   activitys.add(activity);
	   }
   }
   
   public static void remove(Activity activity)
   {
	   activitys.remove(activity);
   }
   
   public static void removeLastEnd()
   {
	   if(activitys.size()>1)
	   {
		   // Index size-2 is the second-to-last entry, e.g. with three entries index 1 is
		   // finished; it stays in the list until remove is called for it.
		   activitys.get(activitys.size()-2).finish();
	   }
   }

    public static void removeAll(){
        for (Activity activity : activitys){
            if (!activity.isFinishing()){
                activity.finish();
            }
        }
    }

    public static Activity getLastActivity(){
        if (activitys != null && activitys.size()>0){
            return activitys.get(activitys.size()-1);
        }else {
            return null;
        }
    }
   
   
}
