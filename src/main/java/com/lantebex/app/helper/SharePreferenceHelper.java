/*
 * Persists the app's settings and cached server data in one private SharedPreferences file.
 * Numbers and strings are stored directly; objects and lists are turned into Gson JSON strings and
 * written through setStringValue, which commits synchronously. Passing null to a JSON saver stores
 * the empty string instead of removing the key, and the matching getter turns that empty text back
 * into null. Many keys get the username appended, so per-user caches only come back when the same
 * username is passed to the saver and the getter. Login state is read from the account JSON kept
 * under WeiTown_Account.
 */
package com.lantebex.app.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lantebex.app.entity.Account;
import com.lantebex.app.entity.AllNewBulletin;
import com.lantebex.app.entity.CardStoreResp;
import com.lantebex.app.entity.ColorUser;
import com.lantebex.app.entity.CommunityResp;
import com.lantebex.app.entity.CustomInsertEntity;
import com.lantebex.app.entity.GoodsListResp;
import com.lantebex.app.entity.MenuItemEntity;
import com.lantebex.app.entity.MessageCenterResp;
import com.lantebex.app.entity.MoreMenuEntity;
import com.lantebex.app.entity.RememberEntity;
import com.lantebex.app.entity.caldavo.ColourAccount;
import com.lantebex.app.entity.caldavo.ParkingCarAddress;
import com.lantebex.app.entity.caldavo.PropertyAddress;
import com.lantebex.app.entity.caldavo.RegionEntity;
import com.lantebex.app.entity.caldavo.UserDataResp;

import java.util.List;

/**
 * All members are static. Every call reopens the preference file by name through the given
 * Context, so no instance or setup call is needed before use.
 */
public class SharePreferenceHelper {
	/**
	 * Name of the preference file that every method here reads and writes. Changing it leaves all
	 * earlier values behind in the old file.
	 */
	public static final String SHAREPREFENCENAME = "WeiTown";
	/**
	 * Holds the int flag written by updateRememberMe: 1 means remember and 2 means forget. A value
	 * of 0 is what getIntValue returns when the flag was never stored.
	 */
	public static final String WEITOWN_REMEMBER = "WeiTown_Remember";
	public static final String WEITOWN_REMEMBER_ENTITY = "WeiTown_Remember_Entity";
	/**
	 * Prefix for a per-user key: the username is appended, so the data of user u1 lives under
	 * WeiTown_UserDateu1.
	 */
	public static final String WeiTown_UserDate = "WeiTown_UserDate";
	/**
	 * Both saveAccount and saveColourAccount write this one key, so saving either type replaces
	 * the JSON of the other. IsLogin reads this key too.
	 */
	public static final String WeiTown_Account = "WeiTown_Account";
	public static final String WeiTown_ColorUser = "WeiTown_ColorUser";
	public static final String Login_TOKEN = "WeiTown_Token";
	public static final String WeiTown_home_card_list = "WEITOWN_HOME_CARD_LIST";
	public static final String WeiTown_community_entitys = "WEITOWN_COMMUNITY_ENTITYS";
	public static final String More_Menu_Entity = "More_Menu_Entity";
	public static final String WeiTown_community_entity = "WEITOWN_COMMUNITY_ENTITY";
	public static final String WeiTown_Msg_entity = "WEITOWN_MSG_ENTITY";
	public static final String WeiTown_Bulltin_entity = "WEITOWN_BULLTIN_ENTITY";
	public static final String WeiTown_Custom_entity = "WeiTown_Custom_entity";// 自定义view
	public static final String WeiTown_STRING_entity = "WeiTown_STRING_entity"; // 字符串的
	public static final String SURRUNTDING_HISTORY_KEY = "SURRUNTDING_HISTORY_KEY";// 周边历史
	public static final String FIRST_LOGIN_SUCCEED = "FIRST_LOGIN_SUCCEED";
	public static final String CALDAVO_PROPERTY_ADDRESS = "caldavo_property_address";// 彩之云内部住址
	public static final String CALDAVO_PARKING_ADDRESS = "caldavo_packing_address";// 彩之云停车场地址
	public static final String CaldaVo_Community_Entity = "CaldaVo_Community_Entity";// 彩之云小区接口返回值
	public static final String CaldaVo_SPLASH = "CaldaVo_SPLASH";// 彩之云开屏
	public static final String CALDAVO_EPAY_TITLE = "caldavo_epay_title";// Epay title
	public static final String WeiTown_RecommendCard_entity = "WeiTown_RecommendCard_entity";// 推荐card
	public static final String WeiTown_RecommendCard_time = "WEITOWN_RECOMMENDCARD_TIME";// 推荐card
	public static final String WeiTown_Menu_entity = "WeiTown_Menu_entity";// 便民服务馆menu
	public static final String WeiTown_Goods_List = "WEITOWN_GOODS_LIST";// 商品
	public static final String mDeviceID = "mDeviceID";
	public static final String INTRO = "Wei_Town";
	public static final String CLIENTURLPATH = "ClientUrlPath";
	public static final String SERVERVERSIONNUM = "ServerVersionNum";
	public static final String LOCALVERSIONNUM = "LocalVersionNum";

	/**
	 * Stores the string and commits synchronously on the calling thread. The Boolean is the commit
	 * result. The savers in this class ignore it and return their own value.
	 */
	@SuppressWarnings("static-access")
	public static Boolean setStringValue(Context mContext, String key, String value) {
		SharedPreferences localSp = mContext
				.getSharedPreferences(SHAREPREFENCENAME, mContext.MODE_PRIVATE);
		Editor localEditor = localSp.edit();
		localEditor.putString(key, value);
		return localEditor.commit();
	}

	/**
	 * A missing key reads as the empty string. The JSON getters below take empty text to mean that
	 * nothing is stored.
	 */
	public static String getStringValue(Context mContext, String key) {
		SharedPreferences localSp = mContext
				.getSharedPreferences(SHAREPREFENCENAME, mContext.MODE_PRIVATE);
		return localSp.getString(key, "");

	}

	@SuppressWarnings("static-access")
	public static Boolean setIntValue(Context mContext, String key, int value) {
		SharedPreferences localSp = mContext
				.getSharedPreferences(SHAREPREFENCENAME, mContext.MODE_PRIVATE);
		Editor localEditor = localSp.edit();
		localEditor.putInt(key, value);
		return localEditor.commit();
	}

	/**
	 * A missing key reads as 0, which getRememberMe treats as the first-login case.
	 */
	public static int getIntValue(Context mContext, String key) {
		SharedPreferences localSp = mContext
				.getSharedPreferences(SHAREPREFENCENAME, mContext.MODE_PRIVATE);
		return localSp.getInt(key, 0);
	}

	/**
	 * The Long is unboxed for putLong, so value must not be null or a NullPointerException is
	 * thrown.
	 */
	@SuppressWarnings("static-access")
	public static Boolean setLongValue(Context mContext, String key, Long value) {
		SharedPreferences localSp = mContext.getSharedPreferences(SHAREPREFENCENAME,
				mContext.MODE_PRIVATE);
		Editor localEditor = localSp.edit();
		localEditor.putLong(key, value);
		return localEditor.commit();
	}

	/**
	 * This opens the shared file with MODE_PRIVATE, like the other methods.
	 */
	public static Long getLongValue(Context mContext, String key) {
		// A missing key reads as -1, which is then boxed into the returned Long.
		SharedPreferences localSp = mContext
				.getSharedPreferences(SHAREPREFENCENAME, Context.MODE_PRIVATE);
		return localSp.getLong(key, -1);
	}

	/**
	 * Writes any list as JSON under the caller's key. A null list writes nothing and returns
	 * false. Otherwise true is returned whatever the commit outcome. An empty list is stored as
	 * [], which the getters decode to an empty list, not null.
	 */
	@SuppressWarnings({ "unchecked", "static-access" })
	public static <T> boolean saveCacheData(Context mContext, String key,
			List<T> nList) {

		if (null == nList) {
			return false;
		} else {
			Gson gson = new Gson();
			setStringValue(mContext, key, gson.toJson(nList));
			return true;
		}

	}

	/**
	 * True when the JSON under WeiTown_Account decodes to a non-null ColourAccount. This holds
	 * whichever of the two account savers wrote it.
	 */
	public static Boolean IsLogin(Context mContext) {
		ColourAccount colourAccount = SharePreferenceHelper
				.getColourAccount(mContext);
		if (colourAccount == null) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * A null account stores the empty string rather than removing the key. getColourAccount then
	 * returns null, so IsLogin turns false after saving null.
	 */
	public static boolean saveColourAccount(Context mContext,
			ColourAccount aColourAccount) {
		Gson gson = new Gson();
		if (aColourAccount == null) {
			SharePreferenceHelper.setStringValue(mContext, WeiTown_Account, "");
		} else {
			SharePreferenceHelper.setStringValue(mContext, WeiTown_Account,
					gson.toJson(aColourAccount));
		}
		return true;
	}

	/**
	 * Empty text yields null. Any other text is decoded by Gson, which throws JsonSyntaxException
	 * on malformed JSON. Fields absent from the JSON keep their defaults, so JSON written by
	 * saveAccount also decodes here.
	 */
	public static ColourAccount getColourAccount(Context mContext) {
		ColourAccount colourAccount;
		String param;
		param = SharePreferenceHelper.getStringValue(mContext, WeiTown_Account);
		if (param == "") {
			colourAccount = null;
		} else {
			java.lang.reflect.Type type = new TypeToken<ColourAccount>() {
			}.getType();

			Gson gson = new Gson();
			colourAccount = gson.fromJson(param, type);
		}
		return colourAccount;
	}

	/**
	 * Before saving, joins the region names into one string with no separator and stores it on the
	 * passed object, so the caller's object changes too. For example, names A and B give AB. The
	 * region list must be non-null because it is iterated directly. The JSON goes under
	 * WeiTown_UserDate plus username.
	 */
	public static boolean saveUserDate(Context mContext,
			UserDataResp aUserDataResp, String username) {
		Gson gson = new Gson();
		if (aUserDataResp != null) {
			StringBuilder sb = new StringBuilder();
			List<RegionEntity> regions = aUserDataResp.getRegions();
			for (RegionEntity region : regions) {
				sb.append(region.getName());
			}
			aUserDataResp.setRegion(sb.toString());
			SharePreferenceHelper.setStringValue(mContext, WeiTown_UserDate
					+ username, gson.toJson(aUserDataResp));
		} else {
			SharePreferenceHelper.setStringValue(mContext, WeiTown_UserDate
					+ username, "");
		}
		return true;
	}

	/**
	 * Pass the same username used when saving. Any other name builds a different key and returns
	 * null, as if nothing were stored.
	 */
	public static UserDataResp getUserDate(Context mContext, String username) {
		UserDataResp mUserDataResp;
		String param;
		param = SharePreferenceHelper.getStringValue(mContext, WeiTown_UserDate
				+ username);
		if (param == "") {
			mUserDataResp = null;
		} else {
			java.lang.reflect.Type type = new TypeToken<UserDataResp>() {
			}.getType();

			Gson gson = new Gson();
			mUserDataResp = gson.fromJson(param, type);
		}
		return mUserDataResp;
	}

	/**
	 * Writes the same key as saveColourAccount, so the later of the two calls decides what
	 * GetAccount and getColourAccount decode.
	 */
	public static boolean saveAccount(Context mContext, Account aAccount) {
		Gson gson = new Gson();
		if (aAccount == null) {
			SharePreferenceHelper.setStringValue(mContext, WeiTown_Account, "");
		} else {
			SharePreferenceHelper.setStringValue(mContext, WeiTown_Account,
					gson.toJson(aAccount));
		}
		return true;
	}

	public static Account GetAccount(Context mContext) {
		Account mAccount;
		String param;
		param = SharePreferenceHelper.getStringValue(mContext, WeiTown_Account);
		if (param == "") {
			mAccount = null;
		} else {
			java.lang.reflect.Type type = new TypeToken<Account>() {
			}.getType();

			Gson gson = new Gson();
			mAccount = gson.fromJson(param, type);
		}
		return mAccount;
	}

	/**
	 * Uses its own key, separate from WeiTown_Account, so saving or clearing it does not change
	 * IsLogin.
	 */
	public static boolean saveColorUser(Context mContext,
			ColorUser aColorUser) {
		Gson gson = new Gson();
		if (aColorUser == null) {
			SharePreferenceHelper.setStringValue(mContext, WeiTown_ColorUser, "");
		} else {
			SharePreferenceHelper.setStringValue(mContext, WeiTown_ColorUser,
					gson.toJson(aColorUser));
		}
		return true;
	}

	public static ColorUser GetColorUser(Context mContext) {
		ColorUser mColorUser;
		String param;
		param = SharePreferenceHelper
				.getStringValue(mContext, WeiTown_ColorUser);
		if (param == "") {
			mColorUser = null;
		} else {
			java.lang.reflect.Type type = new TypeToken<ColorUser>() {
			}.getType();

			Gson gson = new Gson();
			mColorUser = gson.fromJson(param, type);
		}
		return mColorUser;
	}

	/**
	 * A null token is stored as the empty string, which getToken later returns.
	 */
	public static void updateToken(String aToken, Context mContext) {
		if (aToken == null) {
			SharePreferenceHelper.setStringValue(mContext, Login_TOKEN, "");
		} else {
			SharePreferenceHelper.setStringValue(mContext, Login_TOKEN, aToken);
		}
	}

	/**
	 * Returns the empty string when no token was saved, so callers get a non-null value in that
	 * case.
	 */
	public static String getToken(Context mContext) {
		String token = SharePreferenceHelper.getStringValue(mContext,
				Login_TOKEN);
		if (token == null) {
			token = "";
		}
		return token;
	}

	/**
	 * Maps the stored flag to a boolean. 0 (never stored, the first login) gives true, 1 gives
	 * true, 2 gives false, and any other number gives true. Remember-me is therefore on by
	 * default, and only a stored 2, as written by updateRememberMe(false), turns it off.
	 */
	public static Boolean getRememberMe(Context mContext) {
		int remember = SharePreferenceHelper.getIntValue(mContext,
				WEITOWN_REMEMBER);
		if (remember == 0) {
			return true;// 第一次登录，没有保存记住我标志
		} else if (remember == 1) {
			return true;
		} else if (remember == 2) {
			return false;
		} else {
			return true;
		}

	}

	/**
	 * Writes only 1 or 2, never 0, so once this is called getRememberMe no longer sees the
	 * first-login state. isRemember is unboxed and must not be null.
	 */
	public static void updateRememberMe(Boolean isRemember, Context mContext) {
		if (isRemember) {
			SharePreferenceHelper.setIntValue(mContext, WEITOWN_REMEMBER, 1);

		} else {
			SharePreferenceHelper.setIntValue(mContext, WEITOWN_REMEMBER, 2);
		}

	}

	/**
	 * Keeps the remembered login details as one JSON object under a fixed key, not a per-user one.
	 */
	public static boolean saveRememberEntiy(Context mContext,
			RememberEntity aRememberEntity) {
		Gson gson = new Gson();
		if (aRememberEntity == null) {
			SharePreferenceHelper.setStringValue(mContext, WEITOWN_REMEMBER_ENTITY,
					"");
		} else {
			SharePreferenceHelper.setStringValue(mContext, WEITOWN_REMEMBER_ENTITY,
					gson.toJson(aRememberEntity));
		}
		return true;
	}

	public static RememberEntity GetRememberEntity(Context mContext) {
		RememberEntity mRememberEntity;
		String param;
		param = SharePreferenceHelper.getStringValue(mContext,
				WEITOWN_REMEMBER_ENTITY);
		if (param == "") {
			mRememberEntity = null;
		} else {
			java.lang.reflect.Type type = new TypeToken<RememberEntity>() {
			}.getType();

			Gson gson = new Gson();
			mRememberEntity = gson.fromJson(param, type);
		}
		return mRememberEntity;
	}

	/**
	 * Caches the list per user. The key is the list prefix plus username, so username u1 gives
	 * WEITOWN_HOME_CARD_LISTu1. A null list stores the empty string.
	 */
	public static boolean saveCardListResp(Context mContext,
			List<CardStoreResp> aCardStoreResp, String username) {
		Gson gson = new Gson();
		if (aCardStoreResp == null) {
			SharePreferenceHelper.setStringValue(mContext, WeiTown_home_card_list
					+ username, "");
		} else {
			SharePreferenceHelper.setStringValue(mContext, WeiTown_home_card_list
					+ username, gson.toJson(aCardStoreResp));
		}
		return true;
	}

	/**
	 * The List TypeToken lets Gson build CardStoreResp elements; a plain List class would give
	 * generic maps instead. Empty stored text returns null.
	 */
	public static List<CardStoreResp> GetCardListResp(Context mContext,
			String username) {
		List<CardStoreResp> mCardStoreResps;
		String param;
		param = SharePreferenceHelper.getStringValue(mContext,
				WeiTown_home_card_list + username);
		if (StringUtils.isEmpty(param)) {
			mCardStoreResps = null;
		} else {
			java.lang.reflect.Type type = new TypeToken<List<CardStoreResp>>() {
			}.getType();

			Gson gson = new Gson();
			mCardStoreResps = gson.fromJson(param, type);
		}
		return mCardStoreResps;
	}

	/**
	 * Reads a single fixed key with no username, so every user sees the same goods cache.
	 */
	public static List<GoodsListResp> GetGoodsList(Context mContext) {
		List<GoodsListResp> mCardStoreResps;
		String param;
		param = SharePreferenceHelper
				.getStringValue(mContext, WeiTown_Goods_List);
		if (StringUtils.isEmpty(param)) {
			mCardStoreResps = null;
		} else {
			java.lang.reflect.Type type = new TypeToken<List<GoodsListResp>>() {
			}.getType();

			Gson gson = new Gson();
			mCardStoreResps = gson.fromJson(param, type);
		}
		return mCardStoreResps;
	}

	public static boolean saveGoodsList(Context mContext,
			List<GoodsListResp> aCardStoreResp) {
		Gson gson = new Gson();
		if (aCardStoreResp == null) {
			SharePreferenceHelper
					.setStringValue(mContext, WeiTown_Goods_List, "");
		} else {
			SharePreferenceHelper.setStringValue(mContext, WeiTown_Goods_List,
					gson.toJson(aCardStoreResp));
		}
		return true;
	}

	/**
	 * Writes the fixed WeiTown_Custom_entity key, which is the key getCustomViewList reads.
	 */
	public static boolean saveCustomViewList(Context mContext,
			List<CustomInsertEntity> aCards, String username) {
		Gson gson = new Gson();
		if (aCards == null) {
			SharePreferenceHelper.setStringValue(mContext, WeiTown_Custom_entity,
					"");
		} else {
			SharePreferenceHelper.setStringValue(mContext, WeiTown_Custom_entity,
					gson.toJson(aCards));
		}
		return true;
	}

	public static List<CustomInsertEntity> getCustomViewList(Context mContext,
			String username) {
		List<CustomInsertEntity> mCards;
		String param;
		param = SharePreferenceHelper
				.getStringValue(mContext, WeiTown_Custom_entity);
		if (StringUtils.isEmpty(param)) {
			mCards = null;
		} else {
			java.lang.reflect.Type type = new TypeToken<List<CustomInsertEntity>>() {
			}.getType();

			Gson gson = new Gson();
			mCards = gson.fromJson(param, type);
		}
		return mCards;
	}

	/**
	 * Returns nothing, unlike the other savers. The key is More_Menu_Entity plus username.
	 */
	public static void saveMoreMenuList(Context mContext,
			List<MoreMenuEntity> aCards, String username) {
		Gson gson = new Gson();
		if (aCards == null) {
			SharePreferenceHelper.setStringValue(mContext, More_Menu_Entity
					+ username, "");
		} else {
			SharePreferenceHelper.setStringValue(mContext, More_Menu_Entity
					+ username, gson.toJson(aCards));
		}
	}

	/**
	 * Returns null until saveMoreMenuList has stored a non-empty value for this username.
	 */
	public static List<MoreMenuEntity> getMoreMenuList(Context mContext,
			String username) {
		List<MoreMenuEntity> mCards;
		String param;
		param = SharePreferenceHelper.getStringValue(mContext, More_Menu_Entity
				+ username);
		if (StringUtils.isEmpty(param)) {
			mCards = null;
		} else {
			java.lang.reflect.Type type = new TypeToken<List<MoreMenuEntity>>() {
			}.getType();

			Gson gson = new Gson();
			mCards = gson.fromJson(param, type);
		}
		return mCards;
	}

	/**
	 * Stores the service menu list per user under WeiTown_Menu_entity plus username.
	 */
	public static boolean saveMenuList(Context mContext,
			List<MenuItemEntity> aCards, String username) {
		Gson gson = new Gson();
		if (aCards == null) {
			SharePreferenceHelper.setStringValue(mContext, WeiTown_Menu_entity
					+ username, "");
		} else {
			SharePreferenceHelper.setStringValue(mContext, WeiTown_Menu_entity
					+ username, gson.toJson(aCards));
		}
		return true;
	}

	public static List<MenuItemEntity> getMenuList(Context mContext,
			String username) {
		List<MenuItemEntity> mCards;
		String param;
		param = SharePreferenceHelper.getStringValue(mContext, WeiTown_Menu_entity
				+ username);
		if (StringUtils.isEmpty(param)) {
			mCards = null;
		} else {
			java.lang.reflect.Type type = new TypeToken<List<MenuItemEntity>>() {
			}.getType();

			Gson gson = new Gson();
			mCards = gson.fromJson(param, type);
		}
		return mCards;
	}

	/**
	 * Writes the fixed bulletin key read by GetAllBulltin, so bulletins are stored once, not per
	 * user.
	 */
	public static boolean saveAllBulltin(Context mContext,
			List<AllNewBulletin> aCards, String username) {
		Gson gson = new Gson();
		if (aCards == null) {
			SharePreferenceHelper.setStringValue(mContext, WeiTown_Bulltin_entity,
					"");
		} else {
			SharePreferenceHelper.setStringValue(mContext, WeiTown_Bulltin_entity,
					gson.toJson(aCards));
		}
		return true;
	}

	public static List<AllNewBulletin> GetAllBulltin(Context mContext,
			String username) {
		List<AllNewBulletin> mCards;
		String param;
		param = SharePreferenceHelper
				.getStringValue(mContext, WeiTown_Bulltin_entity);
		if (StringUtils.isEmpty(param)) {
			mCards = null;
		} else {
			java.lang.reflect.Type type = new TypeToken<List<AllNewBulletin>>() {
			}.getType();

			Gson gson = new Gson();
			mCards = gson.fromJson(param, type);
		}
		return mCards;
	}

	/**
	 * The list key WEITOWN_COMMUNITY_ENTITYS differs from the single-object key used by
	 * saveCommunityResp only by its trailing S. Both have the username appended.
	 */
	public static boolean saveCommunityList(Context mContext,
			List<CommunityResp> aCards, String username) {
		Gson gson = new Gson();
		if (aCards == null) {
			SharePreferenceHelper.setStringValue(mContext,
					WeiTown_community_entitys + username, "");
		} else {
			SharePreferenceHelper.setStringValue(mContext,
					WeiTown_community_entitys + username, gson.toJson(aCards));
		}
		return true;
	}

	public static List<CommunityResp> getCommunityList(Context mContext,
			String username) {
		List<CommunityResp> mCards;
		String param;
		param = SharePreferenceHelper.getStringValue(mContext,
				WeiTown_community_entitys + username);
		if (StringUtils.isEmpty(param)) {
			mCards = null;
		} else {
			java.lang.reflect.Type type = new TypeToken<List<CommunityResp>>() {
			}.getType();

			Gson gson = new Gson();
			mCards = gson.fromJson(param, type);
		}
		return mCards;
	}

	public static boolean saveCommunityResp(Context mContext,
			CommunityResp aCards, String username) {
		Gson gson = new Gson();
		if (aCards == null) {
			SharePreferenceHelper.setStringValue(mContext, WeiTown_community_entity
					+ username, "");
		} else {
			SharePreferenceHelper.setStringValue(mContext, WeiTown_community_entity
					+ username, gson.toJson(aCards));
		}
		return true;
	}

	/**
	 * Decodes one CommunityResp rather than a list, from the key written by saveCommunityResp.
	 */
	public static CommunityResp getCommunityResp(Context mContext,
			String username) {
		CommunityResp mCards;
		String param;
		param = SharePreferenceHelper.getStringValue(mContext,
				WeiTown_community_entity + username);
		if (StringUtils.isEmpty(param)) {
			mCards = null;
		} else {
			java.lang.reflect.Type type = new TypeToken<CommunityResp>() {
			}.getType();

			Gson gson = new Gson();
			mCards = gson.fromJson(param, type);
		}
		return mCards;
	}

	/**
	 * Caches the message-centre list per user under WEITOWN_MSG_ENTITY plus username.
	 */
	public static boolean saveMsgList(Context mContext,
			List<MessageCenterResp> aCards, String username) {
		Gson gson = new Gson();
		if (aCards == null) {
			SharePreferenceHelper.setStringValue(mContext,
					WeiTown_Msg_entity + username, "");
		} else {
			SharePreferenceHelper.setStringValue(mContext,
					WeiTown_Msg_entity + username, gson.toJson(aCards));
		}
		return true;
	}

	public static List<MessageCenterResp> getMsgList(Context mContext,
			String username) {
		List<MessageCenterResp> mCards;
		String param;
		param = SharePreferenceHelper.getStringValue(mContext, WeiTown_Msg_entity
				+ username);
		if (StringUtils.isEmpty(param)) {
			mCards = null;
		} else {
			java.lang.reflect.Type type = new TypeToken<List<MessageCenterResp>>() {
			}.getType();

			Gson gson = new Gson();
			mCards = gson.fromJson(param, type);
		}
		return mCards;
	}

	/**
	 * @param aCards
	 *            保存List<String>
	 */
	public static boolean saveStringList(Context mContext, List<String> aCards,
			String username) {
		// Stored under WeiTown_STRING_entity plus username. This is separate from the history key
		// below, although both hold a List<String>.
		Gson gson = new Gson();
		if (aCards == null) {
			SharePreferenceHelper.setStringValue(mContext, WeiTown_STRING_entity
					+ username, "");
		} else {
			SharePreferenceHelper.setStringValue(mContext, WeiTown_STRING_entity
					+ username, gson.toJson(aCards));
		}
		return true;
	}

	public static List<String> getStringList(Context mContext, String username) {
		List<String> mCards;
		String param;
		param = SharePreferenceHelper.getStringValue(mContext, WeiTown_STRING_entity
				+ username);
		if (StringUtils.isEmpty(param)) {
			mCards = null;
		} else {
			java.lang.reflect.Type type = new TypeToken<List<String>>() {
			}.getType();

			Gson gson = new Gson();
			mCards = gson.fromJson(param, type);
		}
		return mCards;
	}

	/**
	 * The whole history list is replaced on each save. Adding one entry therefore means reading
	 * the list with getStringHistoryKey, changing it and saving it all again.
	 */
	public static boolean saveStringHistoryKey(Context mContext,
			List<String> aCards, String username) {
		Gson gson = new Gson();
		if (aCards == null) {
			SharePreferenceHelper.setStringValue(mContext, SURRUNTDING_HISTORY_KEY
					+ username, "");
		} else {
			SharePreferenceHelper.setStringValue(mContext, SURRUNTDING_HISTORY_KEY
					+ username, gson.toJson(aCards));
		}
		return true;
	}

	public static List<String> getStringHistoryKey(Context mContext,
			String username) {
		List<String> mCards;
		String param;
		param = SharePreferenceHelper.getStringValue(mContext,
				SURRUNTDING_HISTORY_KEY + username);
		if (StringUtils.isEmpty(param)) {
			mCards = null;
		} else {
			java.lang.reflect.Type type = new TypeToken<List<String>>() {
			}.getType();
			Gson gson = new Gson();
			mCards = gson.fromJson(param, type);
		}
		return mCards;
	}

	/**
	 * 保存推荐card
	 */
	public static boolean saveRecommendCard(Context mContext,
			List<CardStoreResp> aCards, String username) {
		// Uses the same element type as the home card list but its own per-user key, so the two
		// caches do not touch each other.
		Gson gson = new Gson();
		if (aCards == null) {
			SharePreferenceHelper.setStringValue(mContext,
					WeiTown_RecommendCard_entity + username, "");
		} else {
			SharePreferenceHelper.setStringValue(mContext,
					WeiTown_RecommendCard_entity + username, gson.toJson(aCards));
		}
		return true;
	}

	/**
	 * 获取推荐card
	 */
	public static List<CardStoreResp> getRecommendCard(Context mContext,
			String username) {
		List<CardStoreResp> mCards;
		String param;
		param = SharePreferenceHelper.getStringValue(mContext,
				WeiTown_RecommendCard_entity + username);
		if (StringUtils.isEmpty(param)) {
			mCards = null;
		} else {
			java.lang.reflect.Type type = new TypeToken<List<CardStoreResp>>() {
			}.getType();
			Gson gson = new Gson();
			mCards = gson.fromJson(param, type);
		}
		return mCards;
	}

	/**
	 * 该代码用于保存一个继承自Object的子类对象。
	 * 
	 * @param context
	 *            上下文
	 * @param key
	 *            属性名称
	 * @param value
	 *            属性值
	 */
	public static boolean saveValue(Context context, String key, Object value) {
		// Picks the typed putter from the runtime class of value. Nothing is written when
		// StringUtils.isEmpty accepts the key, when value is null, or when the type is not String,
		// Integer, Long or Float. commit still runs in those cases, and its result is returned.
		SharedPreferences sp = context.getSharedPreferences(SHAREPREFENCENAME, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		if (!StringUtils.isEmpty(key) && null != value) {
			if (value instanceof String) {
				editor.putString(key, (String) value);
			} else if (value instanceof Integer) {
				editor.putInt(key, (Integer) value);
			} else if (value instanceof Long) {
				editor.putLong(key, (Long) value);
			} else if (value instanceof Float) {
				editor.putFloat(key, (Float) value);
			}
		}
		return editor.commit();
	}

	/**
	 * 该方法用于获取一个key对应的泛型对象。
	 * 
	 * @param context
	 *            上下文
	 * @param key
	 *            属性名称
	 * @return 泛型对象。
	 */
	@SuppressWarnings("unchecked")
	public static <T> T getValue(Context context, String key, Class<T> clazz) {
		// Chooses the getter from the simple name of clazz. Absent keys give null for String, -1
		// for Integer, Long and Float, and false for Boolean. A null key or any other class
		// returns null. For the same absent key getIntValue gives 0 but this gives -1. Android
		// throws ClassCastException when the stored value has a different type from the chosen
		// getter.
		SharedPreferences sp = context.getSharedPreferences(SHAREPREFENCENAME, Context.MODE_PRIVATE);
		Object value = null;
		if (null != key && null != clazz) {
			String valueType = clazz.getSimpleName();
			if ("String".equals(valueType)) {
				value = sp.getString(key, null);
			} else if ("Integer".equals(valueType)) {
				value = sp.getInt(key, -1);
			} else if ("Long".equals(valueType)) {
				value = sp.getLong(key, -1L);
			} else if ("Boolean".equals(valueType)) {
				value = sp.getBoolean(key, false);
			} else if ("Float".equals(valueType)) {
				value = sp.getFloat(key, -1F);
			}
		}
		// The getters return boxed values, so T must be the boxed type, such as Integer, for the
		// cast to hold at the call site.
		return (T) value;
	}

	/**
	 * 从SharedPreferences中删除对象
	 * 
	 * @param context
	 *            上下文。
	 * @param key
	 *            属性名称
	 * 
	 */
	public static void deleteValue(Context context, String key) {
		// Removes the key outright, unlike the savers that store an empty string for null. Later
		// reads then get their getter's default.
		SharedPreferences sp = context.getSharedPreferences(SHAREPREFENCENAME, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.remove(key);
		editor.commit();
	}

	/**
	 * Stores a single object under a fixed key, not a per-user one. A null address stores the
	 * empty string, which getParkingCarAddress reads back as null.
	 */
	public static boolean saveParkingAddress(Context mContext,
			ParkingCarAddress carAddress) {
		Gson gson = new Gson();
		if (carAddress == null) {
			SharePreferenceHelper.setStringValue(mContext,
					CALDAVO_PARKING_ADDRESS, "");
		} else {
			SharePreferenceHelper.setStringValue(mContext,
					CALDAVO_PARKING_ADDRESS, gson.toJson(carAddress));
		}
		return true;
	}

	public static boolean savePropertyAddress(Context mContext,
			PropertyAddress propertyAddress) {
		Gson gson = new Gson();
		if (propertyAddress == null) {
			SharePreferenceHelper.setStringValue(mContext,
					CALDAVO_PROPERTY_ADDRESS, "");
		} else {
			SharePreferenceHelper.setStringValue(mContext,
					CALDAVO_PROPERTY_ADDRESS, gson.toJson(propertyAddress));
		}
		return true;
	}

	/**
	 * Passes the plain class instead of a TypeToken, which is enough for a type without generics.
	 */
	public static ParkingCarAddress getParkingCarAddress(Context mContext) {
		String param;
		ParkingCarAddress carAddress = null;
		param = SharePreferenceHelper.getStringValue(mContext,
				CALDAVO_PARKING_ADDRESS);
		if (StringUtils.isEmpty(param)) {
			carAddress = null;
		} else {
			Gson gson = new Gson();
			carAddress = gson.fromJson(param, ParkingCarAddress.class);
		}
		return carAddress;
	}

	/**
	 * Returns null when nothing or an empty string was stored; otherwise decodes the
	 * PropertyAddress JSON.
	 */
	public static PropertyAddress getPropertyAddress(Context mContext) {
		String param;
		PropertyAddress propertyAddress = null;
		param = SharePreferenceHelper.getStringValue(mContext,
				CALDAVO_PROPERTY_ADDRESS);
		if (StringUtils.isEmpty(param)) {
			propertyAddress = null;
		} else {
			Gson gson = new Gson();
			propertyAddress = gson.fromJson(param, PropertyAddress.class);
		}
		return propertyAddress;
	}

	/**
	 * A private key, written in this class only by saveLuckyCustCanCust_num.
	 */
	private static String LUCKYCUSTCANCUSTNUM = "colour.luckyCustCanCust_num";

	/**
	 * The commit result is dropped, so callers cannot tell whether the write succeeded.
	 */
	public static void saveLuckyCustCanCust_num(Context context, String investment) {
		SharedPreferences sp = context.getSharedPreferences(SHAREPREFENCENAME, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString(LUCKYCUSTCANCUSTNUM, investment);
		editor.commit();
	}

	private static String LUCKYCUSTCAN = "colour.luckyCustCan";

	public static void saveLuckyCustCan(Context context, String investment) {
		SharedPreferences sp = context.getSharedPreferences(SHAREPREFENCENAME, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString(LUCKYCUSTCAN, investment);
		editor.commit();
	}

	/**
	 * Returns null, not the empty string, when nothing was saved, unlike getStringValue.
	 */
	public static String loadLuckyCustCan(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SHAREPREFENCENAME, Context.MODE_PRIVATE);
		return sp.getString(LUCKYCUSTCAN, null);
	}

	private static final String CaldaVo_User_Date = "CaldaVo_User_Date";
	private static String PREF_USERNAME = "caldavo.username";

}
