/*
 * Lets the user pick a destination in three ways: a saved company or home address, a stored search
 * history, or live AMap keyword POI search results. The chosen point goes back to the caller as
 * "latitude"/"longitude" extras with RESULT_OK. onCreate reads the launch extras, looks up the
 * views, loads the saved addresses from the server and then wires the listeners, in that order,
 * because each step uses fields set by the one before. Typing drives afterTextChanged, which
 * starts a POI search; its callback swaps the list from history to results. Tapping a row records
 * it in the history and then either returns its coordinates or, in quick-search mode, updates the
 * saved address on the server. The list fields and coordinate fields are shared between these
 * callbacks.
 */
package ui.content;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import baseframe.core.BaseActivity;
import baseframe.core.custom.ProgressHUD;
import baseframe.manager.UserManager;
import baseframe.net.interactor.UserServiceImpl;
import baseframe.tools.Util;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.kaopudian.spbike.R;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

import ui.adapter.CommonAddressAdapter;
import ui.modes.BaseData;
import ui.modes.BaseDataObject;
import ui.modes.LocationInfo;
import ui.modes.SelectCommonAddress;

/**
 * 添加，修改常用地址
 */

public class AddCommonAddActivity extends BaseActivity implements View.OnClickListener, TextWatcher, PoiSearch.OnPoiSearchListener, AdapterView.OnItemClickListener {
    private ImageView addCommonAdd_backKey_imageView;
    private RelativeLayout addCommonAdd_addressName_relativeLayout;
    private TextView addCommonAdd_addressName_textView;
    private EditText addCommonAdd_inputAddress_editText;
    private ListView addCommonAdd_address_listView;
    private PoiSearch poiSearch;
    private ImageView addCommonAdd_addAddressCompany_imagView;
    private ImageView addCommonAdd_addAddressHome_imagView;

    /**
     * userid and token are read from UserManager's stored session in onCreate and are sent with
     * both server calls below.
     */
    private int userid;
    private String token;
    /**
     * True when opened from quick search. In that mode a row tap updates the saved address
     * identified by addressId instead of returning coordinates, and the saved-address panels start
     * hidden.
     */
    private boolean isSerch;
    private String locationAddress;//地址
    private double locationLongitude;//经度
    private double locationLatitude;//纬度
    private PoiSearch.Query query;// Poi查询条件类
    private CommonAddressAdapter commonAddressAdapter;
    /**
     * Raw POI items of the latest successful search; locationInfoArrayList is rebuilt from it in
     * the same order, so list positions match.
     */
    private ArrayList<PoiItem> poiItemArrayList;
    /**
     * Working copy of the persisted search history, reloaded from UserManager on every row tap
     * before the new entry is inserted.
     */
    private ArrayList<LocationInfo> saveLocationInfoArrayList; //保存的list
    /**
     * Whatever the list view currently shows: the stored history after initView, or the latest POI
     * results after a successful search. onItemClick indexes it by row position, so it must stay
     * in step with the adapter.
     */
    private ArrayList<LocationInfo> locationInfoArrayList;
    private LinearLayout addCommonAdd_addAddress_linearLayout;
    private RelativeLayout addCommonAdd_addAddressCompany_relativeLayout;
    private RelativeLayout addCommonAdd_addAddressHome_relativeLayout;
    private TextView addCommonAdd_addAddressCompanyTitle_textViw;
    private TextView addCommonAdd_addAddressHomeTitle_textViw;
    private String keyWord; //搜索关键词
    private ArrayList<SelectCommonAddress> info;
    /**
     * Coordinates of the saved company and home addresses, filled by initData. They stay 0.0 until
     * the server returns that address type, and onClick returns them once the tile has a title.
     */
    private double lonCompany;
    private double latCompany;
    private double lonHome;
    private double latHome;
    private String addressId;
    private boolean isLogin;  //判断用户是否登录
    /**
     * Request code for CommonAddressActivity; only a RESULT_OK reply with this code triggers a
     * reload of the saved addresses.
     */
    private static final int REQUEST_ADD_ADDRESS_CODE = 0;
    private RelativeLayout addCommonAddress_footView_relativeLayout;
    /**
     * Reset to false on every row tap, then set when any stored history entry has the same title
     * as the tapped row.
     */
    private boolean isSame = false;// 是否有相同的数据
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addcommon_layout);
        userid = UserManager.getInstance().getLocationUserId(AddCommonAddActivity.this);
        token = UserManager.getInstance().getLocationToken(AddCommonAddActivity.this);

        // getData must run first because initView reads locationAddress, isLogin and isSerch.
        // initView must come before initData and initClick because both touch the views it looks
        // up.
        getData();
        initView();
        initData();
        initClick();
    }

    private void getData() {
        // Assumes the launching intent carries extras. A missing key yields false for the flags
        // and null for the strings, so a missing isLogin hides the saved-address panels.
        Bundle extras = getIntent().getExtras();
        isSerch = extras.getBoolean("isSerch"); //是否是从快速搜索传过来的
        addressId = extras.getString("addressId");
        locationAddress = extras.getString("locationAddress");
        isLogin = extras.getBoolean("isLogin");

    }

    @Override
    public void noNet() {

    }

    @Override
    public void haveNet() {

    }

    /**
     * 获取常用地址的数据
     */
    private void initData() {
        // The progress dialog is dismissed at the end of onNext, or on error.
        ProgressHUD progressHUD = ProgressHUD.show(AddCommonAddActivity.this,getResources().getString(R.string.please_wait_txt),true,true,null);

        /**
         * 获取常用地址列表
         */
        UserServiceImpl.getInstance().selectCommonAddress(userid, token, new Observer<BaseDataObject<ArrayList<SelectCommonAddress>>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(BaseDataObject<ArrayList<SelectCommonAddress>> arrayListBaseDataObject) {
                // Drops the response once isDestroy is set, so no views are touched after that.
                if (isDestroy)return;
                info = arrayListBaseDataObject.getInfo();
                // Only one or two entries are handled. Any other count, including an empty list,
                // leaves both tiles as they were, and the dialog is still dismissed below.
                if (info.size() == 1) { //如果只返回了一条数据
                    //并且是公司类型
                    if (info.get(0).getAddresstype() == 1) {
                        lonCompany = info.get(0).getLon();
                        latCompany = info.get(0).getLat();
                        addCommonAdd_addAddressCompanyTitle_textViw.setText(info.get(0).getAddresstitle());
                        addCommonAdd_addAddressCompany_imagView.setImageResource(R.mipmap.cydizhi);
                        //如果是住址类型
                    } else {
                        lonHome = info.get(0).getLon();
                        latHome = info.get(0).getLat();
                        addCommonAdd_addAddressHomeTitle_textViw.setText(info.get(0).getAddresstitle());
                        addCommonAdd_addAddressHome_imagView.setImageResource(R.mipmap.cydizhi);
                    }
                } else if (info.size() == 2) {//如果只返回两条数据
                    // Each row's role is decided from the first row's type alone. If the first row
                    // is type 1 it is the company and the second is home; otherwise the first is
                    // home and the second is company, whatever the second row's own type is.
                    if (info.get(0).getAddresstype() == 1) {  //如果第一条数据是公司类型
                        lonCompany = info.get(0).getLon();
                        latCompany = info.get(0).getLat();
                        lonHome = info.get(1).getLon();
                        latHome = info.get(1).getLat();
                        addCommonAdd_addAddressCompanyTitle_textViw.setText(info.get(0).getAddresstitle());
                        addCommonAdd_addAddressCompany_imagView.setImageResource(R.mipmap.cydizhi);
                        addCommonAdd_addAddressHomeTitle_textViw.setText(info.get(1).getAddresstitle());
                        addCommonAdd_addAddressHome_imagView.setImageResource(R.mipmap.cydizhi);

                    } else {  //如果第一条数据是住址类型
                        lonCompany = info.get(1).getLon();
                        latCompany = info.get(1).getLat();
                        lonHome = info.get(0).getLon();
                        latHome = info.get(0).getLat();
                        addCommonAdd_addAddressCompanyTitle_textViw.setText(info.get(1).getAddresstitle());
                        addCommonAdd_addAddressCompany_imagView.setImageResource(R.mipmap.cydizhi);
                        addCommonAdd_addAddressHomeTitle_textViw.setText(info.get(0).getAddresstitle());
                        addCommonAdd_addAddressHome_imagView.setImageResource(R.mipmap.cydizhi);

                    }
                }
                progressHUD.dismiss();
            }

            @Override
            public void onError(Throwable e) {
                if (isDestroy)return;
                // The dialog is dismissed before the error toast, so it does not stay up after a
                // failed request.
                progressHUD.dismiss();
                Util.toastErr(AddCommonAddActivity.this,e);
            }

            @Override
            public void onComplete() {

            }
        });


    }

    private void initClick() {
        addCommonAdd_addAddressCompany_relativeLayout.setOnClickListener(this);
        addCommonAdd_addAddressHome_relativeLayout.setOnClickListener(this);
        addCommonAdd_backKey_imageView.setOnClickListener(this);
        // The activity itself is the text watcher, so every edit of the input reaches
        // afterTextChanged and starts a search.
        addCommonAdd_inputAddress_editText.addTextChangedListener(this);
        addCommonAdd_address_listView.setOnItemClickListener(this);
    }

    private void initView() {
        // Both lists are created here; locationInfoArrayList is replaced just below with the
        // stored history.
        saveLocationInfoArrayList = new ArrayList<>();
        locationInfoArrayList = new ArrayList<>();
        addCommonAdd_addAddress_linearLayout = (LinearLayout) findViewById(R.id.addCommonAdd_addAddress_linearLayout);
        addCommonAdd_addressName_relativeLayout = (RelativeLayout) findViewById(R.id.addCommonAdd_addressName_relativeLayout);
        addCommonAdd_addAddressCompany_imagView = (ImageView) findViewById(R.id.addCommonAdd_addAddressCompany_imagView);
        addCommonAdd_addAddressHome_imagView = (ImageView) findViewById(R.id.addCommonAdd_addAddressHome_imagView);
        addCommonAdd_address_listView = (ListView) findViewById(R.id.addCommonAdd_address_listView);
        addCommonAdd_inputAddress_editText = (EditText) findViewById(R.id.addCommonAdd_inputAddress_editText);
        addCommonAdd_backKey_imageView = (ImageView) findViewById(R.id.addCommonAdd_backKey_imageView);
        addCommonAdd_addAddressCompany_relativeLayout = (RelativeLayout) findViewById(R.id.addCommonAdd_addAddressCompany_relativeLayout);
        addCommonAdd_addAddressHome_relativeLayout = (RelativeLayout) findViewById(R.id.addCommonAdd_addAddressHome_relativeLayout);
        addCommonAdd_addAddressCompanyTitle_textViw = (TextView) findViewById(R.id.addCommonAdd_addAddressCompanyTitle_textViw);
        addCommonAdd_addAddressHomeTitle_textViw = (TextView) findViewById(R.id.addCommonAdd_addAddressHomeTitle_textViw);
        addCommonAdd_addressName_textView = (TextView) findViewById(R.id.addCommonAdd_addressName_textView);

        addCommonAdd_addressName_textView.setText(locationAddress);

        // The history comes from UserManager. Adapter mode 1 is used for history rows;
        // onPoiSearched uses mode 2 for search results.
        locationInfoArrayList = UserManager.getInstance().getSearchDataList(AddCommonAddActivity.this);
        commonAddressAdapter = new CommonAddressAdapter(locationInfoArrayList, AddCommonAddActivity.this, 1);
        addCommonAdd_address_listView.setAdapter(commonAddressAdapter);

        // 设置底部view
        getLayoutInflater();
        // The footer is added once and stays attached when adapters are swapped. Its relative
        // layout acts as the clear-history button and is hidden when there is nothing to clear.
        View footView =  LayoutInflater.from(AddCommonAddActivity.this).inflate(R.layout.addcommonaddress_footview_item,null);
        addCommonAddress_footView_relativeLayout = (RelativeLayout)footView.findViewById(R.id.addCommonAddress_footView_relativeLayout);
        addCommonAdd_address_listView.addFooterView(footView);

        if(locationInfoArrayList.size() == 0){ //数据为空时 不显示清空数据
            addCommonAddress_footView_relativeLayout.setVisibility(View.GONE);
        }
        // 设置点击事件
        addCommonAddress_footView_relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the shared list, binds a fresh adapter over it and persists the empty
                // list, so the history is also gone the next time this screen opens.
                locationInfoArrayList.clear();
                commonAddressAdapter = new CommonAddressAdapter(locationInfoArrayList,AddCommonAddActivity.this,1);
                addCommonAdd_address_listView.setAdapter(commonAddressAdapter);
                commonAddressAdapter.notifyDataSetInvalidated();
                UserManager.getInstance().saveSearchDataList(AddCommonAddActivity.this,locationInfoArrayList);
                addCommonAddress_footView_relativeLayout.setVisibility(View.GONE);
            }
        });


        // When the user is not logged in, or in quick-search mode, both the current-address row
        // and the company/home tiles are hidden, leaving only the input and the list.
        if (!isLogin || isSerch) {   //如果未登录或者是快速搜索传来的不显示常用地址内容
            addCommonAdd_addAddress_linearLayout.setVisibility(View.GONE);
            addCommonAdd_addressName_relativeLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.addCommonAdd_backKey_imageView:  //返回
                finish();
                break;
            case R.id.addCommonAdd_addAddressCompany_relativeLayout:  //公司
                // If the title still equals the default resource text, no company address is saved
                // yet, so CommonAddressActivity is opened with type 1 to add one. Otherwise the
                // stored company coordinates are returned at once.
                if (addCommonAdd_addAddressCompanyTitle_textViw.getText().equals(getResources().getString(R.string.addCommonAdd_addAddressCompanyTitle_textViw))) {  // 如果为空----添加
                    Intent addCommonIntent = new Intent(AddCommonAddActivity.this, CommonAddressActivity.class);
                    addCommonIntent.putExtra("type", 1);
                    startActivityForResult(addCommonIntent, REQUEST_ADD_ADDRESS_CODE);


                } else {  //已设置，返回该地址的经纬度
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putDouble("longitude", lonCompany);
                    bundle.putDouble("latitude", latCompany);
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
            case R.id.addCommonAdd_addAddressHome_relativeLayout: //住址
                // Same check for home, using the addCommonAdd_addAddressCompanyTitle_textViw
                // string as the unset marker; CommonAddressActivity opens with type 2 when no home
                // address is set.
                if (addCommonAdd_addAddressHomeTitle_textViw.getText().equals(getResources().getString(R.string.addCommonAdd_addAddressCompanyTitle_textViw))) {  //如果为空  添加
                    Intent commonAddressIntent = new Intent(AddCommonAddActivity.this, CommonAddressActivity.class);
                    commonAddressIntent.putExtra("type", 2);
                    startActivityForResult(commonAddressIntent, REQUEST_ADD_ADDRESS_CODE);
                } else {  //已设置，返回该地址的经纬度
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putDouble("longitude", lonHome);
                    bundle.putDouble("latitude", latHome);
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();

                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After an address is added, reloading the saved addresses refreshes the tiles' titles and
        // coordinates. A cancelled or other request changes nothing.
        if (requestCode == REQUEST_ADD_ADDRESS_CODE && resultCode == RESULT_OK) {  //添加成功 重新获取数据
            initData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        //构造 PoiSearch 对象，并设置监听
        keyWord = addCommonAdd_inputAddress_editText.getText().toString();
        // Each edit builds a new query over the whole text, limited to the first page of at most
        // 10 POIs.
        query = new PoiSearch.Query(keyWord, "", "");
        query.setPageSize(10);// 设置每页最多返回多少条poiitem
        query.setPageNum(1);// 设置查询第N页
        // A new PoiSearch is made for each edit, so several can be in flight at once. Each
        // successful answer replaces the list, so the results shown come from whichever search
        // answered last.
        poiSearch = new PoiSearch(AddCommonAddActivity.this, query);
        poiSearch.setOnPoiSearchListener(AddCommonAddActivity.this);
        poiSearch.searchPOIAsyn();  //异步搜索
    }


    @Override
    public void onPoiSearched(PoiResult poiResult, int rCode) {
        // A failed search or a null POI list brings the saved-address panels back. The list keeps
        // whatever it showed before.
        if (rCode != 1000 || poiResult.getPois() == null) {  //回调成功的poiResult  没有值
            addCommonAdd_addressName_relativeLayout.setVisibility(View.VISIBLE);
            addCommonAdd_addAddress_linearLayout.setVisibility(View.VISIBLE);
        } else {
            // Assigning a new list leaves the previous history list object untouched; from here on
            // onItemClick indexes these results.
            locationInfoArrayList = new ArrayList<>();
            poiItemArrayList = poiResult.getPois();
            for (int k = 0; k < poiItemArrayList.size(); k++) {
                LocationInfo locationInfo = new LocationInfo();
                locationInfo.setLocationTitle(poiItemArrayList.get(k).getTitle());
                locationInfo.setLocationSnippet(poiItemArrayList.get(k).getSnippet());
                // Each POI's title, snippet and coordinates are copied in result order, so for
                // example the third POI becomes row 2.
                locationInfo.setLocationLatitude(poiItemArrayList.get(k).getLatLonPoint().getLatitude());
                locationInfo.setLocationLongitude(poiItemArrayList.get(k).getLatLonPoint().getLongitude());
                locationInfoArrayList.add(k, locationInfo);
            }
            commonAddressAdapter = new CommonAddressAdapter(locationInfoArrayList, AddCommonAddActivity.this, 2);
            addCommonAdd_address_listView.setAdapter(commonAddressAdapter);

            // While search results are shown, the saved-address panels and the clear-history
            // footer are hidden.
            addCommonAdd_addressName_relativeLayout.setVisibility(View.GONE);
            addCommonAdd_addAddress_linearLayout.setVisibility(View.GONE);
            addCommonAddress_footView_relativeLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // position indexes locationInfoArrayList directly, so it is a history row or a search
        // result depending on what the list last showed.
        double latitude = locationInfoArrayList.get(position).getLocationLatitude();
        double longitude = locationInfoArrayList.get(position).getLocationLongitude();
        String title = locationInfoArrayList.get(position).getLocationTitle();
        String snippet = locationInfoArrayList.get(position).getLocationSnippet();

        LocationInfo locationInfo = new LocationInfo();
        locationInfo.setLocationSnippet(snippet);
        locationInfo.setLocationTitle(title);
        locationInfo.setLocationLatitude(latitude);
        locationInfo.setLocationLongitude(longitude);

        // A fresh copy of the stored history is read here rather than using locationInfoArrayList,
        // which may hold search results.
        saveLocationInfoArrayList = UserManager.getInstance().getSearchDataList(AddCommonAddActivity.this);
        // 判断是否有相同的数据
        isSame = false;
        // Duplicates are detected by title only. For example, with history [A, B], tapping C
        // stores [C, A, B], while tapping A leaves [A, B] unchanged.
        for (LocationInfo l : saveLocationInfoArrayList){
            if (l.getLocationTitle().equals(title)){
                isSame = true;
            }
        }
        if (!isSame){
            saveLocationInfoArrayList.add(0,locationInfo);
            UserManager.getInstance().saveSearchDataList(AddCommonAddActivity.this,saveLocationInfoArrayList);
        }

        // In quick-search mode the tapped place overwrites the saved address addressId on the
        // server, with the snippet as the address text. The activity closes only when the server
        // accepts it, and no result is set.
        if (isSerch) {  //如果是快速搜索传来的数据
            updataCommonAdd(snippet, longitude, latitude, title);
        } else {
            // Otherwise the coordinates go back to the caller, the same way as the company/home
            // shortcut.
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putDouble("latitude", latitude);
            bundle.putDouble("longitude", longitude);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();

        }
    }

    /**
     * Sends the new text, coordinates and title for addressId. On success the screen closes; on
     * failure an error toast is shown and the user can pick again.
     */
    private void updataCommonAdd(String address, double lon, double lat, String ddresstitle) {
        UserServiceImpl.getInstance().updataCommonAdd(userid, token, addressId, address, lon, lat, ddresstitle, new Observer<BaseData>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(BaseData baseData) {
                if(!isDestroy) finish();
            }

            @Override
            public void onError(Throwable e) {
                if(!isDestroy) Util.toastErr(AddCommonAddActivity.this,e);
            }

            @Override
            public void onComplete() {

            }
        });
    }
}
