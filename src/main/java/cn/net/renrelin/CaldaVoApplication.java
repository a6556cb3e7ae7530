/*
 * Keeps a process-wide singleton that is set in onCreate, starts the image loader and the push
 * service, then copies and opens the area database. The copy and the open sit in separate try
 * blocks, so a failed copy still lets FinalDb open whatever file exists. Any failure in either
 * step is only logged: shareDb stays null and startup goes on.
 */
package cn.net.renrelin;

import android.app.Application;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.lantebex.app.db.DataBaseCreateHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import net.tsz.afinal.FinalDb;

/**
 * 应用程序入口：保存主界面和共享的地区数据库，并初始化图片加载和极光推送
 */
public class CaldaVoApplication extends Application {
	private static final String TAG = "CaldaVoApplication";
	/**
	 * Assigned at the start of onCreate, which Android runs before any activity, so activities
	 * read a non-null instance through getInstance.
	 */
	private static CaldaVoApplication instance;

	/**
	 * 主界面，由MainActivity.onCreate设置（只登记第一个实例）
	 */
	public MainActivity mainActivity;

	/**
	 * 从res/raw复制出来的地区数据库caldavo.db，AreaCityDBHelper读取
	 */
	public FinalDb shareDb;

	public static CaldaVoApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;

		// 图片加载器，BaseActivity、BaseFragment和适配器都通过ImageLoader.getInstance()使用
		ImageLoader.getInstance().init(
				ImageLoaderConfiguration.createDefault(getApplicationContext()));

		// 极光推送
		JPushInterface.init(this);

		// 地区数据库：第一次运行时从res/raw复制到databases目录，然后用FinalDb打开
		try {
			new DataBaseCreateHelper(this).createDataBase();
		} catch (Throwable e) {
			Log.e(TAG, "copy area database: " + e);
		}
		try {
			shareDb = FinalDb.create(this, DataBaseCreateHelper.DATABASE_FILENAME);
		} catch (Throwable e) {
			// 打开失败时shareDb保持为null，AreaCityDBHelper返回空的地区列表
			Log.e(TAG, "open area database: " + e);
		}
	}
}
