/*
 * Drives the home screen: a banner carousel with page dots, a four-column menu grid, one custom
 * module, and a swipeable member-card list. prepareData first fills every section from
 * SharedPreferences caches keyed by account or community id. When asked to, it then calls the card
 * and bulletin services, whose callbacks overwrite the same lists and re-measure the list heights.
 * cardAllDatas is the master card list and datas is what the adapter shows; each change rebuilds
 * datas from cardAllDatas. A location fix is taken once and used to build the web link for cards
 * of type "1". prepareView must run before any data method, since those methods use the views and
 * adapters it creates.
 */
package com.lantebex.weitown.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.net.renrelin.CardNewDetailsActivity;
import cn.net.renrelin.CommodityListActivity;
import cn.net.renrelin.MainActivity;
import cn.net.renrelin.MoreCardActivity;
import cn.net.renrelin.MsgCenterActivity;
import cn.net.renrelin.NotCardDetailsActivity;
import cn.net.renrelin.QrBusinessCardActivity;
import cn.net.renrelin.R;
import cn.net.renrelin.SearchCardActivity;
import cn.net.renrelin.SettingPolicyActivity;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.lantebex.app.adapter.AutoScrollViewPagerAdapter;
import com.lantebex.app.adapter.GridAdapter;
import com.lantebex.app.adapter.HomeCardListAdapter;
import com.lantebex.app.entity.AllNewBulletin;
import com.lantebex.app.entity.CardListResp;
import com.lantebex.app.entity.CardStoreBizCardResp;
import com.lantebex.app.entity.CardStoreResp;
import com.lantebex.app.entity.CheckMsgResp;
import com.lantebex.app.entity.CustomInsertEntity;
import com.lantebex.app.entity.MenuItemEntity;
import com.lantebex.app.entity.caldavo.ColourAccount;
import com.lantebex.app.helper.BadgeHelper;
import com.lantebex.app.helper.CustomLayoutHelper;
import com.lantebex.app.helper.DateUtils;
import com.lantebex.app.helper.SharePreferenceHelper;
import com.lantebex.app.helper.SortUtilHelper;
import com.lantebex.app.helper.StringUtils;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.AdCustomService;
import com.lantebex.app.wcf.CardService;
import com.lantebex.app.wcf.HomeService;
import com.lantebex.app.wcf.listener.FavOrDelBtnOnClickListener;
import com.lantebex.app.wcf.listener.GetListListener;
import com.lantebex.app.wcf.listener.GetOneRecordListener;
import com.lantebex.app.wcf.listener.PostRecordResponseListener;
import com.lantebex.weitown.autoscrollviewpager.AutoScrollViewPager;
import com.lantebex.weitown.ui.CustomDialog;
import com.lantebex.weitown.ui.SlideListView;
import com.lantebex.weitown.ui.ThirdAppInstallDialog;
import com.lantebex.weitown.ui.ThirdAppIntentDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for the header and section views and as the AMap location listener,
 * so the fragment itself is registered in setOnClickListener and requestLocationData.
 */
public class HomeFragment extends BaseFragment implements OnClickListener,AMapLocationListener {
    private static final String TAG = "HomeFragment";
    /**
     * Request codes passed to startActivityForResult; onActivityResult tells the returning screen
     * apart only by these values, so each must stay distinct.
     */
    private static final int INTENT_ACTION_OPEN_CARDDETAIL = 1;
    private static final int INTENT_ACTION_OPEN_NOTCARDDETAIL = 2;
    private static final int INTENT_ACTION_OPEN_MORE_CARD = 3;
    private static final int INTENT_ACTION_MSGCENTER = 5;
    /**
     * Used by the install dialog below, which opens this URL with ACTION_VIEW.
     */
    private static final String THIRD_APP_URL = "http://203.0.113.10:8090/ZWGC/LEAP/app/bmt.apk";
    /**
     * Intent actions used to launch another app from the third-app dialog, with a "parmLink" extra
     * of "complain" or "service".
     */
    private static final String THIRD_COMPLAIN1 = "com.bmt.complain";
    private static final String THIRD_SERVICE1 = "com.bmt.activity";


    private LinearLayout li_no_card;
    private AutoScrollViewPager autoScrollViewPager;
    /**
     * Starts as an empty array so that onPageSelected, if it fires before initDot, loops zero
     * times instead of failing on null.
     */
    private ImageView[] dots = {};
    private Button btn_pop;
    private ImageView img_home_nav_icon;
    private ImageView iv_icon_wetown;
    private ImageView iv_msg;

    private RelativeLayout rl_pop;


    private RelativeLayout rl_community;

    private TextView txt_communityName;
    private RelativeLayout rl_autoscrool_ad;
    private TextView tv_search;
    private LinearLayout li_card_more;//更多
    private LinearLayout li_goods_more;//更多
    private RelativeLayout layout_masking;
    private LinearLayout viewGroup;
    /**
     * Unread-message marker; getCountUnRead toggles its visibility.
     */
    private ImageView img_countread;

    /*
     * 自定义模块显示
     */
    private LinearLayout li_custom_view;

    /**
     * The carousel adapter holds this exact list, so it is only ever cleared and refilled in
     * place, never reassigned; the dot count in initDot is taken from its size.
     */
    private ArrayList<AllNewBulletin> autoscrollDatas = new ArrayList<AllNewBulletin>();
    /**
     * Bulletins read from the cache; copied into autoscrollDatas when present.
     */
    private ArrayList<AllNewBulletin> allNewBulletins = new ArrayList<AllNewBulletin>();
    private AutoScrollViewPagerAdapter autoScrollViewPagerAdapter;
    //获取cardlist
    private SlideListView mSlideListView2;
    /**
     * Adapter over datas; its favourite and delete callbacks index into datas by the row position.
     */
    private HomeCardListAdapter adapter;

    /**
     * Card last opened from the list; onActivityResult reads it to refresh that card's push count
     * after the detail screen returns.
     */
    private CardStoreResp cardStoreResp;

    /**
     * Master card list. Sorting, favourite flags and deletions are applied here first, then datas
     * is rebuilt from it by clear plus addAll.
     */
    private ArrayList<CardStoreResp> cardAllDatas = new ArrayList<CardStoreResp>();
    /**
     * Displayed copy of cardAllDatas. It holds the same CardStoreResp objects, so a flag changed
     * on a row object also shows up in cardAllDatas.
     */
    private ArrayList<CardStoreResp> datas = new ArrayList<CardStoreResp>();
    private GridAdapter gridAdapter;
    /**
     * Menu items for the grid, padded with empty MenuItemEntity objects to a multiple of four so
     * the last row is full.
     */
    private ArrayList<MenuItemEntity> gridResps = new ArrayList<MenuItemEntity>();
    private GridView grid_group;

    private TextView tv_mycard_title;

    private BadgeHelper badgeHelper;
    private CardService cardService;
    private ColourAccount account;

    private AdCustomService adCustomService;
    private HomeService homeService;

    /**
     * Screen width in pixels, taken once in prepareView; it sizes the banner, the grid cells and
     * the custom module.
     */
    private int screenWidth;

    private DisplayImageOptions options;

    private LocationManagerProxy mAMapLocationManager;
    /**
     * Last fix from the location callback. Zero means no fix yet, which skipIntent checks before
     * building the web link.
     */
    private double lng;
    private double lat;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is prepared and location requested right away, so coordinates may already be
        // known by the time the user taps a web card.
        View view = inflater.inflate(R.layout.home_fragment, container, false);
        prepareView(view);
        getLocation();
        return view;
    }
    /*
     * 初始化view
     */

    @SuppressWarnings("deprecation")
    private void prepareView(View view) {
        // Display.getWidth is deprecated, which is what the SuppressWarnings annotation covers;
        // the value feeds several layout sizes below.
        WindowManager manager = getActivity().getWindowManager();
        Display display = manager.getDefaultDisplay();
        screenWidth = display.getWidth();

        Log.e(TAG, "screenWidth = " + screenWidth);

        // One shared image option set: the same placeholder is shown while loading, for an empty
        // URI and on failure, with memory and disk caching. The grid, carousel and card adapters
        // all receive it.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.placeholder2)
                .showImageForEmptyUri(R.drawable.placeholder2)
                .showImageOnFail(R.drawable.placeholder2)
                .cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
                .build();

        iv_icon_wetown = (ImageView) view.findViewById(R.id.iv_icon_wetown);
        iv_icon_wetown.setOnClickListener(this);


        btn_pop = (Button) view.findViewById(R.id.btn_pop);
        btn_pop.setOnClickListener(this);
        layout_masking = (RelativeLayout) view
                .findViewById(R.id.layout_masking);
        txt_communityName = (TextView) view
                .findViewById(R.id.txt_communityName);
        txt_communityName.setOnClickListener(this);
        rl_community = (RelativeLayout) view.findViewById(R.id.rl_community);
        rl_community.setOnClickListener(this);
        iv_msg = (ImageView) view.findViewById(R.id.iv_msg);
        iv_msg.setOnClickListener(this);
        img_countread = (ImageView) view.findViewById(R.id.img_countread);
        img_home_nav_icon = (ImageView) view.findViewById(R.id.img_home_nav_icon);

        rl_pop = (RelativeLayout) view.findViewById(R.id.rl_pop);

        /*
         * 显示自定义模块
         */
        li_custom_view = (LinearLayout) view.findViewById(R.id.li_custom_view);

        tv_mycard_title = (TextView) view.findViewById(R.id.tv_mycard_title);
        //更多
        li_card_more = (LinearLayout) view.findViewById(R.id.li_card_more);
        li_card_more.setOnClickListener(this);

        li_no_card = (LinearLayout) view.findViewById(R.id.li_no_card);
        li_no_card.setVisibility(View.GONE);

        tv_search = (TextView) view.findViewById(R.id.tv_search);
        tv_search.setOnClickListener(this);
        //礼品更多
        li_goods_more = (LinearLayout) view.findViewById(R.id.li_goods_more);
        li_goods_more.setOnClickListener(this);

        // The grid adapter keeps a reference to gridResps, so later padding and refills only need
        // notifyDataSetChanged.
        gridAdapter = new GridAdapter(getActivity(), gridResps, options, imageLoader, screenWidth);
        grid_group = (GridView) view.findViewById(R.id.grid_group);
        grid_group.setAdapter(gridAdapter);

        badgeHelper = BadgeHelper.getBadgeHelper();

        rl_autoscrool_ad = (RelativeLayout) view.findViewById(R.id.rl_autoscrool_ad);
        // Banner height keeps a 480:150 aspect ratio with integer division; for example a width of
        // 1080 gives 1080 * 150 / 480 = 337 pixels.
        rl_autoscrool_ad.setLayoutParams(new LayoutParams(
                screenWidth,
                screenWidth * 150 / 480));

        autoScrollViewPager = (AutoScrollViewPager) view
                .findViewById(R.id.view_pager);
        autoScrollViewPagerAdapter = new AutoScrollViewPagerAdapter(
                getActivity(), autoscrollDatas, options, imageLoader);

        autoScrollViewPager.setAdapter(autoScrollViewPagerAdapter);
        autoScrollViewPager
                .setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageSelected(int position) {
                        // Highlights the dot for the current page. The pager index is reduced
                        // modulo the dot count, with zero dots treated as one to avoid division by
                        // zero; with 3 dots and current item 4, dot 4 % 3 = 1 gets dotn and the
                        // others dotc.
                        int size = dots.length;
                        for (int i = 0; i < size; i++) {
                            if (i == autoScrollViewPager.getCurrentItem()
                                    % (size == 0 ? 1 : size)) {

                                dots[i].setBackgroundResource(R.drawable.dotn);
                            } else {
                                dots[i].setBackgroundResource(R.drawable.dotc);
                            }
                        }
                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });

        // Carousel setup: advances every 5000 ms, pauses while touched, cycles back to the start,
        // and slows each slide by the duration factor. getcacheBulltin later overrides that factor
        // according to the banner count.
        autoScrollViewPager.setInterval(5000);
        autoScrollViewPager.startAutoScroll();
        autoScrollViewPager.setCurrentItem(0);
        autoScrollViewPager.setStopScrollWhenTouch(true);
        autoScrollViewPager.setCycle(true);
        autoScrollViewPager
                .setSlideBorderMode(1);
        autoScrollViewPager.setBorderAnimation(false);
        autoScrollViewPager.setScrollDurationFactor(4.0); // making the
        // sliding slower.
        autoScrollViewPager.setOffscreenPageLimit(4);
        mSlideListView2 = (SlideListView) view
                .findViewById(R.id.slideListView2);
        // MOD_RIGHT lets rows slide to reveal the favourite and delete buttons; getWebCardList
        // switches to MOD_FORBID when recommended merchants are shown instead of the user's cards.
        mSlideListView2
                .initSlideMode(SlideListView.MOD_RIGHT);
        adapter = new HomeCardListAdapter(getActivity(), datas, options,
                imageLoader);
        // An isfav of "0" means not yet a favourite, so the tap adds it; any other value removes
        // it. slideBack closes the slid-open row in both cases.
        adapter.setFavOrDelOnClick(new FavOrDelBtnOnClickListener() {
            @Override
            public void favIconOnClick(int position) {
                if ("0".equalsIgnoreCase(datas.get(position).getIsfav())) {
                    addToFav(datas.get(position), position);
                } else {
                    removeFromFav(datas.get(position), position);
                }
                mSlideListView2.slideBack();
            }

            @Override
            public void delIconOnClick(int position) {
                // Deletion goes through a confirmation dialog first; only its OK button calls
                // delCard.
                deleteAlertDialog(datas.get(position), position);
                mSlideListView2.slideBack();
            }
        });
        mSlideListView2.setAdapter(adapter);
        mSlideListView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The tapped position indexes datas, which is the list the adapter currently
                // shows.
                skipIntent(position);
            }
        });

        viewGroup = (LinearLayout) view.findViewById(R.id.viewGroup);

    }


    /*
     * 获取为读取消息数
     * @param succString
     */
    public void getCountUnRead(String succString) {
        // The unread marker is shown for any value other than "0" (compared without case),
        // including null, and hidden only for "0".
        if(!"0".equalsIgnoreCase(succString)) {
            img_countread.setVisibility(View.VISIBLE);
        } else {
            img_countread.setVisibility(View.GONE);
        }

    }


    /**
     * Requests network-based fixes with GPS switched off, through the "lbs" provider and a 10
     * metre distance setting. Each call creates a fresh manager, and the callback stops updates
     * after the first usable fix.
     */
    private void getLocation() {
        //获取定位点
        mAMapLocationManager = LocationManagerProxy.getInstance(getActivity());
        // 设置关闭系统GPS 搜索
        mAMapLocationManager.setGpsEnable(false);
        // 参数依次为定位provider、时间间隔、距离间隔(米)、定位监听者
        mAMapLocationManager.requestLocationData(
                "lbs", -1, 10, this);
    }


    /**
     * Rebuilds one dot per carousel entry and marks the one matching the pager's current item
     * modulo the entry count, the same rule onPageSelected uses. getcacheBulltin always leaves at
     * least one entry, so at least one dot exists after that call.
     */
    private void initDot() {
        viewGroup.removeAllViews();
        int dots_lenth = autoscrollDatas.size();
        dots = new ImageView[dots_lenth];
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(4, 3, 4, 3);

        for (int i = 0; i < dots_lenth; i++) {
            ImageView dot = new ImageView(getActivity());
            dot.setLayoutParams(layoutParams);
            int size = autoscrollDatas.size();
            int postion = autoScrollViewPager.getCurrentItem();
            if (size == 0) {
                size = 1;
            }
            if (i == postion % (size)) {

                dot.setBackgroundResource(R.drawable.dotn);
            } else {
                dot.setBackgroundResource(R.drawable.dotc);
            }
            dots[i] = dot;
            viewGroup.addView(dots[i]);
        }
    }


    /**
     * Does nothing without an attached activity or a stored account. Cached content is drawn first
     * so the screen fills at once, and the network refresh runs only when netFlag is true; both
     * network callbacks later redraw the same views.
     */
    public void prepareData(boolean netFlag) {
        if(getActivity()!=null) {
            account = SharePreferenceHelper.getColourAccount(getActivity());
            if (null != account) {
                getcacheBulltin();
                getCacheCardList();
                getcacheCommuity();
                getLocation();
                if (netFlag) {
                    getWebCardList();
                    getAllBulltin();
                }
            }
        }

    }

	/*
     * 从缓存获取 商家列表
	 */

    private void getCacheCardList() {
        // Cards are cached per account id. In both branches the "more" link stays invisible, and
        // an empty or missing cache leaves an empty list whose height
        // setAbsListViewHeightBasedOnChildren then sets to 0.
        if (null != account) {
            datas.clear();
            cardAllDatas.clear();

            List<CardStoreResp> results = SharePreferenceHelper
                    .GetCardListResp(getActivity(), account.getId());

            if (results != null && results.size() > 0) {
                li_card_more.setVisibility(View.INVISIBLE);
                cardAllDatas.addAll(results);
                datas.addAll(cardAllDatas);

            } else {
                cardAllDatas.clear();
                datas.clear();
                li_card_more.setVisibility(View.INVISIBLE);
            }
            // The height must be recomputed after each data change because the list is sized to
            // its content rather than scrolling itself.
            adapter.notifyDataSetChanged();
            setAbsListViewHeightBasedOnChildren(mSlideListView2);
        }
    }

    /**
     * Shows the community name from the stored account, or the fixed default label when that name
     * is empty.
     */
    public void getcacheCommuity() {
        ColourAccount colourAccount = SharePreferenceHelper.getColourAccount(getActivity());
        if (null != colourAccount) {
            account = SharePreferenceHelper
                    .getColourAccount(getActivity());
            if (null != account) {
                String communtiy_name = "体验小区";
                if (StringUtils.isNotEmpty(colourAccount.getCommunity_name())) {
                    communtiy_name = colourAccount.getCommunity_name();

                }
                txt_communityName.setText(communtiy_name);
            }
        }
    }

    /*
         * 获取缓存信息
         */
    private void getcacheBulltin() {
        // Falls back to the community id "585" when the account has none; every cache read below
        // (banners, menu, custom module) uses this id.
        if (null != account) {
            allNewBulletins.clear();
            autoscrollDatas.clear();
            String communituId = "585";
            if (StringUtils.isNotEmpty(account.getCommunity_id())) {
                communituId = account.getCommunity_id();
            }
            Log.e(TAG, "communituId = " + communituId);

            // ----------轮播图数据缓存
            List<AllNewBulletin> bulletinDatas = SharePreferenceHelper
                    .GetAllBulltin(getActivity(), communituId);
            if (bulletinDatas != null && bulletinDatas.size() > 0) {

                allNewBulletins.addAll(bulletinDatas);
                autoscrollDatas.addAll(allNewBulletins);
            } else {
                // With no cached banners a single empty bulletin is added, so the carousel still
                // has one page and initDot draws one dot.
                autoscrollDatas.add(new AllNewBulletin());
            }

            // The slide duration factor grows with the banner count: 4 banners give a factor of 3,
            // while 1 or 2 banners give 1.
            int size = autoscrollDatas.size();
            if (size > 1) {
                size = size - 1;
            } else {
                size = 1;
            }
            autoScrollViewPager.setScrollDurationFactor(size);
            // Setting the adapter to null and back makes the pager drop its existing pages and
            // rebuild them from the refilled list.
            autoScrollViewPager.setAdapter(null);
            autoScrollViewPager.setAdapter(autoScrollViewPagerAdapter);

            initDot();
            // ---------smenu缓存
            List<MenuItemEntity> menuResps = SharePreferenceHelper.getMenuList(
                    getActivity(), communituId);
            gridResps.clear();
            if (menuResps != null && menuResps.size() > 0) {
                gridResps.addAll(menuResps);
                // Pads the menu to full rows of four: 6 items give 6 % 4 = 2, so 2 blanks are
                // added for 8 cells; 8 items need no padding.
                if(gridResps.size() % 4 != 0) {
                    int gridSize = gridResps.size() % 4;
                    int fillCount = 4 - gridSize;
                    for(int i = 0;i < fillCount;i++) {
                        MenuItemEntity item = new MenuItemEntity();
                        gridResps.add(item);
                    }
                }
                // When the menu cache is empty, gridResps is still cleared but the grid is not
                // notified or re-measured here.
                gridAdapter.notifyDataSetChanged();
                setAbsListViewHeightBasedOnChildren(grid_group);
            }

            // ----------自定义模块数据缓存（只显示第一个）
            List<CustomInsertEntity> customList = SharePreferenceHelper.getCustomViewList(getActivity(), communituId);
            // Only the first custom entry is rendered, at screen width. An empty list just clears
            // the container, and a null list leaves the previous view in place.
            if(customList != null) {
                li_custom_view.removeAllViews();

                int i = 0;
                if(i < customList.size()) {
                    View view = CustomLayoutHelper.getCustomView(getActivity(),customList.get(i),screenWidth);
                    li_custom_view.addView(view);
                }

            }

        }
    }

    /**
     * Sizes a list or grid to show every row, since the measurement is taken here instead of by
     * scrolling. An absent or empty adapter gives height 0. Only the first item is built and
     * measured, with measure(0, 0) meaning unspecified size, and every row is assumed to be that
     * tall.
     */
    private void setAbsListViewHeightBasedOnChildren(AbsListView absListView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = absListView.getAdapter();
        if (listAdapter == null || listAdapter.getCount() <= 0) {
            ViewGroup.LayoutParams params = absListView.getLayoutParams();
            params.height = 0;
            absListView.setLayoutParams(params);
            return;
        }
        int totalHeight = 0;
        int count = listAdapter.getCount();
        View temView = listAdapter.getView(0, null,absListView);
        temView.measure(0, 0);
        // ListView: (itemHeight - 1) * count, so 3 rows of 121 px give 360. GridView: itemHeight
        // times the row count for four columns, (count - 1) / 4 + 1, so 8 cells give 2 rows and 9
        // give 3. Any other AbsListView type gets height 0.
        if(absListView instanceof ListView) {
            totalHeight = (temView.getMeasuredHeight()-1) * count;
        } else if (absListView instanceof GridView) {

            totalHeight = temView.getMeasuredHeight() * (((count - 1)/4) + 1);
        }
        Log.i(TAG, "totalHeight = " + totalHeight);
        ViewGroup.LayoutParams params = absListView.getLayoutParams();
        params.height = totalHeight;
        absListView.setLayoutParams(params);
    }

    /**
     * 获取会员卡列表
     */
    public void getWebCardList() {
        if (cardService == null) {
            cardService = new CardService(getActivity());
        }
        Log.e(TAG,"getWebCardList");
        cardService.getCardList(new GetOneRecordListener<List<CardListResp>>() {

            @Override
            public void onFinish(List<CardListResp> results) {
                hideLoading();
                datas.clear();
                cardAllDatas.clear();

                if (results != null && results.size() > 0) {
                    li_card_more.setVisibility(View.INVISIBLE);
                    li_no_card.setVisibility(View.GONE);//隐藏空卡片提示模块

                    tv_mycard_title.setText("我的会员卡");//我的会员卡
                    adapter.setIsnullCard(false); //不是空卡片
                    mSlideListView2.initSlideMode(SlideListView.MOD_RIGHT);//设置允许左滑
                    // The server type CardListResp is converted to CardStoreResp, the type the
                    // adapter, the cache and the detail screens use, and sorted by push count.
                    List<CardStoreResp> cardStoreRespList = changeCardType(results);
                    cardAllDatas.addAll(cardStoreRespList);
                    datas.addAll(cardAllDatas);
                    adapter.notifyDataSetChanged();
                    setAbsListViewHeightBasedOnChildren(mSlideListView2);
                    //保存卡片详情信息
                    if(null != account) {
                        SharePreferenceHelper.saveCardListResp(getActivity(),
                                cardAllDatas, account.getId());
                    }

                } else {
                    li_card_more.setVisibility(View.INVISIBLE);
                    tv_mycard_title.setText("推荐商户");
                    adapter.setIsnullCard(true);
                    mSlideListView2.initSlideMode(SlideListView.MOD_FORBID);

                    //加载当前最后一次刷新本地推荐商户
                    List<CardStoreResp> list = SharePreferenceHelper.getRecommendCard(getActivity(), account.getId());
                    if(null != list && list.size() > 0) {
                        cardAllDatas.addAll(list);
                        datas.addAll(cardAllDatas);

                        li_no_card.setVisibility(View.GONE);
                    }
                    else {
                        cardAllDatas.clear();
                        datas.clear();
                        li_no_card.setVisibility(View.VISIBLE);
                    }
                    adapter.notifyDataSetChanged();
                    setAbsListViewHeightBasedOnChildren(mSlideListView2);
                    //超过24小时刷新
                    long beginTime = DateUtils.getCurrentDate();
                    long lastsyntime = SharePreferenceHelper.getLongValue(getActivity(), "WEITOWN_RECOMMENDCARD_TIME");
                    // 86400000 ms is 24 hours, measured against the timestamp that recommendCard
                    // stores after a non-empty fetch.
                    if (((beginTime - lastsyntime) >= 86400000L)) {
                        recommendCard();
                        return;
                    }

                }
            }

            @Override
            public void onFailed(String Message) {
                hideLoading();
            }
        });
    }

    /**
     * Fetches recommended merchants and shows them with swiping disabled. The refresh timestamp is
     * stored only when something came back, so an empty answer is retried the next time the card
     * list is empty. The result, even an empty one, is saved as the recommendation cache for the
     * account.
     */
    private void recommendCard() {
        if(null == homeService) {
            homeService = new HomeService(getActivity());
        }
        homeService.recommendCard("0", "5", new GetListListener<CardStoreResp>() {
            @Override
            public void onFinish(List<CardStoreResp> data, String lastTime, String lastID) {
                adapter.setIsnullCard(true);
                mSlideListView2.initSlideMode(SlideListView.MOD_FORBID);
                datas.clear();
                cardAllDatas.clear();
                if (data != null && data.size() > 0) {
                    li_no_card.setVisibility(View.GONE);
                    cardAllDatas.addAll(data);
                    datas.addAll(cardAllDatas);
                    SharePreferenceHelper.setLongValue(getActivity(), "WEITOWN_RECOMMENDCARD_TIME", DateUtils.getCurrentDate());
                } else {
                    cardAllDatas.clear();
                    datas.clear();
                    li_no_card.setVisibility(View.VISIBLE);
                }
                adapter.notifyDataSetChanged();
                setAbsListViewHeightBasedOnChildren(mSlideListView2);

                SharePreferenceHelper.saveRecommendCard(getActivity(),cardAllDatas,account.getId());
            }

            @Override
            public void onFailed(String Message) {
                Log.e(TAG, Message);
            }
        });
    }


    /**
     * Asks the server for bulletin data of the same community id that getcacheBulltin uses. On
     * success it only redraws the carousel, menu and custom module from the cache, and a failure
     * is just logged. It reads account directly, so an account must be stored first, as
     * prepareData ensures.
     */
    public void getAllBulltin() {
        String communituId = "585";
        if (StringUtils.isNotEmpty(account.getCommunity_id())) {
            communituId = account.getCommunity_id();
        }
        Log.e(TAG, "communituId = " + communituId);
        final String finalCommunityId = communituId;

        if (null == adCustomService) {
            adCustomService = new AdCustomService(getActivity());
        }
        adCustomService.getAllBulltin(finalCommunityId,
                new PostRecordResponseListener() {

                    @Override
                    public void onFinish(String succString) {
                        getcacheBulltin();
                    }

                    @Override
                    public void onFailed(String failString) {
                        Log.e(TAG, failString);
                    }
                });
    }

    /**
     * Opens the tapped card, skipping entries with no card number. Type "1" cards open an in-app
     * web page whose URL is the card's extra text followed by the account id, coordinates and
     * token. Other cards open the detail screen when the number is above zero, or the non-member
     * screen otherwise, both with a request code that onActivityResult handles.
     */
    private void skipIntent(int position) {
        cardStoreResp = datas.get(position);
        if (cardStoreResp != null && cardStoreResp.getCardnum() != null) {
            if("1".equals(cardStoreResp.getCardtype())) { //网页
                //跳转到红包页面
                if(lng != 0 && lat != 0) {
                    //拼接下地址
                    if(account == null) {
                        account = SharePreferenceHelper.getColourAccount(getActivity());
                    }
                    String weiTownLink = null;
                    try {
                        weiTownLink = cardStoreResp.getExtra() + account.getId() + "&longitude=" + lng + "&latitude=" + lat + "&token=" + SharePreferenceHelper.getToken(getActivity());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Intent webIntent = new Intent(getActivity(), SettingPolicyActivity.class);
                    webIntent.putExtra("addr", weiTownLink);
                    webIntent.putExtra("title", "红包商城");
                    webIntent.putExtra("isloading", 0);

                    startActivity(webIntent);
                }
                else {
                    ToastHelper.showMsg(getActivity(), "正在获取当前位置请稍后.", false);
                    if(mAMapLocationManager == null) {
                        getLocation();
                    }
                }
            } else {
                // The card number arrives as a string and is parsed here, so "3" leads to
                // CardNewDetailsActivity and "0" to NotCardDetailsActivity.
                int cardnum = Integer.valueOf(cardStoreResp.getCardnum());
                Intent intent = new Intent();
                String cardid = datas.get(position).getBizcard().getCardid();
                if (cardnum > 0) {
                    intent.setClass(getActivity(), CardNewDetailsActivity.class);
                    intent.putExtra("cardid", cardid);
                    startActivityForResult(intent,
                            INTENT_ACTION_OPEN_CARDDETAIL);
                } else {
                    intent.setClass(getActivity(), NotCardDetailsActivity.class);
                    intent.putExtra("CardStoreResp", datas.get(position));
                    intent.putExtra("CardType", "CardStore");
                    startActivityForResult(intent,
                            INTENT_ACTION_OPEN_NOTCARDDETAIL);
                }
            }
        }
    }

    /**
     * Marks the card as a favourite on the server, passing card type "2". On success the flag is
     * set on the card object itself, which is shared with cardAllDatas, so rebuilding datas from
     * cardAllDatas shows the new state. Failures only show the server's message.
     */
    private void addToFav(final CardStoreResp card, final int position) {

        if (card != null) {
            // 添加收藏夹
            String cardId = card.getBizcard().getCardid();
            String cardType = "2";
            if (null == homeService) {
                homeService = new HomeService(getActivity());
            }
            homeService.addCard(cardId, cardType,
                    new PostRecordResponseListener() {

                        @Override
                        public void onFinish(String succString) {
                            datas.clear();
                            card.setIsfav("1");
                            datas.addAll(cardAllDatas);
                            adapter.notifyDataSetChanged();
                            setAbsListViewHeightBasedOnChildren(mSlideListView2);
                        }

                        @Override
                        public void onFailed(String failString) {
                            ToastHelper
                                    .showMsg(getActivity(), failString, false);
                        }
                    });
        }
    }

    /**
     * The analytics event is recorded before the request is sent, so it counts taps, not confirmed
     * removals. The success path mirrors addToFav with isfav set back to "0".
     */
    private void removeFromFav(final CardStoreResp card, final int position) {
        MobclickAgent.onEvent(getActivity(),"collectCardRemove");
        if (card != null) {
            String cardId = card.getBizcard().getCardid();
            String cardType = "2";
            if (null == homeService) {
                homeService = new HomeService(getActivity());
            }
            homeService.removeCard(cardId, cardType,
                    new PostRecordResponseListener() {

                        @Override
                        public void onFinish(String succString) {
                            datas.clear();
                            card.setIsfav("0");
                            datas.addAll(cardAllDatas);
                            adapter.notifyDataSetChanged();
                            setAbsListViewHeightBasedOnChildren(mSlideListView2);
                        }

                        @Override
                        public void onFailed(String failString) {
                            ToastHelper
                                    .showMsg(getActivity(), failString, false);
                        }
                    });
        }
    }

    /**
     * Builds the delete confirmation dialog. The cancel icon and cancel button only close it; OK
     * closes it and then calls delCard with the same card and position.
     */
    private void deleteAlertDialog(final CardStoreResp card, final int position) {

        final CustomDialog dialog = new CustomDialog(getActivity(),
                R.style.qr_dialog);
        dialog.show();
        TextView tv_title = (TextView) dialog
                .findViewById(R.id.dialog_title);
        tv_title.setText("确定删除会员卡");
        TextView tv_content = (TextView) dialog
                .findViewById(R.id.dialog_content);
        tv_content.setVisibility(View.INVISIBLE);
        tv_content.setText("");
        ImageView imag_cancel = (ImageView) dialog
                .findViewById(R.id.dialog_img_cancel);
        imag_cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        Button btn_ok = (Button) dialog.findViewById(R.id.dialog_button_ok);
        btn_ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                delCard(card, position);

            }
        });
        Button btn_cancel = (Button) dialog
                .findViewById(R.id.dialog_button_cancel);
        btn_cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();

            }
        });
    }

    /**
     * Deletes the card on the server. On success it broadcasts the removed card, drops every
     * cardAllDatas entry with the same card id and redraws; when nothing is left, it switches to
     * recommended merchants.
     */
    private void delCard(final CardStoreResp card, final int position) {
        if (card != null) {
            final String cardId = card.getBizcard().getCardid();
            if (null == homeService) {
                homeService = new HomeService(getActivity());
            }
            homeService.removeOnlineCard(cardId,
                    new PostRecordResponseListener() {

                        @Override
                        public void onFinish(String succString) {
                            // 发送广播
                            sendNotification(card);
                            datas.clear();
                            // Iterates from the end so that removing an element never shifts an
                            // index still to be visited; duplicate entries for the same card id
                            // are all removed.
                            for (int i = cardAllDatas.size() - 1; i >= 0; i--) {
                                if (cardId != null && cardId.equals(cardAllDatas.get(i).getBizcard().getCardid())) {
                                    cardAllDatas.remove(i);
                                }
                            }
                            datas.addAll(cardAllDatas);
                            adapter.notifyDataSetChanged();
                            setAbsListViewHeightBasedOnChildren(mSlideListView2);
                            if(datas.size() == 0) {
                                recommendCard();
                            }
                            ToastHelper.showMsg(getActivity(), succString,
                                    false);
                        }

                        @Override
                        public void onFailed(String failString) {
                            hideLoading();
                            ToastHelper
                                    .showMsg(getActivity(), failString, false);
                        }
                    });
        }
    }

    // 发送广播
    private void sendNotification(CardStoreResp cardStoreResp) {
        LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager
                .getInstance(getActivity());
        Intent data = new Intent();
        data.setAction("DEL_CARDSTORERESP");
        data.putExtra("cardStoreResp", cardStoreResp);

        mLocalBroadcastManager.sendBroadcast(data);

    }

    /**
     * 将CardListResp转换为CardStoreResp，并按推送数排序
     */
    private List<CardStoreResp> changeCardType(List<CardListResp> data) {
        List<CardStoreResp> results = new ArrayList<CardStoreResp>();
        for (CardListResp cardListResp : data) {
            CheckMsgResp badge = badgeHelper.getBadge(cardListResp.getCardid());
            CardStoreResp cardStoreResp = new CardStoreResp();
            CardStoreBizCardResp carBizCardResp = new CardStoreBizCardResp();
            carBizCardResp.setBid(cardListResp.getBid());
            carBizCardResp.setCardname(cardListResp.getCardname());
            carBizCardResp.setCardid(cardListResp.getCardid());
            carBizCardResp.setFrontimageurl(cardListResp.getFrontimageurl());
            carBizCardResp.setBackimageurl(cardListResp.getBackimageurl());
            carBizCardResp.setModifiedtime(cardListResp.getUpdatetimes());
            cardStoreResp.setBizcard(carBizCardResp);

            cardStoreResp.setBid(cardListResp.getBid());
            cardStoreResp.setCardnum(cardListResp.getCardnum());
            cardStoreResp.setName(cardListResp.getCardname());
            cardStoreResp.setAmounts(cardListResp.getAmounts());
            cardStoreResp.setDiscounts(cardListResp.getDiscounts());
            cardStoreResp.setPoints(cardListResp.getPoints());
            cardStoreResp.setMemo(cardListResp.getBizmemo());
            cardStoreResp.setIsfav(cardListResp.getIsfav());
            cardStoreResp.setCardtype(cardListResp.getCardtype());//卡类型
            cardStoreResp.setExtra(cardListResp.getExtra());   //卡额外内容

            if (badge != null) {
                cardStoreResp.setPushcount(badge.getTotal());

            } else {
                cardStoreResp.setPushcount(0);
            }
            results.add(cardStoreResp);

        }


        SortUtilHelper.anyProperSort(results, "pushcount", false);
        return results;
    }

    /**
     * Refreshes push counts from the badge helper and re-sorts the card list. Cards with no badge
     * keep their previous count here, unlike changeCardType, which resets them to 0.
     */
    public void adapterNotifyDataSetChanged() {
        if (adapter != null && cardAllDatas != null) {
            for (CardStoreResp cardStoreResp : cardAllDatas) {
                CheckMsgResp badge = badgeHelper.getBadge(cardStoreResp
                        .getBizcard().getCardid());
                if (badge != null) {
                    cardStoreResp.setPushcount(badge.getTotal());
                }
            }
            SortUtilHelper.anyProperSort(cardAllDatas, "pushcount", false);
            datas.clear();
            datas.addAll(cardAllDatas);
            adapter.notifyDataSetChanged();
            setAbsListViewHeightBasedOnChildren(mSlideListView2);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_icon_wetown:
                /*
                 * 弹出新页面
				 */
                Intent qrIntent = new Intent(getActivity(),
                        QrBusinessCardActivity.class);
                startActivity(qrIntent);
                break;

            case R.id.rl_community:
            case R.id.txt_communityName:
                MainActivity mainActivity = (MainActivity) getActivity();
                mainActivity.showModifyInformationDialog();
                break;
            case R.id.iv_msg:
                Intent msgIntent = new Intent(getActivity(),
                        MsgCenterActivity.class);
                startActivityForResult(msgIntent,
                        INTENT_ACTION_MSGCENTER);
                break;

            case R.id.btn_pop:
            case R.id.tv_search:
                Intent searchIntent = new Intent(getActivity(),
                        SearchCardActivity.class);
                startActivity(searchIntent);
                break;
            case R.id.li_card_more: //更多
                Intent moreCardIntent = new Intent(getActivity(),
                        MoreCardActivity.class);
                startActivityForResult(moreCardIntent,
                        INTENT_ACTION_OPEN_MORE_CARD);

                break;
            case R.id.li_goods_more://礼品更多
                Intent intent = new Intent(getActivity(),CommodityListActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }

    }


    /**
     * Offers two actions that launch another app by intent action with the account's mobile
     * number. Each launches only when IsLogin returns false and otherwise does nothing. The second
     * button catches exceptions from the launch, such as no app handling the action, and always
     * closes the dialog, while the first closes it only after launching.
     */
    private void showIntentThirdAppDialog(final Context context) {
        final ThirdAppIntentDialog dialog = new ThirdAppIntentDialog(
                getActivity(), R.style.qr_dialog);
        dialog.show();
        ImageView imag_cancel = (ImageView) dialog
                .findViewById(R.id.dialog_img_cancel);
        imag_cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        ImageButton image_btn1 = (ImageButton) dialog
                .findViewById(R.id.image_btn1);
        image_btn1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                boolean token = SharePreferenceHelper.IsLogin(getActivity());
                if (!token) {
                    Intent intent = new Intent();
                    intent.setAction(THIRD_SERVICE1);
                    Bundle bundel = new Bundle();
                    bundel.putString("parmLink", "service");
                    bundel.putString("mobile", account.getMobile());
                    intent.putExtras(bundel);
                    startActivity(intent);
                    dialog.cancel();
                }
            }
        });
        ImageButton btn_cancel = (ImageButton) dialog
                .findViewById(R.id.image_btn2);
        btn_cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    boolean token = SharePreferenceHelper
                            .IsLogin(getActivity());
                    if (token) {
                        return;
                    }
                    Intent intent = new Intent();
                    intent.setAction(THIRD_COMPLAIN1);
                    Bundle bundel = new Bundle();
                    bundel.putString("parmLink", "complain");
                    bundel.putString("mobile", account.getMobile());

                    intent.putExtras(bundel);
                    startActivity(intent);
                } catch (Exception e) {
                    Log.e("toAnotherApk", e.toString());
                }
                dialog.cancel();

            }
        });
    }

    /**
     * Confirming opens THIRD_APP_URL with ACTION_VIEW through the passed context, so the system
     * picks a browser or downloader; cancel just closes the dialog.
     */
    private void showDownloadThirdAppDialog(final Context context) {
        final ThirdAppInstallDialog dialog = new ThirdAppInstallDialog(
                getActivity(), R.style.qr_dialog);
        dialog.show();
        Button btn_ok = (Button) dialog.findViewById(R.id.dialog_button_ok);
        btn_ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                Uri uri = Uri.parse(THIRD_APP_URL);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);// 跳转到网页，也可以直接下载
                context.startActivity(intent);
                dialog.cancel();
            }
        });
        Button btn_cancel = (Button) dialog
                .findViewById(R.id.dialog_button_cancel);
        btn_cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();

            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == INTENT_ACTION_OPEN_CARDDETAIL) {
            if (badgeHelper == null) {
                badgeHelper = BadgeHelper.getBadgeHelper();
            }

            if(cardStoreResp != null) {
                int pushCount = 0;
                CheckMsgResp badge = badgeHelper.getBadge(cardStoreResp.getBizcard().getCardid());
                if(badge != null) {
                    pushCount = badge.getTotal();
                }

                for(CardStoreResp resp : cardAllDatas) {
                    if(cardStoreResp.getBizcard().getCardid().equalsIgnoreCase(resp.getBizcard().getCardid())) {
                        resp.setPushcount(pushCount);
                    }
                }

                SortUtilHelper.anyProperSort(cardAllDatas, "pushcount", false);
                datas.clear();
                datas.addAll(cardAllDatas);

                MainActivity fma = (MainActivity) getActivity();
                fma.countUnRead();
                adapter.notifyDataSetChanged();
                setAbsListViewHeightBasedOnChildren(mSlideListView2);
            }

            // The coupon tag is refreshed in every case, and the unread count again only when the
            // detail screen reports isread as true.
            MainActivity mainActivity = (MainActivity) getActivity();
            if (mainActivity != null) {
                mainActivity.showCouponNewTag();

                if(data != null && data.getBooleanExtra("isread", false)) {
                    ((MainActivity) getActivity()).countUnRead();
                }
            }

        } else if (requestCode == INTENT_ACTION_OPEN_NOTCARDDETAIL) {
            if (resultCode == Activity.RESULT_OK) {
                getWebCardList();
            }

        } else if (requestCode == INTENT_ACTION_OPEN_MORE_CARD) {
            if(resultCode == Activity.RESULT_OK) {
                getCacheCardList();
            }
        } else if(requestCode == INTENT_ACTION_MSGCENTER) {
            if(resultCode == Activity.RESULT_OK) {
                //修改消息未读条数
                ((MainActivity) getActivity()).countUnRead();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Auto-scroll is started here and stopped in onPause, so the carousel only moves while the
        // fragment is visible.
        autoScrollViewPager.startAutoScroll();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Location updates stop on pause and are not resumed here; they restart only through
        // prepareData, onCreateView or a web-card tap.
        stopLocation();
        autoScrollViewPager.stopAutoScroll();
    }

    @Override
    public void onDestroy() {
        stopLocation();
        super.onDestroy();
    }

    //-----------------地图相关-----------------------------------
    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onLocationChanged(AMapLocation aLocation) {
        if (aLocation != null) {
            stopLocation();
            this.lat = aLocation.getLatitude();
            this.lng = aLocation.getLongitude();
        }
    }
    /*
            * 停止定位网络请求
        */
    private void stopLocation() {
        // Removes this fragment as listener, then destroys the manager. The field is nulled in any
        // case, which is what skipIntent checks to decide whether to request location again.
        if (null != mAMapLocationManager) {
            mAMapLocationManager.removeUpdates(HomeFragment.this);
            mAMapLocationManager.destroy();
        }
        mAMapLocationManager = null;
    }
}
