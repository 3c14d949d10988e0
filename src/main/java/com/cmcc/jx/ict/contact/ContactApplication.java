/*
 * Application subclass that sets up process-wide services once in onCreate and exposes them
 * through static fields. onCreate builds the Volley queue, initialises ContactConfig, runs the
 * crash-log steps, initialises the IM account manager, fills the emoji list, configures the image
 * loader and finally hands the probe agent its settings. Static accessors return the queue, mail
 * session and emoji list. Selector holds shared selection maps for three groups. getRequestQueue
 * returns null until onCreate has run.
 */
package com.cmcc.jx.ict.contact;

import android.app.Application;
import android.graphics.Bitmap;

import cmcc.ueprob.agent.UEProbAgent;

import com.android.volley.Cache;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.cmcc.jx.ict.contact.im.bean.Emoji;
import com.selrilin.sdk.manager.CMIMHelper;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.mail.Session;

import org.json.JSONObject;
import com.cmcc.jx.ict.contact.contact.bean.Company;
import com.cmcc.jx.ict.contact.contact.bean.Department;
import com.cmcc.jx.ict.contact.contact.bean.SimpleEmployee;
import java.util.HashMap;

public class ContactApplication extends Application {

	/**
	 * Assigned in onCreate and null before that.
	 */
	private static RequestQueue requestQueue;

	/**
	 * Set only through setSession, so it is null until some caller sets it.
	 */
	private static Session session;

	/**
	 * Starts as an empty list that initEmojis fills; setEmojis can swap in a different list
	 * object.
	 */
	private static List<Emoji> emojis = new ArrayList<Emoji>();

	private static void initEmojis() {
		// Each entry pairs a drawable with its text code "[#n]". Entries are added in order, so
		// "[#n]" sits at list index n-1. The list is static: a second Application in the same
		// process (as under test) starts it again rather than adding a second set.
		emojis.clear();
		Emoji ic1 = new Emoji(R.drawable.ic1, "[#1]");
		Emoji ic2 = new Emoji(R.drawable.ic2, "[#2]");
		Emoji ic3 = new Emoji(R.drawable.ic3, "[#3]");
		Emoji ic4 = new Emoji(R.drawable.ic4, "[#4]");
		Emoji ic5 = new Emoji(R.drawable.ic5, "[#5]");
		Emoji ic6 = new Emoji(R.drawable.ic6, "[#6]");
		Emoji ic7 = new Emoji(R.drawable.ic7, "[#7]");
		Emoji ic8 = new Emoji(R.drawable.ic8, "[#8]");
		Emoji ic9 = new Emoji(R.drawable.ic9, "[#9]");
		Emoji ic10 = new Emoji(R.drawable.ic10, "[#10]");
		Emoji ic11 = new Emoji(R.drawable.ic11, "[#11]");
		Emoji ic12 = new Emoji(R.drawable.ic12, "[#12]");
		Emoji ic13 = new Emoji(R.drawable.ic13, "[#13]");
		Emoji ic14 = new Emoji(R.drawable.ic14, "[#14]");
		Emoji ic15 = new Emoji(R.drawable.ic15, "[#15]");
		Emoji ic16 = new Emoji(R.drawable.ic16, "[#16]");
		Emoji ic17 = new Emoji(R.drawable.ic17, "[#17]");
		Emoji ic18 = new Emoji(R.drawable.ic18, "[#18]");
		Emoji ic19 = new Emoji(R.drawable.ic19, "[#19]");
		Emoji ic20 = new Emoji(R.drawable.ic20, "[#20]");
		Emoji ic21 = new Emoji(R.drawable.ic21, "[#21]");
		Emoji ic22 = new Emoji(R.drawable.ic22, "[#22]");
		Emoji ic23 = new Emoji(R.drawable.ic23, "[#23]");
		Emoji ic24 = new Emoji(R.drawable.ic24, "[#24]");
		Emoji ic25 = new Emoji(R.drawable.ic25, "[#25]");
		Emoji ic26 = new Emoji(R.drawable.ic26, "[#26]");
		Emoji ic27 = new Emoji(R.drawable.ic27, "[#27]");
		Emoji ic28 = new Emoji(R.drawable.ic28, "[#28]");
		Emoji ic29 = new Emoji(R.drawable.ic29, "[#29]");
		Emoji ic30 = new Emoji(R.drawable.ic30, "[#30]");
		Emoji ic31 = new Emoji(R.drawable.ic31, "[#31]");
		Emoji ic32 = new Emoji(R.drawable.ic32, "[#32]");
		Emoji ic33 = new Emoji(R.drawable.ic33, "[#33]");
		Emoji ic34 = new Emoji(R.drawable.ic34, "[#34]");
		Emoji ic35 = new Emoji(R.drawable.ic35, "[#35]");
		Emoji ic36 = new Emoji(R.drawable.ic36, "[#36]");
		Emoji ic37 = new Emoji(R.drawable.ic37, "[#37]");
		Emoji ic38 = new Emoji(R.drawable.ic38, "[#38]");
		Emoji ic39 = new Emoji(R.drawable.ic39, "[#39]");
		// The 39 adds give indices 0 to 38, so "[#39]" is at index 38.
		emojis.add(ic1);
		emojis.add(ic2);
		emojis.add(ic3);
		emojis.add(ic4);
		emojis.add(ic5);
		emojis.add(ic6);
		emojis.add(ic7);
		emojis.add(ic8);
		emojis.add(ic9);
		emojis.add(ic10);
		emojis.add(ic11);
		emojis.add(ic12);
		emojis.add(ic13);
		emojis.add(ic14);
		emojis.add(ic15);
		emojis.add(ic16);
		emojis.add(ic17);
		emojis.add(ic18);
		emojis.add(ic19);
		emojis.add(ic20);
		emojis.add(ic21);
		emojis.add(ic22);
		emojis.add(ic23);
		emojis.add(ic24);
		emojis.add(ic25);
		emojis.add(ic26);
		emojis.add(ic27);
		emojis.add(ic28);
		emojis.add(ic29);
		emojis.add(ic30);
		emojis.add(ic31);
		emojis.add(ic32);
		emojis.add(ic33);
		emojis.add(ic34);
		emojis.add(ic35);
		emojis.add(ic36);
		emojis.add(ic37);
		emojis.add(ic38);
		emojis.add(ic39);
	}
	
	/**
	 * 初始化ProbTAC数据采集参数
	 */
	private void initProbAgent(){
		// Failures while building or sending the settings are only printed, and onCreate still
		// finishes.
		try {
			JSONObject parameter = new JSONObject();
			parameter.put("service_api",
					"http://" + ContactContants.server("probe.example") + ":8080/TRACEProbeService/accept");
			// org.json's put with a null value removes the key, so the object carries no
			// proxy_addr entry.
			parameter.put("proxy_addr", null);
			parameter.put("upload_policy", 29);
			parameter.put("batch_policy", 11);

			UEProbAgent.InitialConfig(parameter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static List<Emoji> getEmojis() {
		return emojis;
	}

	/**
	 * Every call empties the queue's cache before returning it, so responses cached by earlier
	 * requests are dropped whenever a caller fetches the queue.
	 */
	public static RequestQueue getRequestQueue() {
		if (requestQueue != null) {
			Cache cache = requestQueue.getCache();
			cache.clear();
		}
		return requestQueue;
	}

	public static Session getSession() {
		return session;
	}

	/**
	 * Replaces the list reference; a later initEmojis would clear and refill this new list.
	 */
	public static void setEmojis(List<Emoji> emojis) {
		ContactApplication.emojis = emojis;
	}

	public static void setSession(Session session) {
		ContactApplication.session = session;
	}

	@Override
	public void onCreate() {

		super.onCreate();

		// Created first so the queue exists before the setup steps below and before any caller of
		// getRequestQueue.
		requestQueue = Volley.newRequestQueue(this);

		ContactConfig.init(getApplicationContext());

		ContactCrashHandler.uploadCrashLog();
		ContactCrashHandler.collectCrashInfo(this);

		// 初始化SDK
		String account = "YOUR_IM_APP_KEY";
		CMIMHelper.getCmAccountManager().init(getApplicationContext(), account);

		initEmojis();

		// Missing or failed image URIs show default_head_image. Images are decoded downsampled by
		// an integer factor, honour EXIF orientation, and use RGB_565 at 2 bytes per pixel. They
		// are cached in memory and on disk.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.default_head_image)
				.showImageOnFail(R.drawable.default_head_image)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.considerExifParams(true).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		// Four loader threads run at maximum priority, and LIFO means the newest request loads
		// first. The memory cache holds weak references and only one size per image. The disk
		// cache has no size limit, lives under ContactContants.CACHE_PATH and names files by MD5.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this).threadPriority(Thread.MAX_PRIORITY)
				.denyCacheImageMultipleSizesInMemory()
				.defaultDisplayImageOptions(defaultOptions)
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
				.diskCache(new UnlimitedDiscCache(new File(ContactContants.CACHE_PATH)))
				.memoryCache(new WeakMemoryCache()).threadPoolSize(4).build();

		// The loader must be initialised here, before any screen asks ImageLoader to display an
		// image.
		ImageLoader.getInstance().init(config);
		
		// The probe settings are sent last, after every other service is set up.
		initProbAgent();
	}

	/**
	 * Three maps, each keyed by string, hold the selected companies, departments and employees. TO
	 * and CC keep their own separate sets of the same shape. Putting an existing key replaces its
	 * entry.
	 */
	public static class Selector {

		public static HashMap<String, Company> mSelectedCompanys = new HashMap<String, Company>(); // 已选择的单位列表
		public static HashMap<String, Department> mSelectedDepartments = new HashMap<String, Department>(); // 已选择的部门列表
		public static HashMap<String, SimpleEmployee> mSelectedEmployees = new HashMap<String, SimpleEmployee>(); // 已选择的员工列表

		/**
		 * Empties only these three maps; the TO and CC maps are left as they are.
		 */
		public static void clear() {
			mSelectedCompanys.clear();
			mSelectedDepartments.clear();
			mSelectedEmployees.clear();
		}

		/**
		 * A second selection set, separate from CC and the outer Selector; its clear() touches
		 * only its own maps.
		 */
		public static class TO {

			public static HashMap<String, Company> mSelectedCompanys = new HashMap<String, Company>(); // 已选择的单位列表
			public static HashMap<String, Department> mSelectedDepartments = new HashMap<String, Department>(); // 已选择的部门列表
			public static HashMap<String, SimpleEmployee> mSelectedEmployees = new HashMap<String, SimpleEmployee>(); // 已选择的员工列表

			public static void clear() {
				mSelectedCompanys.clear();
				mSelectedDepartments.clear();
				mSelectedEmployees.clear();
			}

		}

		public static class CC {

			public static HashMap<String, Company> mSelectedCompanys = new HashMap<String, Company>(); // 已选择的单位列表
			public static HashMap<String, Department> mSelectedDepartments = new HashMap<String, Department>(); // 已选择的部门列表
			public static HashMap<String, SimpleEmployee> mSelectedEmployees = new HashMap<String, SimpleEmployee>(); // 已选择的员工列表

			public static void clear() {
				mSelectedCompanys.clear();
				mSelectedDepartments.clear();
				mSelectedEmployees.clear();
			}

		}

	}
}
