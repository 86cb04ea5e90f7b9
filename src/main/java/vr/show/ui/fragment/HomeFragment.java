/*
 * Builds the home screen list: a header with an auto-scrolling ad pager, its dot indicator and
 * four category shortcuts, above a list of modules shown by HandPickAdapter. When the view is
 * created it either shows the offline empty state or asks ApiCenter for the layout of "xiubo".
 * onSuccess then turns the first tab's catalog entries into ads, list modules and header
 * categories, and refreshes the pager, the list and the header. moduleInfos, recommendList and
 * tempList are shared between the parser and the views and last as long as the fragment object. A
 * connectivity receiver sends the request again after a connect if the view was created offline,
 * and onDestroy unregisters the receiver and the API callback.
 */
package vr.show.ui.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import vr.show.R;
import vr.show.api.ApiCallback;
import vr.show.api.ApiCenter;
import vr.show.api.ApiConstant;
import vr.show.api.ApiResponse;
import vr.show.data.CataLogData;
import vr.show.data.LayoutTabData;
import vr.show.data.ModuleInfo;
import vr.show.data.RecommendAdData;
import vr.show.data.SubData;
import vr.show.data.SubItemData;
import vr.show.data.VideoData;
import vr.show.receiver.NetworkStateReceiver;
import vr.show.ui.activity.CategoryActivity;
import vr.show.ui.activity.SearchActivity;
import vr.show.ui.adapter.GuideViewPagerAdapter;
import vr.show.ui.adapter.HandPickAdapter;
import vr.show.ui.view.ListEmptyView;
import vr.show.ui.view.pager.AutoScrollViewPager;
import vr.show.utils.DensityUtil;
import vr.show.utils.Utils;

public class HomeFragment extends BaseFragment implements ViewPager.OnPageChangeListener,View.OnClickListener,ApiCallback,NetworkStateReceiver.OnNetStateChangeListener{

    private ImageButton mSearchBtn;
    private ListView    mContentList;
    /**
     * listview头部控件
     **/
    private View        mHeaderView;
    private LinearLayout mCategory1;
    private LinearLayout mCategory2;
    private LinearLayout mCategory3;
    private LinearLayout mCategory4;
    private TextView     mCategoryName1;
    private TextView     mCategoryName2;
    private TextView     mCategoryName3;
    private TextView     mCategoryName4;
    private ImageView    mCategoryIcon1;
    private ImageView    mCategoryIcon2;
    private ImageView    mCategoryIcon3;
    private ImageView    mCategoryIcon4;

    private AutoScrollViewPager mPager;
    private LinearLayout mDotContainer;
    private ImageView[] mDots;
    private GuideViewPagerAdapter mGuideAdapter;
    private HandPickAdapter mAdapter;
    private ListEmptyView   mEmptyView;
    private NetworkStateReceiver mReceiver;
    private boolean             isNetworkAvailable;

    /**
     * Backing list of HandPickAdapter; onSuccess appends to it and calls notifyDataSetChanged
     * rather than building a new adapter.
     */
    private List<ModuleInfo> moduleInfos =new ArrayList<>();
    /**
     * These three lists hold the four header slots in order, so index i of tempList fills slot i.
     */
    private List<LinearLayout>     mCategoryContainers=new ArrayList<>();
    private List<TextView>         mCategoryNames=new ArrayList<>();
    private List<ImageView>        mCategoryIcons=new ArrayList<>();

    /**
     * Ad pages for the header pager; loadAD adds a single empty entry when the list is empty, and
     * onSuccess replaces the contents with parsed ads.
     */
    private List<RecommendAdData>  recommendList=new ArrayList<>();
    /**
     * Header category entries, each a map with the keys imgUrl, sid and title; they are filled
     * from type-3 catalog items that have no sub data.
     */
    private List<HashMap<String,String>> tempList=new ArrayList<>();
    /**
     * Module id of the first layout tab; it is copied into each ModuleInfo and passed on when a
     * category is opened.
     */
    private int                    moduleId;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home,container,false);
        mSearchBtn = (ImageButton)view.findViewById(R.id.search_btn);
        mContentList = (ListView)view.findViewById(R.id.content_list);
        // ListEmptyView switches the list between content and the empty view; its retry button
        // reports to onClick with the id retry.
        mEmptyView = new ListEmptyView(mContentList,view.findViewById(R.id.empty));
        mEmptyView.setRetryClickListener(this);
        mSearchBtn.setOnClickListener(this);

        mHeaderView = LayoutInflater.from(mContext).inflate(R.layout.layout_handpick_header,mContentList,false);
        mCategory1 = (LinearLayout)mHeaderView.findViewById(R.id.category1);
        mCategory2 = (LinearLayout)mHeaderView.findViewById(R.id.category2);
        mCategory3 = (LinearLayout)mHeaderView.findViewById(R.id.category3);
        mCategory4 = (LinearLayout)mHeaderView.findViewById(R.id.category4);

        mCategoryName1 = (TextView)mHeaderView.findViewById(R.id.category1_name);
        mCategoryName2 = (TextView)mHeaderView.findViewById(R.id.category2_name);
        mCategoryName3 = (TextView)mHeaderView.findViewById(R.id.category3_name);
        mCategoryName4= (TextView)mHeaderView.findViewById(R.id.category4_name);

        mCategoryIcon1= (ImageView)mHeaderView.findViewById(R.id.category1_icon);
        mCategoryIcon2= (ImageView)mHeaderView.findViewById(R.id.category2_icon);
        mCategoryIcon3= (ImageView)mHeaderView.findViewById(R.id.category3_icon);
        mCategoryIcon4= (ImageView)mHeaderView.findViewById(R.id.category4_icon);

        // The lists are fields, so they are cleared before the new header's views are added;
        // otherwise a recreated view would append after stale slots.
        mCategoryContainers.clear();
        mCategoryNames.clear();
        mCategoryIcons.clear();
        mCategoryContainers.add(mCategory1);
        mCategoryContainers.add(mCategory2);
        mCategoryContainers.add(mCategory3);
        mCategoryContainers.add(mCategory4);

        mCategoryNames.add(mCategoryName1);
        mCategoryNames.add(mCategoryName2);
        mCategoryNames.add(mCategoryName3);
        mCategoryNames.add(mCategoryName4);

        mCategoryIcons.add(mCategoryIcon1);
        mCategoryIcons.add(mCategoryIcon2);
        mCategoryIcons.add(mCategoryIcon3);
        mCategoryIcons.add(mCategoryIcon4);
        // Runs before any response and fills the header from a tempList kept from an earlier load,
        // if there is one.
        showCategories();

        mCategory1.setOnClickListener(this);
        mCategory2.setOnClickListener(this);
        mCategory3.setOnClickListener(this);
        mCategory4.setOnClickListener(this);

        mPager = (AutoScrollViewPager)mHeaderView.findViewById(R.id.viewPager);
        mDotContainer = (LinearLayout)mHeaderView.findViewById(R.id.dot_container);

        // The header must be added before setAdapter so that it appears above the module rows.
        mContentList.addHeaderView(mHeaderView,null,true);
        mAdapter   = new HandPickAdapter(mContext,moduleInfos);
        mContentList.setAdapter(mAdapter);

        // Called before the request, so the pager has at least one placeholder page until ads
        // arrive.
        loadAD();

        isNetworkAvailable = Utils.isNetworkAvailable(mContext);
        ApiCenter.getInstance().registerApiResponseCallBack(this);
        if(!isNetworkAvailable){
            // State 1 is used for the offline case, state 2 for a failed request and state 3 for
            // an empty or missing layout.
            mEmptyView.resetEmptyView(1);
        }else{
            ApiCenter.getInstance().send(new ApiConstant.ApiLayoutParam("xiubo"));
        }

        //注册网络状态变化监听
        mReceiver = new NetworkStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mContext.registerReceiver(mReceiver,filter);
        mReceiver.registerNetStateListener(this);

        return view;
    }

    /**
     * 初始化广告条
     **/
    private void loadAD(){
        // The placeholder keeps the list at size 1 or more, so the modulo further down never
        // divides by zero.
        if(recommendList.size()==0){
            RecommendAdData adData=new RecommendAdData();
            recommendList.add(adData);
        }
        // Looping is turned off when there is only one page.
        mGuideAdapter = new GuideViewPagerAdapter(mContext,recommendList).setInfiniteLoop(recommendList.size()==1?false:true);
        mPager.setAdapter(mGuideAdapter);
        mPager.addOnPageChangeListener(this);
        mPager.setInterval(3000);
        mPager.startAutoScroll();
        // Starts near the middle of the page range at a multiple of the list size, so the position
        // maps to the first dot; for example with 7 ads, 15000 % 7 = 6, which gives 14994, and
        // 14994 % 7 = 0.
        mPager.setCurrentItem(15000-15000%recommendList.size());
        initDots();
    }
    /**
     * 初始化viewpager指示条
     **/
    private void initDots() {
        // With no ads the old dots are left in place.
        if(recommendList==null||recommendList.size()<=0){
            return;
        }
        mDotContainer.removeAllViews();
        mDots = new ImageView[recommendList.size()];
        for(int i = 0 ; i < mDots.length;i++){

            mDots[i] = new ImageView(mContext);
            // Each dot is an 8dp square with an 8dp right margin, except the last, so the row has
            // no trailing gap.
            LinearLayout.LayoutParams params= new LinearLayout.LayoutParams(DensityUtil.dip2px(mContext,8f),DensityUtil.dip2px(mContext,8f));
            params.gravity= Gravity.CENTER_VERTICAL;
            params.setMargins(0,0,DensityUtil.dip2px(mContext,8f),0);
            if(i==mDots.length-1){
                params.setMargins(0,0,0,0);
            }
            mDots[i].setLayoutParams(params);
            // The first dot starts focused, which matches the start position set in loadAD.
            if (i == 0){
                mDots[i].setBackgroundResource(R.drawable.dot_focused);
            }else{
                mDots[i].setBackgroundResource(R.drawable.dot_normal);
            }
            mDotContainer.addView(mDots[i]);

        }

    }
    /**
     * 当前指示条处于选中状态
     **/
    private void setCurrentDot(int position){
        if(mDots==null||mDots.length<=0){
            return;
        }
        // Maps the looping pager position to a dot; with 7 dots, position 14995 gives 14995 % 7 =
        // 1, which is the second dot.
        int index = position%mDots.length;
        for(int i = 0; i < mDots.length; i++) {
            if ( i == index ){
                mDots[i].setBackgroundResource(R.drawable.dot_focused);

            } else {
                mDots[i].setBackgroundResource(R.drawable.dot_normal);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.search_btn:
                intent2Activity(SearchActivity.class);
                break;
            // The four header slots map to tempList indexes 0 to 3.
            case R.id.category1:
                goToVideoMoreActivity(0);
                break;
            case R.id.category2:
                goToVideoMoreActivity(1);
                break;
            case R.id.category3:
                goToVideoMoreActivity(2);
                break;
            case R.id.category4:
                goToVideoMoreActivity(3);
                break;
            case R.id.retry:
                // State 0 is set before the request is sent again; onSuccess or onFailed then
                // replaces it.
                mEmptyView.resetEmptyView(0);
                ApiCenter.getInstance().send(new ApiConstant.ApiLayoutParam("xiubo"));
                break;
            default:
                break;
        }
    }

    /**
     * 当点击更多分类时跳转到CategoryActivity
     **/
    private void goToVideoMoreActivity(int position){
         if(tempList!=null){
             int tempListSize=tempList.size();
             // Opens a category only when tempList has 1 to 4 entries and the slot has an entry,
             // so tapping an empty slot does nothing.
             if(tempListSize>0&&tempListSize<=4&&position<tempListSize){
                  HashMap<String,String> tempHashMap=tempList.get(position);
                  String sid=tempHashMap.get("sid");
                  String title=tempHashMap.get("title");

                  Intent intent=new Intent(mContext, CategoryActivity.class);
                  intent.putExtra("title",title);
                  intent.putExtra("moduleId",moduleId);
                  // sid was stored as a string of the catalog's int sid, so it parses back into an
                  // int.
                  intent.putExtra("sid",Integer.parseInt(sid));
                  // Passes source 1 together with the title, module id and sid to
                  // CategoryActivity.
                  intent.putExtra("source",1);
                  startActivity(intent);
             }
         }

    }
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Only page selection is used, to move the focused dot.
        setCurrentDot(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
    @Override
    public void onSuccess(ApiResponse result) {
        // Handles only layout responses, and only while isLoaded is false; once this block sets it
        // to true, later layout responses are ignored while it stays true.
        if(!isLoaded&&(result!=null)&&"vr/AppLayoutAction".equals(result.getApiPath())){
            List<LayoutTabData> tabInfos=result.getTabInfos();
            if((tabInfos!=null)&&(tabInfos.size()>=1)){
                  // Only the first tab is parsed; any other tabs are ignored.
                  LayoutTabData  tabData=tabInfos.get(0);
                  if(tabData!=null){
                      moduleId=tabData.getModule();
                      List<CataLogData> cataLogDatas=tabData.getCatalog();
                      if((cataLogDatas!=null)&&(cataLogDatas.size()>0)){
                          for(CataLogData item:cataLogDatas){
                              if(item!=null){
                                  ModuleInfo moduleInfo=new ModuleInfo();
                                  moduleInfo.setType(item.getType());
                                  moduleInfo.setTitle(item.getTitle());
                                  moduleInfo.setModuleId(moduleId);
                                  moduleInfo.setRank(item.getRank());
                                  moduleInfo.setCatalogId(item.getSid());
                                  moduleInfo.setMore(item.isMore());//是否有更多
                                  moduleInfo.setImgUrl(item.getImgUrl());
                                  // Only types 1 and 3 are handled; catalog items of any other
                                  // type are skipped.
                                  switch (item.getType()){
                                      case 1:
                                          SubData subData =item.getSubData();
                                          if(subData!=null){
                                              List<SubItemData> listItems=subData.getList();
                                              if((listItems!=null)&&(listItems.size()>0)){
                                                  /*************解析互动广告**/
                                                  if(item.getRank()==1){
                                                      recommendList.clear();
                                                      for(SubItemData listItem:listItems){
                                                          RecommendAdData adData=new RecommendAdData();
                                                          adData.setImgName(listItem.getImgUrl());
                                                          adData.setType(listItem.getType());
                                                          adData.setContent(listItem.getContent());
                                                          adData.setTitle(listItem.getTitle());
                                                          recommendList.add(adData);
                                                      }
                                                      //更新广告
                                                      loadAD();
                                                  }else{
                                                      /**************解析分类信息**/
                                                      SubItemData listItem=listItems.get(0);
                                                      if(listItem!=null){
                                                          moduleInfo.setImgUrl(listItem.getImgUrl());
                                                          // For category modules, the first sub-item's content
                                                          // becomes the catalog id, so non-numeric content
                                                          // makes parseInt throw NumberFormatException.
                                                          moduleInfo.setCatalogId(Integer.parseInt(listItem.getContent()));
                                                          moduleInfos.add(moduleInfo);
                                                      }
                                                  }
                                              }
                                          }
                                          break;
                                      case 3:
                                          SubData subData3 =item.getSubData();
                                          if(subData3!=null){
                                              List<SubItemData> listItems=subData3.getList();
                                              if((listItems!=null)&&(listItems.size()>0)){
                                                  List<VideoData> videoDatas=new ArrayList<>();
                                                  for(SubItemData subItem:listItems){
                                                      // Sub-items that the conversion returns as null are
                                                      // skipped, so a module may hold fewer videos than
                                                      // sub-items.
                                                      VideoData videoData=Utils.fromSubListItemToVideo(subItem);
                                                      if(videoData!=null){
                                                          videoDatas.add(videoData);
                                                      }
                                                  }
                                                  moduleInfo.setInfos(videoDatas);
                                                  moduleInfos.add(moduleInfo);
                                              }
                                          }else{
                                              //填充分类信息
                                              if(!"".equals(item.getImgUrl())){
                                                  HashMap<String, String> temp = new HashMap<String, String>();
                                                  temp.put("imgUrl", item.getImgUrl());
                                                  temp.put("sid",""+item.getSid());
                                                  temp.put("title",item.getTitle());
                                                  tempList.add(temp);
                                              }
                                          }
                                          break;
                                  }
                              }
                          }
                          // After a successful parse, the list is marked empty if no module was
                          // added; header categories are still shown afterwards.
                          if((moduleInfos!=null)&&(moduleInfos.size()==0)){
                              mEmptyView.resetEmptyView(3);
                          }else{
                              mAdapter.notifyDataSetChanged();
                          }
                          showCategories();
                      }
                  }
            }else{
                // Reached when the response has no tabs; a null first tab or an empty catalog
                // changes nothing on screen, though isLoaded is still set.
                mEmptyView.resetEmptyView(3);
            }
            isLoaded=true;
        }
    }

    /** Fills the header's category names and icons from tempList, at most four. */
    private void showCategories() {
        if(tempList!=null){
            int tempListSize=tempList.size();
            // With more than four entries no slot is filled, because only four name and icon views
            // exist.
            if(tempListSize>0&&tempListSize<=4){
                for(int i=0;i<tempListSize;i++){
                    HashMap<String,String> tempHashMap=tempList.get(i);
                    mCategoryNames.get(i).setText(tempHashMap.get("title"));
                    String imgUrl =tempHashMap.get("imgUrl");
                    ImageLoader.getInstance().displayImage(imgUrl,mCategoryIcons.get(i));
                }
            }
        }
    }

    @Override
    public void onFailed(String apiPath, Throwable ex) {
         // Failures of other API paths are ignored here, since the callback is registered with a
         // shared ApiCenter.
         if("vr/AppLayoutAction".equals(apiPath)){
             mEmptyView.resetEmptyView(2);
         }
    }
    //网络发生变化时候的操作
    @Override
    public void onNetStateChanged(int netType, boolean isConnect) {
        if(isConnect){
            // isNetworkAvailable is set only in onCreateView, so the request is sent again on a
            // connect event only when the view was created offline.
            if(!isNetworkAvailable){
                ApiCenter.getInstance().send(new ApiConstant.ApiLayoutParam("xiubo"));
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mReceiver != null){
            mReceiver.unregisterNetStateListener(this);
            mContext.unregisterReceiver(mReceiver);
        }
        // Pairs with registerApiResponseCallBack in onCreateView.
        ApiCenter.getInstance().unRegisterApiResponseCallBack(this);
    }

}
