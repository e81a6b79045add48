/*
 * Application subclass that records itself in a static field in onCreate, so static helpers can
 * reach the default SharedPreferences. Strings are stored by key, and the user and address objects
 * are kept there as JSON that is parsed again on each read. The preference helpers need onCreate
 * to have run, since getInstance returns null before that.
 */
package pub;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import entitys.ADDR;
import entitys.USERINFO;

import helper.JSONHelper;
import helper.StringUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 存放存量变量
 * 
 *
 */
public class App extends Application {

	 	private static App mInstance=null;
	 	public static Activity MainWnd;
	 	public static Handler globalHandle;
		public static USERINFO getUserInfo() {
			String json=getValueOfStr("USERINFO");
			USERINFO user;
		    // Returns null both when nothing is stored and when the stored JSON fails to parse.
		    if(StringUtils.isEmpty(json)) {
		    	user=null;
		    }else {
		    	user=null;
		    	try {
					user = JSONHelper.parseObject(json,USERINFO.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
		    }
			return user;
		}
		public static void Println(String txt) {
			if(!StringUtils.isEmpty(txt)) {
				Log.d("DalraNia",txt);
			}
		}
		public static void SaveValue(String key,String value) {
			   SharedPreferences save=PreferenceManager.getDefaultSharedPreferences(getInstance());
		       Editor edit = save.edit();
		       edit.putString(key, value);
		       // commit writes synchronously, so the value is stored when this returns.
		       edit.commit();
		}
		public static void RemoveKey(String key) {
			SharedPreferences mShared=PreferenceManager.getDefaultSharedPreferences(getInstance());
			Editor edit=mShared.edit();
			edit.remove(key);
			edit.commit();
		} 
		public static String getValueOfStr(String key) {

			SharedPreferences pref = PreferenceManager
					.getDefaultSharedPreferences(getInstance());
			// A missing key yields an empty string rather than null.
			return pref.getString(key, "");

		}
		public static int getValueOfInt(String key) {
		    String vstr=getValueOfStr(key);
			int v=0;
			try {
				// A missing or non-numeric value, such as the empty default, throws here and
				// leaves the result 0.
				v=Integer.valueOf(vstr);
			}catch(Exception ex) {}
			
			return v;

	}
		public void exit() {
			System.exit(0);
		}
		public static String GetsessionNo(){
			String ssno="";
			USERINFO user=getUserInfo();
			// With a stored user, sessionNo is preferred and unsignSessionNo is the fallback;
			// without one, only unsignSessionNo is read. The block after this if runs only when
			// user is null, since the if branch returns.
			if(user!=null) {
				ssno=getValueOfStr("sessionNo");
				if(StringUtils.isEmpty(ssno)) {
					ssno=getValueOfStr("unsignSessionNo");
					if(StringUtils.isEmpty(ssno))ssno="";
				}
				return ssno;
			}{
				ssno=getValueOfStr("unsignSessionNo");
				if(StringUtils.isEmpty(ssno))ssno="";
				return ssno;
			}
		}		
		// 获取地址
		public static ADDR getDeaultAddress() {
			String json=getValueOfStr("ADDR");
			ADDR Address;
		    if(StringUtils.isEmpty(json)) {
		    	Address=null;
		    }else {
		    	Address=null;
		    	try {
		    		Address = JSONHelper.parseObject(json,ADDR.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
		    }
			return Address;
		}		
		public static void SaveAddress(ADDR addr) {
			if(addr==null) return;
			String json=JSONHelper.toJSON(addr);
			if(!StringUtils.isEmpty(json)) {
				SaveValue("ADDR",json);
			}
		}
		public static void SaveUser(USERINFO user) {
			if(user==null) return;
			String json=JSONHelper.toJSON(user);
			if(!StringUtils.isEmpty(json)) {
				SaveValue("USERINFO",json);
			}
		}
		public static void Log(String logtext) {
			Log.d("Debug",logtext);
		}
		public static String Datestr2Show(String datestr) {
		   // Inserts dashes after the fourth and sixth characters, turning yyyyMMdd into
		   // yyyy-MM-dd; strings shorter than six characters throw.
		   return datestr.substring(0, 4)+"-"+datestr.substring(4,6)+"-"+datestr.substring(6);
		}
		public static String Date2Show(Date odate) {
			if(odate==null)return "";
			SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMdd");
			return sdf.format(odate);
		}
		public static String FlostToStrKeep2(double val) {
			// Keeps at most two decimals and forces no leading zero: 3.456 gives 3.46 and 0.5
			// gives .5.
			DecimalFormat df=new DecimalFormat(".##");
			return df.format(val);
		}
		public static App getInstance() {
			return mInstance;
		}
		@Override
		public void onCreate() {
			super.onCreate();
			mInstance=this;
		}
}
